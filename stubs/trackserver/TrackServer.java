// Stand-in for the online track API the app's search client calls (api.soundcloud.com), which can't be had here.
package trackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Answers GET /tracks?q=...&client_id=... with a JSON array of the audio files of one folder whose
 * names contain q (ignoring case), streams each at /stream/<id>, and serves an image of the same
 * base name at /artwork/<id>. The user of every track is the folder's name. Only the JDK is used,
 * so it runs as a single source file: java stubs/trackserver/TrackServer.java PORT FOLDER
 */
public class TrackServer {

	private static final String[] AUDIO = { "mp3", "ogg", "wav", "m4a", "aac", "flac", "aif", "aiff", "au" };
	private static final String[] IMAGES = { "jpg", "jpeg", "png" };

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Track server for " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Port 0 takes a free port; the returned server's address tells which. */
	public static HttpServer start(int port, final File folder) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/tracks", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String q = "";
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&"))
					if (pair.startsWith("q="))
						q = URLDecoder.decode(pair.substring(2), "UTF-8").toLowerCase(Locale.ROOT);
				String base = "http://127.0.0.1:" + server.getAddress().getPort();
				StringBuilder json = new StringBuilder("[");
				for (File file : files(folder)) {
					String title = baseName(file);
					if (!extension(file, AUDIO) || !title.toLowerCase(Locale.ROOT).contains(q))
						continue;
					long id = id(file);
					File art = image(file);
					if (json.length() > 1)
						json.append(',');
					json.append("{\"id\":").append(id)
							.append(",\"title\":").append(quote(title))
							.append(",\"duration\":").append(duration(file))
							.append(",\"stream_url\":").append(quote(base + "/stream/" + id))
							.append(",\"artwork_url\":").append(art == null ? "null" : quote(base + "/artwork/" + id))
							.append(",\"user\":{\"username\":").append(quote(folder.getName())).append("}}");
				}
				byte[] body = json.append(']').toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.createContext("/stream/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, find(folder, exchange, "/stream/", false));
			}
		});
		server.createContext("/artwork/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, find(folder, exchange, "/artwork/", true));
			}
		});
		// A thread each, so that a search is answered while a stream is still being read.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static File[] files(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** A stable id from the file name, so saved favourites keep their stream url. */
	private static long id(File file) {
		return file.getName().hashCode() & 0xffffffffL;
	}

	/** The audio file with the id that ends the path, or its image; null when there is none. */
	private static File find(File folder, HttpExchange exchange, String prefix, boolean artwork) {
		String path = exchange.getRequestURI().getPath();
		for (File file : files(folder))
			if (extension(file, AUDIO) && (prefix + id(file)).equals(path))
				return artwork ? image(file) : file;
		return null;
	}

	private static void send(HttpExchange exchange, File file) throws IOException {
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			exchange.close();
		}
	}

	/** In ms, for the formats the JDK reads (WAV, AIFF, AU); 0 for the others. */
	private static long duration(File file) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			// A length the header leaves open (-1) counts as unknown.
			return Math.max(0, (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
		} catch (Exception e) {
			return 0;
		}
	}

	private static File image(File audio) {
		for (String ext : IMAGES) {
			File art = new File(audio.getParentFile(), baseName(audio) + "." + ext);
			if (art.isFile())
				return art;
		}
		return null;
	}

	private static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	private static boolean extension(File file, String[] extensions) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions)
			if (name.endsWith("." + ext))
				return true;
		return false;
	}

	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}
}
