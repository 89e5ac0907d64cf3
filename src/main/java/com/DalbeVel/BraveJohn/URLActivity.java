package com.DalbeVel.BraveJohn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class URLActivity extends Activity {
	
	/**
	 * Static fields shared by all instances. onCreate shows url, under title, in a new WebView.
	 */
	static WebView webView = null;
	static String url = "";
    static String title = "";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		setTitle(title);
		webView.loadUrl(url);
	}
}
