/*
 * Exercises HttpClientImpl from the caller's side: HTTPS certificate and host-name checks, POSTs
 * that follow a 307 redirect on a local HttpServer, and ProgressEntity refusing to write once
 * stopped. Requests complete asynchronously. Each test therefore hands the client a Sink, and
 * await idles the Robolectric main looper until the sink holds a body string or an error.
 */
package com.siemens.imc.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;

/** HttpClientImpl and its request task as the app's callers use them. */
@RunWith(SiaraTestRunner.class)
public class HttpClientImplTest {

	@Test
	public void httpsChecksTheCertificateAgainstTheHostName() throws Exception {
		StandIn.start();
		HttpClientImpl client = new HttpClientImpl();
		// The request to the first host gets past TLS and fails only on its HTTP status, while the
		// second must fail in the TLS layer itself.
		assertTrue(get(client, "https://portal.example/none") instanceof HttpResponseException);
		assertTrue(get(client, "https://map-host.example/none") instanceof SSLException);
	}

	@Test
	public void redirectedPostsGiveTheFinalBodyAndFreeTheirConnections() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The handler reads the request body fully. It answers /start with 307 and a Location
		// pointing at /final, and any other path with 200 and the body final.
		server.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			boolean first = ex.getRequestURI().getPath().equals("/start");
			byte[] body = (first ? "moved" : "final").getBytes(StandardCharsets.UTF_8);
			if (first) {
				ex.getResponseHeaders().set("Location", base + "/final");
			}
			ex.sendResponseHeaders(first ? 307 : 200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			HttpClientImpl client = new HttpClientImpl();
			// One more than the client's 20 pooled connections.
			for (int i = 0; i < 21; i++) {
				Sink sink = new Sink();
				// If a redirected exchange kept its connection, the pool would be exhausted before
				// the 21st post and await would time out with a null result.
				client.postRequest(base + "/start", null, new StringEntity("x"), sink);
				assertEquals("final", await(sink));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void uploadStoppedBeforeWritingFailsWithoutWriting() throws Exception {
		ProgressEntity entity = new ProgressEntity(new StringEntity("x"), delta -> { });
		// stop() returns true because nothing has been written yet; writeTo must then throw before
		// touching the stream, which the zero size confirms.
		assertTrue(entity.stop());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertThrows(IOException.class, () -> entity.writeTo(out));
		assertEquals(0, out.size());
	}

	private static Object get(HttpClientImpl client, String url) throws InterruptedException {
		Sink sink = new Sink();
		client.execute(url, null, sink);
		return await(sink);
	}

	/** Runs the main looper until the sink got its result (at most 10 s); the body text or the error. */
	private static Object await(Sink sink) throws InterruptedException {
		// Idles and sleeps 10 ms per round until a result arrives or 10000 ms pass; on timeout it
		// returns null, which fails the caller's assertions.
		for (long end = System.currentTimeMillis() + 10000; sink.result == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return sink.result;
	}

	/**
	 * Keeps only the last callback: the body decoded as UTF-8 on success, or the Throwable on
	 * failure.
	 */
	private static class Sink extends ByteArraySink {
		Object result;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			result = new String(response, StandardCharsets.UTF_8);
		}

		@Override
		public void onFailure(Throwable error, byte[] response) {
			result = error;
		}
	}
}
