/*
 * Callback for a WebView page finishing loading, with the page's URL.
 */
package com.mitavel.drawingchallenge;

import android.webkit.WebView;

interface WebViewClientListener
{
    void onPageFinished(WebView view, String url);
}
