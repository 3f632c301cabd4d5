/*
 * Helpers for copying a range of characters from any CharSequence into a char array, and for
 * testing whether a sequence is null or has no characters.
 */
package beltaza;

public class CharSequences {
	  public static void getChars2(CharSequence s, int start, int end, char[] dest,
	            int destoff) {
	        Class<? extends CharSequence> c = s.getClass();

	        // Exact class checks send the three JDK string types to their own bulk getChars. A
	        // TextCopier copies itself, and any other sequence is copied char by char.
	        if (c == String.class)
	            ((String) s).getChars(start, end, dest, destoff);
	        else if (c == StringBuffer.class)
	            ((StringBuffer) s).getChars(start, end, dest, destoff);
	        else if (c == StringBuilder.class)
	            ((StringBuilder) s).getChars(start, end, dest, destoff);
	        else if (s instanceof TextCopier)
				((TextCopier) s).copyTo(start, end, dest, destoff);
	        else {
	            // dest must have room for end - start chars starting at destoff.
	            for (int i = start; i < end; i++)
	                dest[destoff++] = s.charAt(i);
	        }
	    }
	  public static boolean isEmptySequence(CharSequence s) {
	        boolean isEmptySequence = true;
	        // Null counts as empty, the same as a zero-length sequence.
	        if(s != null && s.length() != 0) {
	            isEmptySequence = false;
	        } 
	            
	        return isEmptySequence;
	    }
}
