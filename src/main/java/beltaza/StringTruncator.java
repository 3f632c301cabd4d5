/*
 * Cuts a string to the longest prefix of whole code points whose bytes, in the platform default
 * charset, fit within maxbytes.
 */
package beltaza;

public class StringTruncator {
	
	//UTF-8格式的字符串的截断
	public static String truncateToBytes(String strFull, int maxbytes){
		String strResult	=	"";
		String strTemp		=	"";
		int lengthTotal	=	0;
		int length			=	0;
		
		length	=	strFull.length();
		for(int i=0; i<length; i++){
			strTemp			=	strFull.substring(i, i+Character.charCount(strFull.codePointAt(i)));
			lengthTotal	+=	strTemp.getBytes().length;
			if(lengthTotal>maxbytes)
				break;
			strResult	+=	strTemp;
			// Skips a surrogate pair's second char so it is not counted again.
			i	+=	strTemp.length()-1;
		}
		
		return strResult;
	}

}
