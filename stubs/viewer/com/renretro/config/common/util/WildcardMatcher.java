package com.renretro.config.common.util;

/**
 * STAND-IN for the host product's name matcher: '*' matches any run of characters, '?' any one.
 */
public class WildcardMatcher {

	public static boolean matches(String pattern, String text) {
		return matches(pattern, 0, text, 0);
	}

	private static boolean matches(String pattern, int p, String text, int t) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int k = t; k <= text.length(); k++)
					if (matches(pattern, p + 1, text, k))
						return true;
				return false;
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t)))
				return false;
			p++;
			t++;
		}
		return t == text.length();
	}

	private WildcardMatcher() {
	}
}
