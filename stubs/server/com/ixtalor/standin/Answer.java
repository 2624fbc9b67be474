/* Stand-in for the app's backend: writes a DealRequest.do answer the way ParseXMLTools reads it (header tags, then <obj> records). */
package com.ixtalor.standin;

import java.util.Arrays;
import java.util.List;

final class Answer {
	private final StringBuilder head = new StringBuilder(), body = new StringBuilder();

	Answer(String code, String platformRecordId) {
		head("code", code).head("platformRecordId", platformRecordId);
	}

	Answer head(String tag, Object value) {
		tag(head, tag, String.valueOf(value), false);
		return this;
	}

	/** One record from a row's attributes and child elements, leaving out the names in skip. */
	Answer obj(Store.Row r, String... skip) {
		List<String> s = Arrays.asList(skip);
		body.append("<obj>");
		for (String[] p : r.pairs)
			if (!s.contains(p[0]))
				tag(body, p[0], p[1], "raw".equals(p[2]));
		body.append("</obj>");
		return this;
	}

	/** One record from name/value pairs. */
	Answer obj(String... kv) {
		body.append("<obj>");
		for (int i = 0; i + 1 < kv.length; i += 2)
			tag(body, kv[i], kv[i + 1], false);
		body.append("</obj>");
		return this;
	}

	Answer objs(List<Store.Row> rows, String... skip) {
		for (Store.Row r : rows)
			obj(r, skip);
		return this;
	}

	/** Rows of page (from 1) of size each, with totalCount, and the end marker after the last page's rows. */
	Answer page(List<Store.Row> rows, int page, int size, String... skip) {
		int from = Math.max(page - 1, 0) * size, to = Math.min(from + size, rows.size());
		head("totalCount", rows.size());
		if (from < to)
			objs(rows.subList(from, to), skip);
		if (from + size >= rows.size())
			end();
		return this;
	}

	Answer end() {
		body.append("<obj><end>true</end></obj>");
		return this;
	}

	Answer empty() {
		body.append("<obj><empty/></obj>");
		return this;
	}

	private static void tag(StringBuilder b, String tag, String text, boolean raw) {
		b.append('<').append(tag).append('>').append(raw || text == null ? (text == null ? "" : text) : escape(text)).append("</").append(tag).append('>');
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + head + body + "</root>";
	}
}
