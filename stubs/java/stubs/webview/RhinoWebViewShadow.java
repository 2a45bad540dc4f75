/*
 * Stand-in for the JavaScript engine of Android's WebView, which Robolectric does not run: a shadow
 * of android.webkit.WebView that runs `javascript:` URLs with Rhino in one scope per loaded page,
 * answers alert(...) through the WebChromeClient's onJsAlert (uncaught errors go to its console), and
 * reports every page load to the WebViewClient (onPageStarted, onPageFinished), all on the main
 * thread like a WebView. Loaded pages have no DOM and their own scripts are not run.
 */
package stubs.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RhinoWebViewShadow extends ShadowWebView {
	@RealObject
	private WebView mWebView;
	private volatile Scriptable mScope;

	public RhinoWebViewShadow() {
		performSuccessfulPageLoadClientCallbacks();
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (!url.startsWith("javascript:")) {
			mScope = null;
			super.loadUrl(url);
			return;
		}
		final String script = url.substring("javascript:".length());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Context cx = Context.enter();
				try {
					cx.setLanguageVersion(Context.VERSION_ES6);
					if (mScope == null) {
						mScope = cx.initStandardObjects();
						ScriptableObject.putProperty(mScope, "alert", new Alert());
					}
					cx.evaluateString(mScope, script, "javascript", 1, null);
				} catch (RhinoException e) {
					// A WebView reports an uncaught error as a console message.
					if (getWebChromeClient() != null)
						getWebChromeClient().onConsoleMessage(new ConsoleMessage(e.getMessage(), getUrl(), e.lineNumber(),
								ConsoleMessage.MessageLevel.ERROR));
				} finally {
					Context.exit();
				}
			}
		});
	}

	@Implementation
	@Override
	protected void loadData(String data, String mimeType, String encoding) {
		mScope = null;
		super.loadData(data, mimeType, encoding);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		mScope = null;
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	private class Alert extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			WebChromeClient client = getWebChromeClient();
			JsResult result = new JsResult(new JsResult.ResultReceiver() {
				public void onJsResultComplete(JsResult r) {
				}
			});
			if (client != null)
				client.onJsAlert(mWebView, getUrl(), Context.toString(args.length > 0 ? args[0] : Undefined.instance), result);
			return Undefined.instance;
		}
	}
}
