package com.valnezo.troika;

/**
 * Holds the activity that MainActivity.initStaticContexts hands over.
 */
public class DicePlusManager {
	public static MainActivity mContext;
}
