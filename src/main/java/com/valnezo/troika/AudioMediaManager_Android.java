package com.valnezo.troika;

/**
 * Holds the activity that MainActivity.initStaticContexts hands over.
 */
public class AudioMediaManager_Android {
	public static MainActivity mContext;
}
