package com.solsabex.sdk;

/** Request methods used by HttpRequestTask */
public enum HttpMethod {
	/**
	 * toString gives these names, which are passed unchanged to setRequestMethod.
	 */
	GET,
	POST,
	PUT
}
