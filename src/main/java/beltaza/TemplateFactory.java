/*
 * Turns server JSON into TemplateBase objects and back. parseCards checks the error fields, then
 * builds each card through parseTemplate. parseTemplate looks up a class by a list id formatted
 * from the card type and item type, and calls that class's own parse method by reflection;
 * parseItems does the same for a card's children. TemplateCard4000 cards are split by expandCard
 * into one card per child. createFromJson and createFromJsonArray rebuild objects from stored JSON
 * by templateid, and toJsonArray serializes them back.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.modulation.protocol.TemplateDefine;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCard4000;
import com.qihoo.modulation.protocol.impl.TemplateCardBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactory {
    /**
     * Returns null when errno is non-zero or a JSONException occurs. Otherwise it returns the
     * cards in server order, with TemplateCard4000 cards expanded and templates that cannot be
     * built skipped. jsonObject and its templates array must be present.
     */
    public static List<TemplateBase> parseCards(Context context, long requestTs,
                                                long responseTs, BaseRequestInfo request, JSONObject jsonObject) {
        if (request == null) {
            throw new IllegalArgumentException("request should't be null");
        }

        // Check for error.
        request.type = jsonObject.optInt("errno");
        request.tag = jsonObject.optString("errmsg");
        request.flags = jsonObject.optInt("end_state");
        if (request.type != 0) {
            return null;
        }
        try {
            JSONArray templates = jsonObject.optJSONArray("templates");
            List<TemplateBase> mvcGroupList = new ArrayList<TemplateBase>();

            for (int i = 0; i < templates.length(); i++) {
                final JSONObject single = (JSONObject) templates.get(i);
                final int cardType = single.optInt("card_type"); // Card type
                // Cards are built with no parent and item type 0, and the result is cast on the
                // assumption that any class mapped for a card id is a TemplateCardBase.
                final TemplateCardBase card = (TemplateCardBase) parseTemplate(context, null,
                        RequestIdFormatter.formatListId(cardType, 0),
                        RequestIdFormatter.formatDetailId(cardType, 0), requestTs, responseTs, request,
                        single);

                if (card == null) {
                    continue;
                }

                // For example, a TemplateCard4000 with three children becomes three cards, the
                // last two marked fake, so CardLayoutHelper gives all three one position.
                if (card instanceof TemplateCard4000) {
                    List<TemplateCardBase> expandCards = expandCard(card);
                    for (TemplateCardBase templateCardBase : expandCards) {
                        mvcGroupList.add(templateCardBase);
                    }
                } else {
                    mvcGroupList.add(card);
                }
            }
            if (DebugLog.isDebug()) {
                for (TemplateBase base : mvcGroupList) {
                    if (base != null) {
                        Log.d("TemplateFactory", "card templateid:" + base.templateid +
                                " containerid:" + base.containerid + " unique_id:" + base.unique_id);
                        if (base.items != null && base.items.size() > 0) {
                            for (TemplateBase item : base.items) {
                                Log.d("TemplateFactory", "item templateid:" + item.templateid +
                                        " containerid:" + item.containerid + " unique_id:" + base.unique_id);
                            }
                        }
                    }
                }
            }

            return mvcGroupList;
        } catch (JSONException e) {
            ErrorReporter.getInstance().handleThrowable(e);
        }
        return null;
    }

    /**
     * Builds each child through parseTemplate with the parent's card_type and the child's
     * item_type, and drops children that fail to build. It returns an empty list for a null array,
     * so callers can iterate without a null check. parent must be a TemplateCardBase.
     */
    public static List<TemplateBase> parseItems(Context context, TemplateBase parent,
                                                long requestTs, long responseTs, BaseRequestInfo request,
                                                JSONArray jarray) {
        List<TemplateBase> items = null;
        if (jarray == null) {
            return Collections.emptyList();
        }
        try {
            items = new ArrayList<TemplateBase>();
            for (int i = 0; i < jarray.length(); i++) {
                final JSONObject single = (JSONObject) jarray.get(i);
                final int itemType = single.optInt("item_type");
                final TemplateBase t = parseTemplate(context, parent,
                        RequestIdFormatter.formatListId(((TemplateCardBase) parent).card_type,
                                itemType),
                        RequestIdFormatter.formatDetailId(((TemplateCardBase) parent).card_type,
                                itemType), requestTs, responseTs, request,
                        single);
                if (t != null) {
                    items.add(t);
                }
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().handleThrowable(e);
            // On a bad entry, the children parsed so far are discarded and an immutable empty list
            // is returned.
            items = Collections.emptyList();
        }
        return items;
    }

    /**
     * Restores one template from its stored JSON. templateid selects the class, a new instance is
     * made with the public no-arg constructor, and that instance's createFromJsonString builds the
     * result with parent. Returns null for empty input or any failure, such as an unknown
     * templateid making Class.forName fail.
     */
    public static TemplateBase createFromJson(TemplateBase parent, String json) {
        if (!TextUtils.isEmpty(json)) {
            TemplateBase obj = null;
            try {
                JSONObject jsonObj = new JSONObject(json);
                String templateId = jsonObj.optString("templateid");
                Class cls = Class.forName(TemplateDefine.TemplateType.ID_TO_CLASS_NAME.get(templateId));
                Constructor constructor = cls.getConstructor();
                Method m = cls.getDeclaredMethod("createFromJsonString", TemplateBase.class, String.class);
                obj = (TemplateBase) m.invoke((TemplateBase) constructor.newInstance(), parent, json);
            } catch (Exception e) {
                Log.e("TemplateFactory", "TemplateFactory createFromJsonString e:" + e);
                obj = null;
            }
            return obj;
        } else {
            return null;
        }
    }

    /**
     * The no-arg instance only serves as the receiver; the value its parse method returns is the
     * result. Throwable is caught, so even errors thrown inside parse are logged and turned into
     * null.
     */
    public static TemplateBase parseTemplate(Context context, TemplateBase parent, String listId,
                                             String detailId, long rts, long pts, BaseRequestInfo request,
                                             JSONObject json) {
        try {
            Class cls;
            // listId is the key into ID_TO_CLASS_NAME; detailId is only forwarded to parse.
            cls = Class.forName(TemplateDefine.TemplateType.ID_TO_CLASS_NAME.get(listId));
            Constructor constructor = cls.getConstructor();
            Method m = cls.getDeclaredMethod("parse", Context.class, TemplateBase.class,
                    String.class, String.class,
                    long.class, long.class, BaseRequestInfo.class,
                    JSONObject.class);
            return (TemplateBase) m.invoke((TemplateBase) constructor.newInstance(), context, parent, listId, detailId, rts,
                    pts, request, json);
        } catch (Throwable e) {
            Log.e("TemplateFactory", "TemplateFactory build e:" + e);
            return null;
        }

    }

    /**
     * Returns null, not an empty array, for a null or empty list; each element must be non-null.
     */
    public static JSONArray toJsonArray(List<TemplateBase> list) {
        JSONArray jarray = null;
        if (list != null && list.size() > 0) {
            jarray = new JSONArray();
            for (TemplateBase t : list) {
                jarray.put(t.toJson());
            }
        }
        return jarray;
    }

    /**
     * Entries that fail to rebuild stay in the list as null, so its size matches the array.
     * Returns null for a null or empty array, or when an exception is thrown.
     */
    public static List<TemplateBase> createFromJsonArray(TemplateBase parent, JSONArray jarray) {
        try {
            if (jarray != null && jarray.length() > 0) {
                List<TemplateBase> list = new ArrayList<TemplateBase>();
                for (int i = 0; i < jarray.length(); i++) {
                    TemplateBase t = TemplateFactory.createFromJson(parent, jarray.get(i).toString());
                    list.add(t);
                }
                return list;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().handleThrowable(e);
        }
        return null;
    }

    /**
     * 把4000卡按子项拆开，每个子项一张卡
     *
     * @param card {@link com.qihoo.modulation.protocol.impl.TemplateCardBase TemplateCardBase}
     * @return 返回一个存放
     * {@link com.qihoo.modulation.protocol.impl.TemplateCardBase TemplateCardBase} 的List
     */
    private static List<TemplateCardBase> expandCard(TemplateCardBase card) {
        List<TemplateCardBase> cardList = new ArrayList<TemplateCardBase>();
        StringBuffer sb = new StringBuffer("");

        //4000 卡在这打平
        if (card != null && card.items != null) {
            for (int i = 0; i < card.items.size(); i++) {
                try {
                    // Each clone is given the i-th child. Only the first clone stays real; the
                    // rest are marked local_fake, so layout counts the whole group as one
                    // position.
                    TemplateCardBase templateCard = card.clone();
                    if (templateCard != null) {
                        if (i != 0) {
                            templateCard.local_fake = true;
                        }
                        templateCard.items.add(card.items.get(i));
                        cardList.add(templateCard);

                        // For example, APK children with ids a, b and c produce a_b_c, which is
                        // stored only on the first card; children of other types add nothing.
                        if (card.items.get(i) instanceof TemplateItemApk) {
                            if (sb.length() > 0) {
                                sb.append("_");
                            }
                            sb.append(((TemplateItemApk) card.items.get(i)).item_attr_id);
                        }
                    }
                } catch (Throwable e) {
                    if (DebugLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!cardList.isEmpty()) {
            cardList.get(0).local_ids = sb.toString();
        }
        return cardList;
    }

    public static List<TemplateBase> parseLegacyCards(Context context, long requestTs, long responseTs,
                                                      UrlRequestBuilder requestBuilder, JSONObject jsonObject) {
        return null;
    }
}
