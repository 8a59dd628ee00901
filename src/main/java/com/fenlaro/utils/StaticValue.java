package com.fenlaro.utils;

import java.util.ArrayList;

/**
 * Hold dedicated app state. Using static variables for saving and reading data
 */
public class StaticValue {
	// list of games info
	public static ArrayList<GameInfo> gamesInfo;
}
