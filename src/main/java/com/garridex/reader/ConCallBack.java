/*
 * Receives the confidence score as a float when a lookup finishes.
 */
package com.garridex.reader;

public interface ConCallBack {
	public void methodToCallBack(float fC);
}
