// Stand-in for the game's pack server: lists the packs of a folder, serves their icons and sends
// each pack as a zip archive, resuming at a Range offset. Plain JDK, loopback only.
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer {

	private static final Pattern TOKEN = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-.*");

	private final int port;
	private final File folder;
	private final Map<String, byte[]> archives = new TreeMap<String, byte[]>();
	private HttpServer server;

	public PackServer(int port, File folder) {
		this.port = port;
		this.folder = folder;
	}

	public void start() throws IOException {
		File[] dirs = folder.listFiles(File::isDirectory);
		if (dirs == null) {
			throw new IOException("not a folder: " + folder);
		}
		for (File dir : dirs) {
			archives.put(dir.getName(), zip(dir));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/packs_info", this::packsInfo);
		server.createContext("/icons/", this::icon);
		server.createContext("/get_packs", this::getPacks);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void packsInfo(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "localhost:" + getPort();
		}
		StringBuilder sb = new StringBuilder("{\"packs\":[");
		boolean first = true;
		for (Map.Entry<String, byte[]> pack : archives.entrySet()) {
			String id = pack.getKey();
			String name = id;
			String desc = "";
			File txt = new File(folder, id + ".txt");
			if (txt.isFile()) {
				List<String> lines = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
				if (lines.size() > 0) {
					name = lines.get(0).trim();
				}
				if (lines.size() > 1) {
					desc = lines.get(1).trim();
				}
			}
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append("{\"id\":").append(json(id))
					.append(",\"iconUrl\":").append(json("http://" + host + "/icons/" + id + ".jpg"))
					.append(",\"size\":").append(json(String.valueOf(pack.getValue().length)))
					.append(",\"name\":").append(json(name))
					.append(",\"desc\":").append(json(desc)).append('}');
		}
		sb.append("]}");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void icon(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		String name = ex.getRequestURI().getPath().substring("/icons/".length());
		File file = new File(folder, name);
		if (!name.endsWith(".jpg") || name.contains("/") || name.contains("\\")
				|| !archives.containsKey(name.substring(0, name.length() - 4)) || !file.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		send(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private void getPacks(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		String id = null;
		if (body.startsWith("{")) {
			Matcher m = TOKEN.matcher(body);
			if (m.find()) {
				id = m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
			}
		} else {
			for (String field : body.split("&")) {
				if (field.startsWith("productId=")) {
					id = decode(field.substring("productId=".length()));
				}
			}
		}
		byte[] archive = id == null ? null : archives.get(id.trim());
		if (archive == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches()) {
				try {
					start = Long.parseLong(m.group(1));
				} catch (NumberFormatException e) {
					start = 0;
				}
			}
		}
		int from = (int) Math.min(start, archive.length);
		byte[] part = Arrays.copyOfRange(archive, from, archive.length);
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		if (start > 0) {
			ex.getResponseHeaders().set("Content-Range", part.length > 0
					? "bytes " + from + "-" + (archive.length - 1) + "/" + archive.length
					: "bytes */" + archive.length);
			send(ex, 206, part);
		} else {
			send(ex, 200, part);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		try {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addChildren(zip, dir, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void addChildren(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				String name = prefix + child.getName() + "/";
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(child.lastModified());
				zip.putNextEntry(entry);
				zip.closeEntry();
				addChildren(zip, child, name);
			} else if (child.isFile()) {
				ZipEntry entry = new ZipEntry(prefix + child.getName());
				entry.setTime(child.lastModified());
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(child.toPath()));
				zip.closeEntry();
			}
		}
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: PackServer <port> <folder>");
			System.exit(2);
		}
		PackServer packServer = new PackServer(Integer.parseInt(args[0]), new File(args[1]));
		packServer.start();
		System.out.println("PackServer listening on http://localhost:" + packServer.getPort() + "/ serving " + args[1]);
	}
}
