package com.valnezo.troika;

/**
 * Holds the activity that MainActivity.initStaticContexts hands over.
 */
public class SharingManager {
	public static MainActivity mContext;
}
