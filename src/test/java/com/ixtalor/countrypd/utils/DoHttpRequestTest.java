/*
 * Runs DoHttpRequest against an unreachable host and against StandInServer, and checks that the
 * answer arrives through the callback on the main looper and parses with ParseXMLTools. request()
 * runs the request synchronously on a worker thread, joins it, and only then idles the main looper
 * so that the posted callback is delivered.
 */
package com.ixtalor.countrypd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoHttpRequestTest {

	private String result;
	private Looper callbackLooper;

	/**
	 * form holds alternating names and values: ("cls", "Customer", "method", "login") becomes two
	 * pairs. An odd count throws ArrayIndexOutOfBoundsException inside the worker.
	 */
	private String request(final String url, final String... form) throws Exception {
		result = null;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				for (int i = 0; i < form.length; i += 2) {
					params.add(new BasicNameValuePair(form[i], form[i + 1]));
				}
				new DoHttpRequest(1, url, params, new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String res) {
						result = res;
						callbackLooper = Looper.myLooper();
					}
				}).run();
			}
		});
		worker.start();
		worker.join();
		// A null result after the join shows the callback was not called on the worker thread but
		// posted for later.
		assertNull(result);
		shadowOf(Looper.getMainLooper()).idle();
		// The looper recorded in the callback must be the main one.
		assertSame(Looper.getMainLooper(), callbackLooper);
		return result;
	}

	@Test
	public void failureIsTheLiteralFail() throws Exception {
		String answer = request("http://nohost.invalid/");
		// assertSame compares references, so the answer must be the interned literal "fail" and
		// not merely an equal string; parsing that answer must give null.
		assertSame("fail", answer);
		assertNull(ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), AudioBean.class, answer));
	}

	@Test
	public void standInAnswersParseIntoBeans() throws Exception {
		StandInServer.ensureStarted();
		String url = "http://api.radio.example/ajax/DealRequest.do";
		XMLHeaderBean header = new XMLHeaderBean();
		List<?> last = ParseXMLTools.TNTResolveXML(header, AudioBean.class, request(url,
				"cls", "Audio_getColumnAudioList42", "columnID", "1", "page", "3", "sort", "play_time"));
		assertEquals("100", header.getCode());
		AudioBean first = (AudioBean) last.get(0);
		// The first record of page 3 carries end "false" and the last record carries "true", so
		// the end marker comes after the data rows.
		assertEquals("false", first.getEnd());
		assertEquals("1", first.getColumnID());
		assertEquals("true", ((AudioBean) last.get(last.size() - 1)).getEnd());

		String wrong = request("https://mbp.service.example/ajax/DealRequest.do",
				"cls", "Customer", "method", "login", "customer", "13800138000", "password", "nope");
		// A wrong password must come back with code 201 in the map that getResultCode builds.
		assertEquals("201", ParseXMLTools.getResultCode(wrong).get("code"));
	}
}
