package com.ixtalor.countrypd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

	@Test
	public void failureIsDeliveredOnTheMainThread() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				new DoHttpRequest(1, "http://nohost.invalid/", new ArrayList<BasicNameValuePair>(),
						new DoHttpRequest.CallbackListener() {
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
		assertNull(result);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("fail", result);
		assertSame(Looper.getMainLooper(), callbackLooper);
	}

	@Test
	public void postsUtf8FormAndReturnsErrorBodies() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					byte[] body = new byte[1024];
					int len = Math.max(in.read(body), 0);
					exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/err") ? 400 : 200, len);
					OutputStream out = exchange.getResponseBody();
					out.write(body, 0, len);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", "中 文"));
			params.add(new BasicNameValuePair("id", "1"));
			assertEquals("name=%E4%B8%AD+%E6%96%87&id=1", SynDoHttpRequest.doPost(base + "/ok", params));
			assertEquals("name=%E4%B8%AD+%E6%96%87&id=1", SynDoHttpRequest.doPost(base + "/err", params));
		} finally {
			server.stop(0);
		}
	}
}
