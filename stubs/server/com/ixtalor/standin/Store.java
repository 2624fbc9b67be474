/* Stand-in for the app's backend: the content tables read from the data file (stubs/data.xml) and the state requests add. */
package com.ixtalor.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class Store {

	static final class Row {
		final List<String[]> pairs = new ArrayList<String[]>();

		String get(String k) {
			for (String[] p : pairs)
				if (p[0].equals(k))
					return p[1];
			return null;
		}

		Row put(String k, String v) {
			for (String[] p : pairs)
				if (p[0].equals(k)) {
					p[1] = v;
					return this;
				}
			pairs.add(new String[] { k, v, null });
			return this;
		}

		Row remove(String k) {
			pairs.removeIf(p -> p[0].equals(k));
			return this;
		}

		Row copy(String... skip) {
			Row r = new Row();
			for (String[] p : pairs)
				if (!java.util.Arrays.asList(skip).contains(p[0]))
					r.pairs.add(p.clone());
			return r;
		}

		int num(String k) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}

	private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();

	static Store load(File f) throws Exception {
		final Store s = new Store();
		SAXParserFactory.newInstance().newSAXParser().parse(f, new DefaultHandler() {
			List<Row> table;
			Row row;
			String[] child;
			StringBuilder text = new StringBuilder();

			public void startElement(String uri, String local, String q, Attributes a) {
				if (q.equals("table")) {
					table = s.table(a.getValue("name"));
				} else if (q.equals("row") && table != null && row == null) {
					row = new Row();
					for (int i = 0; i < a.getLength(); i++)
						row.pairs.add(new String[] { a.getQName(i), a.getValue(i), null });
				} else if (row != null && child == null) {
					child = new String[] { q, null, "true".equals(a.getValue("raw")) ? "raw" : null };
					text.setLength(0);
				}
			}

			public void characters(char[] ch, int start, int len) {
				if (child != null)
					text.append(ch, start, len);
			}

			public void endElement(String uri, String local, String q) {
				if (child != null && q.equals(child[0])) {
					child[1] = text.toString();
					row.pairs.add(child);
					child = null;
				} else if (q.equals("row") && row != null) {
					table.add(row);
					row = null;
				} else if (q.equals("table")) {
					table = null;
				}
			}
		});
		return s;
	}

	private List<Row> table(String name) {
		List<Row> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<Row>());
		return t;
	}

	/** Rows of a table whose attributes equal the given name/value pairs; a null value matches anything. */
	synchronized List<Row> find(String name, String... kv) {
		List<Row> out = new ArrayList<Row>();
		List<Row> t = tables.get(name);
		if (t == null)
			return out;
		next: for (Row r : t) {
			for (int i = 0; i + 1 < kv.length; i += 2)
				if (kv[i + 1] != null && !kv[i + 1].equals(r.get(kv[i])))
					continue next;
			out.add(r);
		}
		return out;
	}

	synchronized Row first(String name, String... kv) {
		List<Row> l = find(name, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	synchronized void add(String name, Row r) {
		table(name).add(r);
	}

	synchronized void remove(String name, Row r) {
		table(name).remove(r);
	}

	static List<Row> sort(List<Row> rows, final String key, final boolean descending) {
		List<Row> l = new ArrayList<Row>(rows);
		Collections.sort(l, (a, b) -> {
			String x = a.get(key) == null ? "" : a.get(key), y = b.get(key) == null ? "" : b.get(key);
			return descending ? y.compareTo(x) : x.compareTo(y);
		});
		return l;
	}
}
