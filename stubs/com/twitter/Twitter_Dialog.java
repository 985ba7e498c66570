/*
 * Stand-in for the Twitter dialog library: a Dialog that shows the given URL in a WebView.
 */
package com.twitter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

public class Twitter_Dialog extends Dialog {
	private final String url;

	public Twitter_Dialog(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.loadUrl(url);
		setContentView(webView);
	}
}
