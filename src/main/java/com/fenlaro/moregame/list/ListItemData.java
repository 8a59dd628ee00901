/*
 * Holds one list entry's icon URL, application name and package name, set together by the
 * constructor and read or replaced one at a time through the getters and setters.
 */
package com.fenlaro.moregame.list;

public class ListItemData {

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPakageName() {
		return pakageName;
	}

	public void setPakageName(String pakageName) {
		this.pakageName = pakageName;
	}

	/**
	 * Package-private, so classes in the same package can also read and write these fields
	 * directly, bypassing the setters.
	 */
	String iconURL;
	String applicationName;
	String pakageName;

	public ListItemData(String pIconURL, String pApplicationName,
			String pPakageName) {
		iconURL = pIconURL;
		applicationName = pApplicationName;
		pakageName = pPakageName;
	}
}
