package beltaza;

import com.qihoo.modulation.protocol.impl.TemplateBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one response's cards into pages of a fixed size. Pages count from 1.
 */
public class RecommendPager {
    private final int pageSize;
    private final List<TemplateBase> cards = new ArrayList<TemplateBase>();

    public RecommendPager(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCards(List<TemplateBase> list) {
        cards.clear();
        cards.addAll(list);
    }

    public void clearCards() {
        cards.clear();
    }

    /**
     * The cards of that page, or null when it holds none.
     */
    public List<TemplateBase> getPage(int page) {
        int start = (page - 1) * pageSize;
        if (page < 1 || start >= cards.size()) {
            return null;
        }
        return new ArrayList<TemplateBase>(cards.subList(start, Math.min(start + pageSize, cards.size())));
    }
}
