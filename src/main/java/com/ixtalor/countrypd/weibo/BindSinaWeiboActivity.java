/*
 * Runs the Sina Weibo OAuth2 authorization-code flow in a WebView. It loads the authorize URL from
 * the intent, watches for navigation to its redirect_uri, posts the code to the token endpoint,
 * then registers the token with the app's server. DoHttpRequest delivers results on the main
 * thread, so TokenListener and BindListener chain the two requests and finish the activity. The
 * caller learns of success only through RESULT_OK with isBind true.
 */
package com.ixtalor.countrypd.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.WeiboToakenBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.JsonUtil;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定新浪微博：WebView打开授权页，截获带code的回调地址，换取access_token后登记到服务器
 */
public class BindSinaWeiboActivity extends Activity {
	private static final String CLIENT_SECRET = "YOUR_WEIBO_CLIENT_SECRET";
	private WebView webView;
	private String clientId;
	private String redirectUri;
	private String customerID;
	/** 授权码只换取一次 */
	private boolean codeTaken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.sina_bind_page);
		String url = getIntent().getStringExtra("url");
		Uri authorize = Uri.parse(url);
		// client_id and redirect_uri are read back from the authorize URL, so the token request
		// repeats what the user authorized. Without a redirect_uri no page is ever caught.
		clientId = authorize.getQueryParameter("client_id");
		redirectUri = authorize.getQueryParameter("redirect_uri");
		// An explicit customerId extra wins; without it the session customer's ID is used.
		customerID = getIntent().getStringExtra("customerId");
		if (customerID == null) {
			customerID = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		}
		webView = (WebView) findViewById(R.id.sina_bind_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both callbacks check the URL because some navigations reach onPageStarted without
		// passing through shouldOverrideUrlLoading. codeTaken stops the pair from exchanging the
		// same code twice.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return catchRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (catchRedirect(url)) {
					// Stops the WebView from requesting the redirect page itself.
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 回调地址：有code则换取token，没有（用户取消）则关闭
	 * 
	 * @return 是否为回调地址
	 */
	private boolean catchRedirect(String url) {
		// This is a prefix match, so the redirect URL with any query string counts.
		if (redirectUri == null || url == null || !url.startsWith(redirectUri)) {
			return false;
		}
		if (!codeTaken) {
			codeTaken = true;
			String code = Uri.parse(url).getQueryParameter("code");
			if (code == null) {
				// A redirect with no code, as when the user cancels, ends the activity without
				// setting a result.
				finish();
			} else {
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("client_id", clientId));
				postData.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
				// A standard OAuth2 token request; redirect_uri must match the one used for
				// authorization.
				postData.add(new BasicNameValuePair("grant_type", "authorization_code"));
				postData.add(new BasicNameValuePair("code", code));
				postData.add(new BasicNameValuePair("redirect_uri", redirectUri));
				ThreadPoolUtils.execute(new DoHttpRequest(1, "https://api.weibo.com/oauth2/access_token", postData, new TokenListener()));
			}
		}
		// Later redirects are still reported as caught after the code is used, so they never load.
		return true;
	}

	/** access_token的返回 */
	private class TokenListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			WeiboToakenBean toaken = JsonUtil.getToaken(result);
			// Any response without an access_token, including the DoHttpRequest failure marker, is
			// treated as an authorization failure.
			if (toaken.getAccess_token() == null) {
				Toast.makeText(BindSinaWeiboActivity.this, "新浪微博授权失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// The token and uid are stored on the session customer before the server bind, so they
			// stay set even if the bind below fails.
			ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(toaken.getAccess_token());
			ApplicationHelper.getApplicationHelper().getCustomer().setUid(toaken.getUid());
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "Weibo"));
			postData.add(new BasicNameValuePair("method", "bindAccount"));
			postData.add(new BasicNameValuePair("customerID", customerID));
			postData.add(new BasicNameValuePair("weiboType", "sina"));
			postData.add(new BasicNameValuePair("accessToken", toaken.getAccess_token()));
			postData.add(new BasicNameValuePair("uid", toaken.getUid()));
			postData.add(new BasicNameValuePair("weiboKey", "sdxcpd"));
			ThreadPoolUtils.execute(new DoHttpRequest(1, "http://mbp.radio.example/ajax/DealRequest.do", postData, new BindListener()));
		}
	}

	/** Weibo/bindAccount的返回 */
	private class BindListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			String code = null;
			try {
				Map<String, String> resultCode = ParseXMLTools.getResultCode(result);
				code = resultCode.get("code");
			} catch (Exception e) {
			}
			// Only result code 100 counts as success. A parse exception leaves code null, which
			// falls into the failure branch.
			if ("100".equals(code)) {
				Toast.makeText(BindSinaWeiboActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("isBind", true);
				setResult(RESULT_OK, intent);
			} else {
				// No result is set on this path, so the caller receives RESULT_CANCELED.
				Toast.makeText(BindSinaWeiboActivity.this, "绑定失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
}
