package com.DalbeVel.BraveJohn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class URLActivity extends Activity {
	
	/**
	 * Static fields shared by all instances. onCreate sets no content view.
	 */
	static WebView webView = null;
	static String url = "";
    static String title = "";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
