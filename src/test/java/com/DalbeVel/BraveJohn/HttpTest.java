/*
 * Runs the game's HTTP helpers against a local server and checks the callbacks logged by the
 * native side. Each request is expected to end with nativeOnEndHttpRequest. A success gives
 * nativeOnReceivedHttpRequest with the body and its length before that; a failure gives
 * nativeOnFailedToReceiveHttpRequest followed by an empty received call. The server records each
 * request as method, path and body, so the POST forms can be checked.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class HttpTest {
	private static final byte[] FILE = {1, 2, 3, 0, (byte) 255};
	/**
	 * Written on the server's threads and read on the test thread, hence a list that is safe
	 * across threads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private String url;
	private EngineLog log;

	@Before
	public void startGameAndServer() throws Exception {
		EngineLog started = new EngineLog();
		Robolectric.buildActivity(MainActivity.class).setup();
		started.await("nativeResume");

		// replies with two lines of text; /gzip gzipped, /file.bin with FILE, /missing as not
		// found, and /cut with less than it announces
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(exchange.getRequestMethod() + " " + path + " "
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The reply ends with the path, so a log line shows which request it answered.
			byte[] reply = ("line one\nline two " + path).getBytes(StandardCharsets.UTF_8);
			if (path.equals("/gzip")) {
				ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
				try (OutputStream out = new GZIPOutputStream(gzipped)) {
					out.write(reply);
				}
				reply = gzipped.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			} else if (path.equals("/file.bin")) {
				reply = FILE;
			}
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200,
				path.equals("/cut") ? reply.length + 100 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		log = new EngineLog();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getReachesTheEngineWithTheBodyAndItsLengthThenTheEnd() throws Exception {
		MainActivity.HttpGET(1, url + "/text");

		log.await("nativeOnEndHttpRequest 1");
		// 22 is "line one" (8) plus "line two /text" (14): the line break is expected to be
		// dropped from the body.
		assertEquals(Arrays.asList("nativeOnReceivedHttpRequest 1 22 line oneline two /text",
			"nativeOnEndHttpRequest 1"), log.lines());
	}

	@Test
	public void gzipRepliesArriveUnwrappedAndAnEmptyUrlFails() throws Exception {
		MainActivity.HttpGET(2, url + "/gzip");
		log.await("nativeOnEndHttpRequest 2");
		// An empty URL fails, yet an empty received call of length 0 still comes before the end.
		MainActivity.HttpGET(3, "");
		log.await("nativeOnEndHttpRequest 3");

		assertEquals(Arrays.asList("nativeOnReceivedHttpRequest 2 22 line oneline two /gzip",
			"nativeOnEndHttpRequest 2", "nativeOnFailedToReceiveHttpRequest 3",
			"nativeOnReceivedHttpRequest 3 0 ", "nativeOnEndHttpRequest 3"), log.lines());
	}

	@Test
	public void postSendsTheFormPairsThatHaveAKeyAndAValue() throws Exception {
		// name= has no value, so that pair is expected to be left out and the server to see
		// id=7&x=1.
		MainActivity.HttpPOST(4, url + "/form", "id=7&name=&x=1");

		log.await("nativeOnEndHttpRequest 4");
		assertEquals(Arrays.asList("POST /form id=7&x=1"), requests);
		assertEquals("nativeOnReceivedHttpRequest 4 22 line oneline two /form", log.lines().get(0));
	}

	@Test
	public void downloadLandsUnderItsOwnNameInTheCacheFolder() throws Exception {
		MainActivity.HttpDownload(5, url + "/file.bin", "saved.bin");

		log.await("nativeOnEndHttpRequest 5");
		assertArrayEquals(FILE, Files.readAllBytes(new File(MainActivity.a, "saved.bin").toPath()));
		assertFalse(new File(MainActivity.a, "temp_saved.bin").exists());
	}

	@Test
	public void missingPagesCutDownloadsAndUnreachableServersAreReportedAsFailures()
			throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port where, almost surely,
		// nothing listens, so the POST cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		MainActivity.HttpGET(6, url + "/missing");
		log.await("nativeOnEndHttpRequest 6");
		MainActivity.HttpPOST(7, "http://127.0.0.1:" + closedPort + "/form", "id=7");
		log.await("nativeOnEndHttpRequest 7");
		MainActivity.HttpDownload(8, url + "/missing", "missing.bin");
		log.await("nativeOnEndHttpRequest 8");
		MainActivity.HttpDownload(9, url + "/cut", "cut.bin");
		log.await("nativeOnEndHttpRequest 9");

		for (int id = 6; id <= 9; id++) {
			assertEquals(Arrays.asList("nativeOnFailedToReceiveHttpRequest " + id,
				"nativeOnReceivedHttpRequest " + id + " 0 ", "nativeOnEndHttpRequest " + id),
				log.lines().subList(3 * (id - 6), 3 * (id - 5)));
		}
		// Neither a 404 nor a short body may leave a file under the download name.
		assertFalse(new File(MainActivity.a, "missing.bin").exists());
		assertFalse(new File(MainActivity.a, "cut.bin").exists());
	}

	@Test
	public void postLitePostsItsForm() throws Exception {
		MainActivity.HttpPOSTLite(url + "/lite", "score=10&name=john");

		// Nothing reaches the native side for this request, so the test waits on the server's
		// record instead.
		EngineLog.waitUntil(() -> !requests.isEmpty());
		assertEquals(Arrays.asList("POST /lite score=10&name=john"), requests);
	}
}
