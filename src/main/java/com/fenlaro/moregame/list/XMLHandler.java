package com.fenlaro.moregame.list;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the more-games list: one element per game,
 * <game name="..." icon="icon URL" package="package name"/>
 */
public class XMLHandler extends DefaultHandler {
	private ParsedDataSet parsedDataSet = new ParsedDataSet();

	public ParsedDataSet getParsedData() {
		return parsedDataSet;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if ("game".equals(qName)) {
			parsedDataSet.setExtractedInfo(atts.getValue("name"), atts.getValue("icon"), atts.getValue("package"));
		}
	}
}
