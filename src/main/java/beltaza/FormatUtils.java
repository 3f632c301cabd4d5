package beltaza;

/**
 * Formats download counts for the recommendation cards.
 */
public class FormatUtils {

	/**
	 * Counts below 10,000 are written as they are. From 10,000 the count is given in units of
	 * 10,000 through tenThousandFormat (an integer, "%1$d万"), and from 100,000,000 in units of
	 * 100,000,000 through hundredMillionFormat (one decimal as text, "%1$s亿"). For example 25000
	 * gives "2万" and 150000000 gives "1.5亿".
	 */
	public static String formatCount(long count, String tenThousandFormat, String hundredMillionFormat) {
		if (count >= 100000000L) {
			return String.format(hundredMillionFormat, String.format("%.1f", count / 100000000.0));
		}
		if (count >= 10000L) {
			return String.format(tenThousandFormat, count / 10000L);
		}
		return String.valueOf(count);
	}
}
