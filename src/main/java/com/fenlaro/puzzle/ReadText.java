/*
 * Reads a raw resource whole into one UTF-8 string.
 */
package com.fenlaro.puzzle;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class ReadText {
    public static String readTextResource(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        // With the start-of-input delimiter, one next() returns everything; an empty resource has
        // no token, so "" is returned.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
