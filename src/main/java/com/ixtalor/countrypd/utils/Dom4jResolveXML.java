/*
 * Reads and writes cached XML text files in UTF-8. readFileByChars returns whatever text is on
 * disk, while createXML stores text only after dom4j accepts it as well-formed XML.
 */
package com.ixtalor.countrypd.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.XMLWriter;

/**
 * XML缓存文件的读写
 */
public class Dom4jResolveXML {

	/**
	 * 读取文件内容，文件不存在或读取失败时返回""
	 */
	public String readFileByChars(String path) {
		File file = new File(path);
		// A directory and a missing path both fail isFile, so callers get the same empty result as
		// for an empty file or a read error.
		if (!file.isFile()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				char[] buffer = new char[4096];
				int len;
				while ((len = reader.read(buffer)) != -1) {
					text.append(buffer, 0, len);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}

	/**
	 * 内容是合法XML时写入文件，否则不保存
	 */
	public void createXML(String path, String text) {
		try {
			// Parsing comes first because the FileOutputStream on the next line truncates the
			// target, so invalid text leaves any existing cached file unchanged.
			Document document = DocumentHelper.parseText(text);
			XMLWriter writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
			try {
				// XMLWriter re-serializes the parsed tree, so the stored layout may differ from
				// the text that was passed in.
				writer.write(document);
			} finally {
				writer.close();
			}
		} catch (DocumentException e) {
			Log.e("Dom4jResolveXML", "not XML, not stored: " + path);
		} catch (IOException e) {
			Log.e("Dom4jResolveXML", "write failed: " + path, e);
		}
	}
}
