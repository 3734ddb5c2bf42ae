/*
 * Tests RestClient.doPostEccezione against a real HTTP server that listens on a free loopback port
 * and is started fresh for each test. serve starts the server with a fixed reply and stores the
 * URL-decoded request body in form, so a test must call it before posting, and tearDown stops the
 * server afterwards. One test checks that the JSON reply is mapped onto RispostaServer and that
 * the posted form holds both the given field and an os=android field; the other checks that a
 * reply which is not JSON gives code -2.
 */
package it.qualador.wdg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import it.qualador.fivecolors.library.RispostaServer;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	private HttpServer server;
	private String form;

	private String serve(final String reply) throws Exception {
		// Port 0 lets the OS pick any free port, and the returned URL reads the chosen port back
		// from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/utenti", exchange -> {
			form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/utenti";
	}

	@After
	public void tearDown() {
		// Stopping with delay 0 needs serve to have run in the test; otherwise server is null
		// here.
		server.stop(0);
	}

	@Test
	public void postsTheFormAndParsesTheReply() throws Exception {
		String url = serve("{\"codice\":104,\"messaggio\":\"ok\",\"extraData\":\"{\\\"nick\\\":\\\"anna\\\"}\"}");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "3"));
		RispostaServer risposta = RestClient.doPostEccezione(url, params, RispostaServer.class);
		assertEquals(104, risposta.getCodice());
		assertEquals("ok", risposta.getMessaggio());
		// extraData is a JSON string nested inside the reply, so the test expects its inner text
		// unparsed.
		assertEquals("{\"nick\":\"anna\"}", risposta.getExtraData());
		assertTrue(form, form.contains("act=3") && form.contains("os=android"));
	}

	@Test
	public void aReplyThatIsNotJsonGivesCodeMinusTwo() throws Exception {
		String url = serve("<html>not json</html>");
		RispostaServer risposta = RestClient.doPostEccezione(url, new ArrayList<NameValuePair>(), RispostaServer.class);
		assertEquals(-2, risposta.getCodice());
	}
}
