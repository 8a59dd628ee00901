/*
 * Shared storage paths, asset names and XML element names that AsyncHttpRequest and MyXMLReader
 * use, so the cached list and images line up with what the reader expects.
 */
package com.fenlaro.utils;

/**
 * Constant using in more game
 */
public interface MyConstants {
	public static final String XML_FILE = "/sdcard/fenlaro/moregames.xml";
	public static final String IMAGE_FOLDER = "/sdcard/fenlaro/images";
	public static final String LOCAL_FOLDER = "/sdcard/fenlaro/";
	/**
	 * Prefixed to each server image path before download.
	 */
	public static final String WEB_SERVER_URL = "http://moregames-api.example/";
	public static final String ASSET_XML_LIST = "moregames/list.xml";
	public static final String ASSET_IMAGE = "moregames/img/";
	public static final String ROOT = "root";
	public static final String ITEM = "item";
	public static final String TITLE = "title";
	public static final String DESC = "desc";
	public static final String IMAGE = "image";
	public static final String RATE = "stars";
	public static final String URL = "url";
	public static final String POSITION = "position";
}
