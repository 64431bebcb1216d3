// Stand-in for the online translation and speech services that TranslateTask and AudioPlayTask call
// (translate_a, v2transapi, ttranslatev3, translate_tts, gettts), for this machine only. It translates
// with the small glossary beside it (stubs/services/glossary.txt, read from the working directory).
package stub.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicesStandIn {

	static final String GTK = "320305.131321201";
	static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9']+|\\S");
	/** Path names switched off; such a path answers 503. */
	public final Set<String> off = ConcurrentHashMap.newKeySet();
	private final Map<String, String[]> glossary = new LinkedHashMap<>();
	private final HttpServer server;

	private ServicesStandIn(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/services/glossary.txt"))) {
			String[] e = line.split("\\|");
			if (!line.startsWith("#") && e.length == 3) glossary.put(e[0].toLowerCase(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ServicesStandIn start(int port) throws IOException {
		return new ServicesStandIn(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("services stand-in at " + start(args.length > 0 ? URI.create(args[0]).getPort() : 8790).baseUrl());
	}

	// Same arithmetic as src/main/assets/A.js and C.js: h = h * 31 + char, in 32 bits.
	static int hash(int h, String text) {
		for (int i = 0; i < text.length(); i++) h = h * 31 + text.charAt(i);
		return h;
	}

	static String tk(String text) { // A.js
		return Integer.toUnsignedString(hash(0, text));
	}

	static String sign(String text, String gtk) { // C.js
		String[] g = gtk.split("\\.");
		int h = hash(Integer.parseInt(g[0]), text) ^ Integer.parseInt(g[1]);
		return (h >>> 16) + "." + (h & 0xffff);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String name = uri.getPath().replaceAll("^/([^/]*).*", "$1");
		Map<String, String> p = new HashMap<>();
		if (uri.getRawQuery() != null) for (String kv : uri.getRawQuery().split("&")) {
			String[] a = kv.split("=", 2);
			p.put(a[0], a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
		}
		String q = p.getOrDefault("q", ""), json = null;
		byte[] audio = null;
		int code = 403;
		if (off.contains(name)) code = 503;
		else if (!p.containsKey("tk") || p.get("tk").equals(tk(q))) switch (name) {
			case "translate_a":
				json = "[[[" + str(translate(q, p.get("tl"), "zh-CN", "zh-TW")) + "," + str(q) + ",null,null,1],[null,null,null,"
						+ str(q) + "]],null," + str(p.get("sl")) + "]";
				break;
			case "v2transapi":
				String query = p.getOrDefault("query", "");
				if (!sign(query, GTK).equals(p.get("sign"))) break;
				StringJoiner data = new StringJoiner(",");
				for (String l : query.split("\n")) {
					data.add("{\"src\":" + str(l) + ",\"dst\":" + str(translate(l, p.get("to"), "zh", "cht")) + "}");
				}
				json = "{\"trans_result\":{\"data\":[" + data + "]}}";
				break;
			case "ttranslatev3":
				if (!p.getOrDefault("fromLang", "").matches("auto-detect|[a-z]{2}")) break;
				json = "[{\"translations\":[{\"text\":" + str(translate(p.get("text"), p.get("to"), "zh-Hans", "zh-Hant")) + "}]}]";
				break;
			case "translate_tts":
				audio = wav(q.length());
				break;
			case "gettts":
				audio = wav(p.get("text").length());
				break;
			default:
				code = 404;
		}
		byte[] body = json != null ? json.getBytes(StandardCharsets.UTF_8) : audio;
		ex.getResponseHeaders().set("Content-Type", json != null ? "application/json; charset=utf-8" : "audio/wav");
		ex.sendResponseHeaders(body != null ? 200 : code, body != null ? body.length : -1);
		if (body != null) ex.getResponseBody().write(body);
		ex.close();
	}

	/** Into Chinese (target simp or trad) or English ("en"), line by line; other targets keep the text. */
	String translate(String text, String to, String simp, String trad) {
		int col = to.equals(simp) ? 1 : to.equals(trad) ? 2 : to.equals("en") ? 0 : -1;
		if (col < 0) return text;
		StringJoiner lines = new StringJoiner("\n");
		for (String line : text.split("\n", -1)) lines.add(col == 0 ? toEnglish(line) : toChinese(line, col));
		return lines.toString();
	}

	/** Longest glossary phrase first, else the word as it is. */
	String toChinese(String line, int col) {
		List<String> w = new ArrayList<>();
		for (Matcher m = TOKEN.matcher(line); m.find(); ) w.add(m.group());
		StringBuilder sb = new StringBuilder();
		for (int i = 0, n; i < w.size(); i += n) {
			String piece = w.get(i);
			n = 1;
			for (int j = w.size(); j > i; j--) {
				String[] e = glossary.get(String.join(" ", w.subList(i, j)).toLowerCase());
				if (e != null) {
					piece = e[col];
					n = j - i;
					break;
				}
			}
			add(sb, piece);
		}
		return sb.toString();
	}

	/** Longest Chinese of either script first, else the word or character as it is. */
	String toEnglish(String line) {
		StringBuilder sb = new StringBuilder();
		Matcher m = TOKEN.matcher(line);
		for (int i = 0; i < line.length(); ) {
			if (Character.isWhitespace(line.charAt(i))) {
				i++;
				continue;
			}
			String piece = null;
			int len = 0;
			for (String[] e : glossary.values()) for (int c = 1; c < 3; c++) {
				if (e[c].length() > len && line.startsWith(e[c], i)) {
					piece = e[0];
					len = e[c].length();
				}
			}
			if (piece == null) {
				m.find(i);
				piece = m.group();
				len = piece.length();
			}
			add(sb, piece);
			i += len;
		}
		return sb.toString();
	}

	/** Appends a piece, with a space between two Latin words. */
	static void add(StringBuilder sb, String piece) {
		if (sb.length() > 0 && latin(sb.charAt(sb.length() - 1)) && latin(piece.charAt(0))) sb.append(' ');
		sb.append(piece);
	}

	static boolean latin(char c) {
		return c < 128 && Character.isLetterOrDigit(c);
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) sb.append(c < 32 || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	/** PCM 8 kHz mono 16-bit WAV, a 440 Hz tone of 0.1 s per character. */
	static byte[] wav(int chars) {
		int n = 800 * chars;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		return b.array();
	}
}
