/*
 * Escapes a string in Java style so it stays on one line and holds only ASCII; null comes back as
 * null.
 */
package com.pc.knowledge.util;

public class StringEscapeUtils {

	public static String escapeJava(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(str.length() * 2);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '\b':
				out.append("\\b");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\t':
				out.append("\\t");
				break;
			case '\f':
				out.append("\\f");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			default:
				// Other control characters and any character above 0x7F become a backslash-u
				// escape with four upper-case hex digits, e.g. é gives 00E9.
				if (ch < 32 || ch > 0x7f) {
					out.append(String.format("\\u%04X", (int) ch));
				} else {
					out.append(ch);
				}
			}
		}
		return out.toString();
	}
}
