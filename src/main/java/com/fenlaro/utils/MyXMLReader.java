package com.fenlaro.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class help read xml file
 */
public class MyXMLReader implements MyConstants{
	
	/**
	 * main method
	 * 
	 * @param context use to open asset data
	 * @return array list of game info
	 */
	public static ArrayList<GameInfo> parse(Context context){
		InputStream in = getInputStream(context);
		return parse(context, in);
	}
	/**
	 * 
	 * @param context use to open asset data
	 * @param data string data server response
	 * @return array list of game info
	 */
	public static ArrayList<GameInfo> parse(Context context, String data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes());
		return parse(context, in);
	}
	
	/**
	 * Never returns null. On any error it returns the items finished so far and always closes the
	 * stream.
	 */
	public static ArrayList<GameInfo> parse(Context context, InputStream in) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from server data
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		dbf.setExpandEntityReferences(false);
		ArrayList<GameInfo> gamesInfo = new ArrayList<GameInfo>();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(in);
			//documentElement = root (root in xml)
			Element docEle = dom.getDocumentElement();
			//get all item (item in xml)
			NodeList nl = docEle.getElementsByTagName(ITEM);
			for (int i = 0; i < nl.getLength(); i++) {
				GameInfo gi = new GameInfo();
				Node item = nl.item(i);
				//get object in item & set value for object
				NodeList children = item.getChildNodes();
				// Whitespace text nodes are children too, but their names match no tag, so they
				// are skipped.
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					String nodeName = child.getNodeName();
					// If a tag appears twice in one item, the last value wins.
					if (nodeName.equalsIgnoreCase(TITLE)) {
						gi.setTitle(child.getTextContent());
					} else if (nodeName.equalsIgnoreCase(DESC)) {
						gi.setDescription(child.getTextContent());
					} else if (nodeName.equalsIgnoreCase(IMAGE)) {
						gi.setImage(child.getTextContent());
					} else if (nodeName.equalsIgnoreCase(RATE)) {
						// an empty element keeps the default rate
						if (child.getTextContent().length() > 0) {
							// Content that is only whitespace passes the length check but throws
							// here, which ends the parse.
							gi.setStarRate(Float.parseFloat(child.getTextContent()));
						}
					} else if (nodeName.equalsIgnoreCase(URL)) {
						gi.setUrl(child.getTextContent());
					}
				}
				//add item to list
				gamesInfo.add(gi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// no stream was opened
			}
		}
		return gamesInfo;
	}
	
	/**
	 * get data from asset folder
	 * 
	 * @param context in order to open asset
	 * @return InputStream Stream of xml data
	 */
	private static InputStream getInputStream(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(ASSET_XML_LIST);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
}
