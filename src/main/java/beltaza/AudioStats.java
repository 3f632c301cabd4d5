package beltaza;

import com.qihoo360.transfer.sdk.module.ui.view.EraseListView.EraseItemCategory;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * Counts the entries that the scanners find per category while the send list loads, and which
 * categories are loading. reset clears both.
 */
public class AudioStats {

	private static final EnumMap<EraseItemCategory, Integer> counts = new EnumMap<EraseItemCategory, Integer>(EraseItemCategory.class);

	private static final EnumSet<EraseItemCategory> loading = EnumSet.noneOf(EraseItemCategory.class);

	private static synchronized void add(EraseItemCategory category, int delta) {
		Integer count = counts.get(category);
		counts.put(category, (count == null ? 0 : count) + delta);
	}

	public static void increment(EraseItemCategory category) {
		add(category, 1);
	}

	public static void decrement(EraseItemCategory category) {
		add(category, -1);
	}

	public static synchronized void setLoading(EraseItemCategory category, boolean isLoading) {
		if (isLoading) {
			loading.add(category);
		} else {
			loading.remove(category);
		}
	}

	public static synchronized void reset() {
		counts.clear();
		loading.clear();
	}
}
