/*
 * Tests the Sina Weibo binding screen against StandInServer. open() starts BindSinaWeiboActivity
 * with an authorize URL built through Weibo, WeiboParameters and Utility, and checks that the
 * activity's WebView loaded exactly that URL. The tests then feed redirect URLs to the
 * WebViewClient the activity installed. backend() posts straight to the server to inspect or undo
 * the binding, and the success test unbinds customer 1002 in finally so the second test starts
 * with that customer unbound.
 */
package com.ixtalor.countrypd.weibo;

import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.SynDoHttpRequest;
import com.ixtalor.standin.StandInServer;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindSinaWeiboActivityTest {

	/**
	 * Sent as redirect_uri; the URLs passed to the client below start with it, followed by either
	 * a code or an error.
	 */
	private static final String REDIRECT = "http://s.radio.example/sdxcpd/liveAudio.jsp";

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
	}

	/** Opened as MywsActivity opens it, for customer 1002 (not bound). */
	private BindSinaWeiboActivity open() {
		WeiboParameters parameters = new WeiboParameters();
		parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
		parameters.add("redirect_uri", REDIRECT);
		parameters.add("display", "mobile");
		parameters.add("forcelogin", "true");
		String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
		// The activity reads customerId and url from the intent extras.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).putExtra("customerId", "1002").putExtra("url", url);
		BindSinaWeiboActivity bind = Robolectric.buildActivity(BindSinaWeiboActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) bind.findViewById(R.id.sina_bind_webview)).getLastLoadedUrl());
		return bind;
	}

	private static WebViewClient client(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.sina_bind_webview)).getWebViewClient();
	}

	/**
	 * fields holds alternating names and values. The POST is synchronous, and the response body is
	 * returned as is.
	 */
	private static String backend(String... fields) throws Exception {
		List<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			post.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return SynDoHttpRequest.doPost("http://api.example/ajax/DealRequest.do", post);
	}

	@Test
	public void redirectWithCodeBindsTheAccountAndReportsIt() throws Exception {
		final BindSinaWeiboActivity bind = open();
		WebView web = (WebView) bind.findViewById(R.id.sina_bind_webview);
		try {
			// An authorize page is not overridden, so the WebView loads it, while the redirect
			// carrying a code is taken over by the activity.
			assertFalse(client(bind).shouldOverrideUrlLoading(web, "https://api.weibo.com/oauth2/authorize?client_id=x"));
			assertTrue(client(bind).shouldOverrideUrlLoading(web, REDIRECT + "?code=standin-code-1002"));
			// Polls for up to 5000 ms because the activity finishes only after the binding
			// completes asynchronously.
			waitFor(5000, () -> bind.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
			assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("isBind", false));
			Customer customer = ApplicationHelper.getApplicationHelper().getCustomer();
			// The uid stored on the customer must be the one the server associates with
			// "standin-code-1002".
			assertEquals("1900000002", customer.getUid());
			String bound = backend("cls", "Weibo", "method", "queryBindInfor", "customerID", "1002", "weiboType", "sina");
			// The server's binding record must hold the same access token the app stored; the
			// response becomes the failure message.
			assertTrue(bound, bound.contains("<accessToken>" + customer.getAccessToken() + "</accessToken>"));
		} finally {
			// Runs even when an assertion fails, so customer 1002 stays unbound for other tests.
			backend("cls", "Weibo", "method", "unbindAccount", "customerID", "1002", "weiboType", "sina", "weiboKey", "sdxcpd");
		}
	}

	@Test
	public void refusedOrBadCodesEndWithoutBinding() throws Exception {
		BindSinaWeiboActivity cancelled = open();
		// An error redirect seen at page start finishes the activity at once with RESULT_CANCELED;
		// no waiting is needed.
		client(cancelled).onPageStarted((WebView) cancelled.findViewById(R.id.sina_bind_webview), REDIRECT + "?error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_code=21330", null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		final BindSinaWeiboActivity wrong = open();
		// A null WebView is passed, so handling a code must not depend on the view.
		client(wrong).shouldOverrideUrlLoading(null, REDIRECT + "?code=no-such-code");
		waitFor(5000, () -> wrong.isFinishing());
		// The expected toast text means "Sina Weibo authorization failed".
		assertEquals("新浪微博授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
		// The stored customer must still have no access token after the failed exchange.
		assertEquals(null, ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken());
	}
}
