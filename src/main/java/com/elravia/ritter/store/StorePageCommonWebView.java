/*
 * Holds one static URL string shared through the class rather than an instance.
 */
package com.elravia.ritter.store;

public class StorePageCommonWebView {
    public static String url;
}
