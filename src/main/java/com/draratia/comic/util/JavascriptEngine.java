/*
 * Evaluates JavaScript inside a hidden WebView that has JavaScript on, images off and a near-empty
 * page loaded at construction. loadData swaps in a page and waits for the view client to clear
 * mIsLoading; eval runs a script through a "javascript:" URL and takes its result back from the
 * alert that the chrome client catches. Both waits poll shared volatile fields that the WebView
 * callbacks set, and both methods are synchronized, so only one load or evaluation runs at a time.
 * getInstance returns null until createInstance has run, and each createInstance call replaces the
 * instance.
 */
package com.draratia.comic.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//using webkit to evaluate Javascript
public class JavascriptEngine {
	
	private static final String HTML = "<html><script language=\"javascript\"></script>"; 
	private static JavascriptEngine mInstance = null;
	private final WebView mWebView;
	private volatile String mEvaluationResult;
	private volatile boolean mIsLoading = false;


	private JavascriptEngine(Context context) {
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setLoadsImagesAutomatically(false);
		mWebView.loadData(HTML, "text/html", "UTF8");
		mWebView.setWebChromeClient(new ScriptWebChromeClient());
		mWebView.setWebViewClient(new ScriptWebViewClient());
	}
	
	public static JavascriptEngine createInstance(Application application) {
		mInstance = new JavascriptEngine(application);
		return mInstance;
	}
	
	public static JavascriptEngine getInstance() {
		return mInstance;
	}
	
	/**
	 * Blocks the caller for about one second at most: 20 polls of 50 ms. If the page has not
	 * finished by then, the near-empty page is loaded again and the method returns.
	 */
	public synchronized void loadData(String baseUrl, String html) {
		// Set before loading so that the loop does not end before onPageStarted fires.
		mIsLoading = true;
		mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF8", null);
		int timeout = 0;
		while (mIsLoading) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
			if (timeout >= 20) {
				mWebView.loadData(HTML, "text/html", "UTF8");
				break;
			}
		}
	}


	public String getElementAttributeById(String elementId, String attr) {
		// For element "title" and attr "innerHTML" this builds the variable
		// _android_title_innerHTML and the script
		// _android_title_innerHTML=document.getElementById("title").innerHTML; which eval then
		// wraps.
		String name = "_android_" + elementId + "_" + attr;
		String input = name
				+ "=document.getElementById(\""
				+ elementId
				+ "\")" + "."
				+ attr + ";";
		return eval(input, name);
	}
	
	public String getElementById(String elementId) {
		return getElementAttributeById(elementId, "innerHTML");
	}
	
	
	// Evaluate the script, catching the result in the specified variable, and return as string
	synchronized public String eval(String script, String outputVariable) {
		mEvaluationResult = null;
		// The output variable is reset to '' first, so a value left over from an earlier
		// evaluation is not alerted back.
		String command = "javascript:" + outputVariable + "='';eval('" + script + "');alert("
				+ outputVariable + ")";		
		mWebView.loadUrl(command);
		// The wait ends when alert or console.log delivers a message, including an unrelated
		// console message, or after 100 polls of 50 ms (about five seconds) with "" as the result.
		int timeout = 0;
		while(mEvaluationResult == null)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (++timeout >= 100)
				mEvaluationResult = "";
		}		
		String tmp = mEvaluationResult;
		mEvaluationResult = null;
		return tmp;
	}

	private class ScriptWebChromeClient extends WebChromeClient {
		//from JS alert to java code
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// confirm() closes the pending alert, and returning true tells the WebView that no
			// dialog of its own should be shown.
			mEvaluationResult = message;
			result.confirm();
			return true;
		}
		//from JS console.log to java code
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			mEvaluationResult = message;
		}		
	}
	
	private class ScriptWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Set again here because the load itself also raises this callback.
			mIsLoading = true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mIsLoading = false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// An error also ends loadData's wait, just as a finished page does.
			mIsLoading = false;
		}
	}
}
