package beltaza;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardBase;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2001;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2002;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2003;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1004;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1005;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1006;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1007;
import com.qihoo.modulation.protocol.impl.base.CardAttr;
import com.qihoo.modulation.protocol.impl.base.Stat;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the recommendation server's answers into templates, as FlashItemBuilder does for the
 * flash apps: each answer with errno 0 lists its apps in "data", one item_attr object per app.
 * Cards 2001, 2002 and 2003 hold their apps as items 1004, 1005 and 1006; 1007 items stand alone
 * in a list. Apps the item rejects are left out, and no card is built without apps. A card's
 * title and actions come from the first answer's "card_attr".
 */
public class RecommendCardBuilder {

    public static List<TemplateBase> buildRecommendCard2001(List<JSONObject> responses, String scene, boolean isFirstScene) {
        List<TemplateBase> cards = buildCard(new TemplateCardRecommend2001(), 2001, 1004, responses, scene);
        // The first scene's card opens the page, so it has no divider above it.
        for (TemplateBase card : cards) {
            card.local_runtime_show_top_divider = !isFirstScene;
        }
        return cards;
    }

    public static List<TemplateBase> buildCard2002(List<JSONObject> responses, String scene) {
        return buildCard(new TemplateCardRecommend2002(), 2002, 1005, responses, scene);
    }

    public static List<TemplateBase> buildCard2003(List<JSONObject> responses, String scene) {
        return buildCard(new TemplateCardRecommend2003(), 2003, 1006, responses, scene);
    }

    public static List<TemplateBase> buildItemList1007(List<JSONObject> responses, String scene) {
        return buildItems(null, 0, 1007, responses, scene);
    }

    private static List<TemplateBase> buildCard(TemplateCardBase card, int cardType, int itemType,
                                                List<JSONObject> responses, String scene) {
        List<TemplateBase> cards = new ArrayList<TemplateBase>();
        List<TemplateBase> items = buildItems(card, cardType, itemType, responses, scene);
        if (!items.isEmpty()) {
            init(card, RequestIdFormatter.formatAdId(cardType, 0), scene, null);
            card.card_type = cardType;
            // The card's title and actions: the answer's card_attr, as TemplateCardBase.parse reads it.
            JSONObject attr = null;
            for (JSONObject response : responses) {
                if (attr == null && response != null) {
                    attr = response.optJSONObject("card_attr");
                }
            }
            card.card_attr = new CardAttr().create(attr);
            card.local_runtime_show_bottom_divider = true;
            card.items = items;
            cards.add(card);
        }
        return cards;
    }

    private static List<TemplateBase> buildItems(TemplateBase card, int cardType, int itemType,
                                                 List<JSONObject> responses, String scene) {
        List<TemplateBase> items = new ArrayList<TemplateBase>();
        if (responses == null) {
            return items;
        }
        for (JSONObject response : responses) {
            if (response == null || response.optInt("errno", -1) != 0) {
                continue;
            }
            JSONArray apps = response.optJSONArray("data");
            if (apps == null) {
                continue;
            }
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.optJSONObject(i);
                TemplateItemApk item = app != null ? parseItem(itemType, app) : null;
                if (item != null) {
                    init(item, RequestIdFormatter.formatAdId(cardType, itemType), scene, card);
                    // Positions start at 1, as TemplateCardBase numbers its items.
                    item.index = items.size();
                    item.local_dd_info_x = items.size() + 1;
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static TemplateItemApk parseItem(int itemType, JSONObject app) {
        switch (itemType) {
            case 1004: {
                TemplateItemRecommend1004 item = new TemplateItemRecommend1004();
                return item.parseItemAttrOutter(app) ? item : null;
            }
            case 1005: {
                TemplateItemRecommend1005 item = new TemplateItemRecommend1005();
                return item.parseItemAttrOutter(app) ? item : null;
            }
            case 1006: {
                TemplateItemRecommend1006 item = new TemplateItemRecommend1006();
                return item.parseItemAttrOutter(app) ? item : null;
            }
            default: {
                TemplateItemRecommend1007 item = new TemplateItemRecommend1007();
                return item.parseItemAttrOutter(app) ? item : null;
            }
        }
    }

    private static void init(TemplateBase template, String id, String scene, TemplateBase father) {
        template.templateid = id;
        template.containerid = id;
        template.pageField = scene;
        template.unique_id = UUID.randomUUID().toString();
        template.stat = new Stat().create(null);
        template.father = father;
        template.requestTs = System.currentTimeMillis();
        template.responseTs = template.requestTs;
    }
}
