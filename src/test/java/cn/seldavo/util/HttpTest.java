/*
 * Exercises ServerHelper's HTTP helpers: a GET against a throwaway local server and against a
 * closed port, URI decoding, the connection-close rule, response building on Netty's
 * EmbeddedChannel, and multipart form parsing that saves an upload to disk. Each test builds its
 * own server, channel or folder. The one thing they share is the static
 * DiskFileUpload.baseDirectory, which the upload test changes.
 */
package cn.seldavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.DiskFileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpTest {
	/**
	 * Gives the upload test a fresh directory, which is deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void httpGetJoinsLinesOrGivesEmpty() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "one\ntwo\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The body "one\ntwo\n" is expected as "onetwo", so the lines are joined with no
			// separator.
			assertEquals("onetwo", ServerHelper.httpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
		int port;
		// Opens and closes a socket only to get a port that has no listener after the try block.
		// The next GET then fails to connect and must give "".
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		assertEquals("", ServerHelper.httpGet("http://127.0.0.1:" + port + "/"));
	}

	@Test
	public void uriDecodesAndConnectionCloseIsSeen() {
		// The three percent-escaped bytes must decode as one UTF-8 character, not as three
		// separate chars.
		assertEquals("a b\u4e2d", ServerHelper.decodeUri("a%20b%E4%B8%AD"));
		HttpRequest req = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/");
		// HTTP/1.1 keeps the connection unless the header says "close". HTTP/1.0 closes unless the
		// header says "keep-alive".
		assertFalse(ServerHelper.isClose(req));
		req.headers().set("Connection", "close");
		assertTrue(ServerHelper.isClose(req));
		HttpRequest old = new DefaultHttpRequest(HttpVersion.HTTP_1_0, HttpMethod.GET, "/");
		assertTrue(ServerHelper.isClose(old));
		old.headers().set("Connection", "keep-alive");
		assertFalse(ServerHelper.isClose(old));
	}

	@Test
	public void responseIsUtf8TextAndClosesWhenAsked() {
		EmbeddedChannel ch = new EmbeddedChannel();
		ServerHelper.writeResponse(ch, HttpResponseStatus.OK, "\u4e2d", false);
		FullHttpResponse res = ch.readOutbound();
		assertEquals(HttpResponseStatus.OK, res.status());
		assertEquals("text/plain; charset=UTF-8", res.headers().get("Content-Type"));
		// Content-Length is the UTF-8 byte count, 3 for the one character, not the char count of
		// 1.
		assertEquals("3", res.headers().get("Content-Length"));
		assertEquals("\u4e2d", res.content().toString(CharsetUtil.UTF_8));
		assertTrue(ch.isOpen());

		ServerHelper.writeResponse(ch, HttpResponseStatus.NOT_FOUND, "x", true);
		res = ch.readOutbound();
		// When closing, no Content-Length is set and the channel is closed after the write.
		assertEquals(null, res.headers().get("Content-Length"));
		assertFalse(ch.isOpen());
	}

	@Test
	public void postFieldsGoToMapAndUploadIsSaved() throws Exception {
		File dir = tmp.getRoot();
		// baseDirectory is static, so this points every disk upload in the JVM at the temp folder.
		// The saved file is expected under the fixed name "test", not the client's "a.txt".
		DiskFileUpload.baseDirectory = dir.getPath();
		String body = "--XX\r\nContent-Disposition: form-data; name=\"nick\"\r\n\r\nbob\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--XX--\r\n";
		// The body uses boundary XX, which matches the Content-Type set on the next line. Each
		// part ends with CRLF, and the last delimiter ends with "--".
		FullHttpRequest req = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/", Unpooled.copiedBuffer(body, CharsetUtil.UTF_8));
		req.headers().set("Content-Type", "multipart/form-data; boundary=XX");
		Map<String, String> params = new HashMap<String, String>();
		// Passing true to DefaultHttpDataFactory keeps every part on disk.
		ServerHelper.extactPostParams(new HttpPostRequestDecoder(new DefaultHttpDataFactory(true), req), params);
		assertEquals("bob", params.get("nick"));
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "test").toPath())));
	}
}
