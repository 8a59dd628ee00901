/*
 * Holds one game entry from the list XML and writes it back as an item element; MyXMLReader fills
 * a fresh instance per item through the setters, and AsyncHttpRequest swaps a downloaded image
 * path for its bare file name.
 */
package com.fenlaro.utils;

import android.text.TextUtils;

/**
 * Class describe one item in xml
 */
public class GameInfo {
	private String title;
	private String description;
	private String image;
	private float starRate;
	private String url;

	/**
	 * Empty strings and a zero rate stay for any child element the reader does not find.
	 */
	public GameInfo() {
		this.title = "";
	 	this.description = "";
		this.image = "";
		this.starRate = 0;
		this.url = "";
	}

	public GameInfo(String title, String description, String image, float starRate, String url) {
		this.title = title;
		this.description = description;
		this.image = image;
		this.starRate = starRate;
		this.url = url;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public float getStarRate() {
		return starRate;
	}
	
	public void setStarRate(float starRate) {
		this.starRate = starRate;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Tag names match the reader's constants so the output parses back; text is escaped with
	 * htmlEncode, and stars go through String.valueOf, so 4.5f becomes 4.5.
	 */
	@Override
	public String toString() {
		String str = "<item>";
		str += "<title>" + TextUtils.htmlEncode(title) + "</title>";
		str += "<desc>" + TextUtils.htmlEncode(description) + "</desc>";
		str += "<image>" + TextUtils.htmlEncode(image) + "</image>";
		str += "<stars>" + String.valueOf(starRate) + "</stars>";
		str += "<url>" + TextUtils.htmlEncode(url) + "</url>";
		str += "</item>";
		return str;
	}
}
