/*
 * Serializes a list of game entries into an XML string: a declaration, the given root tag, and one
 * item element per entry whose five children hold title, description, image, star rate and URL in
 * that order.
 */
package com.fenlaro.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class help write the xml that MyXMLReader reads
 */
public class MyXMLWriter implements MyConstants {

	public static String writeXml(ArrayList<GameInfo> list, String root) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", root);
			// An empty list yields just an empty root element.
			for (GameInfo info : list) {
				serializer.startTag("", ITEM);
				writeTag(serializer, TITLE, info.getTitle());
				writeTag(serializer, DESC, info.getDescription());
				writeTag(serializer, IMAGE, info.getImage());
				writeTag(serializer, RATE, String.valueOf(info.getStarRate()));
				writeTag(serializer, URL, info.getUrl());
				serializer.endTag("", ITEM);
			}
			serializer.endTag("", root);
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException the partial text written so far is returned.
		return writer.toString();
	}

	private static void writeTag(XmlSerializer serializer, String tag, String text) throws IOException {
		serializer.startTag("", tag);
		serializer.text(text);
		serializer.endTag("", tag);
	}
}
