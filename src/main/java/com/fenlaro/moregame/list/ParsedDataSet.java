/*
 * Collects parsed entries in three lists that setExtractedInfo appends to together, so index i in
 * each list belongs to the same entry. The getters copy the lists into new arrays for the list
 * screen. A separate int with its own getter and setter is kept alongside.
 */
package com.fenlaro.moregame.list;

import java.util.ArrayList;
import java.util.List;

public class ParsedDataSet {
	private List<String> extractedIconURL = new ArrayList<String>();

	private List<String> extractedPakageName = new ArrayList<String>();

	private List<String> extractedAppName = new ArrayList<String>();

	private int extractedratedStar = 0;

	/**
	 * ~ returns icon URL list.
	 */
	public String[] getExtractedIconURLStrings() {
		// toArray fills the pre-sized array, so an empty list gives a zero-length array rather
		// than null.
		String[] strArray = new String[extractedIconURL.size()];
		strArray = extractedIconURL.toArray(strArray);

		return strArray;
	}

	/**
	 * ~ returns application name list.
	 */
	public String[] getExtractedAppNameStrings() {
		String[] strArray = new String[extractedAppName.size()];
		strArray = extractedAppName.toArray(strArray);

		return strArray;
	}

	/**
	 * ~ returns package name list.
	 */
	public String[] getExtractedPackageNameStrings() {
		String[] strArray = new String[extractedPakageName.size()];
		strArray = extractedPakageName.toArray(strArray);

		return strArray;
	}

	/**
	 * sets received information to their containers.
	 */
	public void setExtractedInfo(String pAppName, String pIconURL,
			String pPakageName) {
		// Adding to all three lists in one call keeps their lengths equal, which MoreGameList
		// checks before building its adapter.
		this.extractedAppName.add(pAppName);
		this.extractedIconURL.add(pIconURL);
		this.extractedPakageName.add(pPakageName);

	}

	/**
	 * ~ gets rating star.
	 */
	public int getExtractedInt() {
		return extractedratedStar;
	}

	/**
	 * ~ sets rating star.
	 */
	public void setExtractedInt(int extractedInt) {
		this.extractedratedStar = extractedInt;
	}
}
