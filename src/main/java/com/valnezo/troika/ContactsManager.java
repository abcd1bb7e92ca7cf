package com.valnezo.troika;

/**
 * Holds the activity that MainActivity.initStaticContexts hands over.
 */
public class ContactsManager {
	public static MainActivity mContext;
}
