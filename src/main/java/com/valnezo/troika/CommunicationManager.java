package com.valnezo.troika;

/**
 * Holds the activity that MainActivity.initStaticContexts hands over.
 */
public class CommunicationManager {
	public static MainActivity mContext;
}
