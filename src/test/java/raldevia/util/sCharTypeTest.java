/*
 * Checks sCharType's character classes against chosen members and non-members, including
 * full-width forms. It also checks the contains helpers, which test whether any character of a
 * string falls in a class.
 */
package raldevia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class sCharTypeTest {

	/**
	 * Each character of members must pass the test and each character of others must fail it. The
	 * failing character is quoted in the message.
	 */
	private static void assertClass(String members, String others, java.util.function.IntPredicate test) {
		for (char c : members.toCharArray())
			assertTrue("'" + c + "'", test.test(c));
		for (char c : others.toCharArray())
			assertFalse("'" + c + "'", test.test(c));
	}

	@Test
	public void charClasses() {
		// Space, ASCII and full-width letters and digits, and CJK characters are not punctuation.
		assertClass(",.!?_+，。、！（）《》“”—…", " a1中ａ５年", c -> sCharType.isPunc((char) c));
		assertClass("azAZａｚＡＺ", "中1，", c -> sCharType.isEnChar((char) c));
		assertClass("〇零一九十百千万亿两", "1a中", c -> sCharType.isChineseNum((char) c));
		// ASCII and full-width digits count as numbers, but the Chinese numeral 一 does not.
		assertClass("09０９", "a一", c -> sCharType.isNum((char) c));
		assertClass("年月日时分秒", "中1", c -> sCharType.isDate((char) c));
	}

	@Test
	public void containsTestsAnyChar() {
		assertTrue(sCharType.containsPunc("上海。"));
		assertFalse(sCharType.containsPunc("上海"));
		assertTrue(sCharType.containsEnChar("在IBM"));
		assertTrue(sCharType.containsChineseNum("三本"));
		assertTrue(sCharType.containsNum("2024年"));
		// 二 is a Chinese numeral, not a digit, so the string holds no number.
		assertFalse(sCharType.containsNum("二年"));
		assertTrue(sCharType.containsDate("2024年"));
		// An empty string has no characters, so it contains no date character.
		assertFalse(sCharType.containsDate(""));
	}
}
