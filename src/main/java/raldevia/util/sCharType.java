package raldevia.util;

/**
 * Character classes of Chinese text. Each contains test is true when any character of the string
 * passes the matching is test.
 */
public class sCharType {

	private static final String CHINESE_NUMS = "〇零一二三四五六七八九十百千万亿两";
	private static final String DATE_CHARS = "年月日时分秒";

	/**
	 * ASCII punctuation and symbols, their full-width forms, and every other punctuation character
	 * (CJK marks such as 。、《》 included).
	 */
	public static boolean isPunc(char c) {
		if (c < 128)
			return c > ' ' && c < 127 && !Character.isLetterOrDigit(c);
		if (c >= '\uFF01' && c <= '\uFF65')
			return !Character.isLetterOrDigit(c);
		switch (Character.getType(c)) {
		case Character.CONNECTOR_PUNCTUATION:
		case Character.DASH_PUNCTUATION:
		case Character.START_PUNCTUATION:
		case Character.END_PUNCTUATION:
		case Character.INITIAL_QUOTE_PUNCTUATION:
		case Character.FINAL_QUOTE_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
			return true;
		default:
			return false;
		}
	}

	/**
	 * ASCII and full-width English letters.
	 */
	public static boolean isEnChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= 'ａ' && c <= 'ｚ') || (c >= 'Ａ' && c <= 'Ｚ');
	}

	public static boolean isChineseNum(char c) {
		return CHINESE_NUMS.indexOf(c) != -1;
	}

	/**
	 * ASCII and full-width digits.
	 */
	public static boolean isNum(char c) {
		return (c >= '0' && c <= '9') || (c >= '０' && c <= '９');
	}

	public static boolean isDate(char c) {
		return DATE_CHARS.indexOf(c) != -1;
	}

	public static boolean containsPunc(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isPunc(s.charAt(i)))
				return true;
		}
		return false;
	}

	public static boolean containsEnChar(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isEnChar(s.charAt(i)))
				return true;
		}
		return false;
	}

	public static boolean containsChineseNum(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isChineseNum(s.charAt(i)))
				return true;
		}
		return false;
	}

	public static boolean containsNum(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isNum(s.charAt(i)))
				return true;
		}
		return false;
	}

	public static boolean containsDate(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isDate(s.charAt(i)))
				return true;
		}
		return false;
	}
}
