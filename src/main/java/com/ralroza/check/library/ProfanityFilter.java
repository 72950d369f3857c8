package com.ralroza.check.library;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks listed words in update comments.
 */
public class ProfanityFilter {

	private static final Pattern BAD_WORDS = Pattern.compile(
			"\\b(damn|hell|crap|piss|ass|bastard|bitch|shit|fuck)\\b", Pattern.CASE_INSENSITIVE);

	// Each listed word (whole word, any case) becomes as many '*' as it has letters
	public String replaceWord(String text) {
		Matcher m = BAD_WORDS.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group().replaceAll(".", "*"));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
