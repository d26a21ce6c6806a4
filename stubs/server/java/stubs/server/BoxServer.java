/*
 * Stand-in for a WiHiFi box (a device, not part of the app): the box's HTTP API that the app calls while the
 * phone is on the box's own access point. POST /api/network (op=start&interface=wireless&conntype=dhcp&ssid=
 * &pw=&enc=, a form body) makes the box join that home network and answers {"ret":0}, or {"ret":1} when it
 * can't act on the request; GET /api/linkinfo?interface=wireless lists the wireless interface, "ON" once the box
 * has joined. The box reaches only the home networks named by stub.box.aps (a comma list; unset: any).
 * It listens where the app's hifi.box.host setting (host:port) points.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BoxServer {
	private static boolean sStarted;
	private static String sJoined; // the home network the box is on, or null

	/** Starts the box once per JVM when hifi.box.host names it; a port already bound counts as running. */
	public static synchronized void ensureStarted() {
		String at = System.getProperty("hifi.box.host");
		if (sStarted || at == null) {
			return;
		}
		try {
			int colon = at.lastIndexOf(':');
			HttpServer server = HttpServer.create(new InetSocketAddress(at.substring(0, colon), Integer.parseInt(at.substring(colon + 1))), 0);
			server.createContext("/api/", BoxServer::handle);
			Thread starter = new Thread(server::start); // a daemon starter makes the dispatcher a daemon too
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (BindException e) {
			// another copy already serves this address
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		sStarted = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String body;
		String path = ex.getRequestURI().getPath();
		if (path.equals("/api/network") && ex.getRequestMethod().equals("POST")) {
			body = "{\"ret\":" + (network(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) ? 0 : 1) + "}";
		} else if (path.equals("/api/linkinfo")) {
			body = "[{\"iface\":\"wireless\",\"status\":\"" + (joined() != null ? "ON" : "OFF") + "\"}]";
		} else {
			body = "{\"ret\":404}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The body as the app sends it: key=value pairs joined by &, the values URL-encoded. */
	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	/** Starts joining the network the form names; false when the request can't be acted on. */
	private static synchronized boolean network(Map<String, String> f) {
		String ssid = f.get("ssid");
		String enc = f.get("enc");
		if (!"start".equals(f.get("op")) || !"wireless".equals(f.get("interface")) || ssid == null || enc == null
				|| (!enc.equals("open") && f.get("pw") == null)) {
			return false;
		}
		String aps = System.getProperty("stub.box.aps");
		sJoined = aps == null || Arrays.asList(aps.split(",")).contains(ssid) ? ssid : null;
		return true;
	}

	private static synchronized String joined() {
		return sJoined;
	}
}
