/*
 * Receives the processed article text together with its title and source string.
 */
package com.garridex.reader;

public interface ReadCallBack {
	public void methodToCallBack(String processedText, String title, String url);
}
