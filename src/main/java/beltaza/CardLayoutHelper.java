/*
 * Prepares a parsed card list for display and reporting. markDividers first sets divider flags on
 * runs of adjacent TemplateCard4000 cards, then passes the same list to assignPositions.
 * assignPositions numbers the real cards, derives each card's page and row, and copies those onto
 * the card's children once. Both steps mutate the templates in place and return nothing.
 */
package beltaza;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCard4000;
import com.qihoo.modulation.protocol.impl.TemplateCardBase;

import java.util.List;

public class CardLayoutHelper {
    /**
     * 标记卡片分割线，然后为卡片及其子项分配页码和位置
     * <p/>
     * 分页按每页3张卡计算，如果是5张，分为两页
     */
    public static void markDividers(List<TemplateBase> templates, BaseLoader callback) {
        if (templates != null) {
            TemplateBase preT = null;
            int listSize = templates.size();
            for (int i = 0; i < listSize; i++) {
                TemplateBase t = templates.get(i);
                if (t != null) {
                    // An entry that starts the list or follows a null entry loses its bottom
                    // divider; if it is a TemplateCard4000, the branch below turns it back on.
                    if (preT == null) {
                        t.local_runtime_show_bottom_divider = false;
                    }
                    if (t instanceof TemplateCard4000) {
                        // Within a run of consecutive TemplateCard4000 cards, each card clears the
                        // divider of the one before it and is marked as a continuation, so only
                        // the last card of the run keeps its bottom divider.
                        if (preT != null && preT instanceof TemplateCard4000) {
                            preT.local_runtime_show_bottom_divider = false;
                            ((TemplateCard4000) t).local_has_same_card_before = true;
                        } else {
                            t.local_runtime_show_bottom_divider = true;
                            ((TemplateCard4000) t).local_has_same_card_before = false;
                        }
                    }
                }
                // preT is set even when t is null, so a null entry ends a run of TemplateCard4000
                // cards.
                preT = t;
            }
            assignPositions(templates, callback);
        }
    }


    private static void assignPositions(List<TemplateBase> templates, BaseLoader callback) {
        if (templates != null) {
            int pageMvcId = 0;
            int mvcListSize = templates.size();
            for (int i = 0; i < mvcListSize; i++) {
                TemplateBase t = templates.get(i);
                if (t != null && t instanceof TemplateCardBase) {
                    TemplateCardBase card = ((TemplateCardBase) t);
                    if (!card.local_fake) {
                        // Fake cards, the extra copies made by TemplateFactory.expandCard, reuse
                        // the previous card's number, so they share its index, row and page.
                        pageMvcId += 1;
                    }
                    // Integer division: numbers 1 to 3 give page 1 and 4 to 6 give page 2. A fake
                    // card before any real card gets number 0 and page (0 - 1) / 3 + 1 = 1.
                    card.local_dd_info_page = (pageMvcId - 1) / 3 + 1; //每页3张卡
                    card.index = pageMvcId;
                    card.local_dd_info_y = pageMvcId;
                    card.local_dd_info_x = 0;

                    // The flag makes the child update happen only once per card, even if the list
                    // is laid out again; card.items must be non-null here.
                    if (!card.local_fill_child_xy) {
                        List<TemplateBase> subItems = card.items;
                        int size = subItems.size();
                        for (int k = 0; k < size; k++) {
                            subItems.get(k).local_dd_info_y = pageMvcId;
                            subItems.get(k).local_dd_info_page = card.local_dd_info_page;
                        }
                        card.local_fill_child_xy = true;
                    }
                }
            }
        }
    }
}
