/*
 * Stands in for the PicTalk service: the /diy/* API, /splash/list, the statistics addresses
 * (<statistics home>/user|update|page|behavior and the push statistics /v2/picasso/push), the
 * files its answers name, and the public-IP lookups (/ic.asp, /dyndns/getip, /ip), which give the
 * address the request came from. It answers from a folder that holds the catalogue and keeps the
 * state.
 *
 * Folder layout:
 *   catalogue.json     one object with the arrays
 *                        "days"      feast days (FeastDay objects as the app parses them: _id, title,
 *                                    desc, day, hot, new, pic + pic_size, ban + ban_size)
 *                        "topics"    topics (FeastDay objects with thumb + thumb_size)
 *                        "templates" templates {_id, did, thumb, origin}; did "" = the general set
 *                        "official"  official pictures {_id, did, thumb, origin}
 *                        "fonts"     fonts {_id, name, font, pic}
 *                        "splash"    splash entries {download, start, end, version}
 *                      The fields pic, ban, thumb, origin, font and download name files in this
 *                      folder (relative names); answers carry them as <base>/files/<name>.
 *   uploads/<id>.jpg   uploaded pictures, with their record in uploads/<id>.json
 *                      {_id, did, tid, case, public, created, origin, thumb}; a picture that
 *                      decodes gets a thumbnail at most 240 px on a side, uploads/<id>_thumb.jpg
 *   stats.log          one line per statistics post: <path> TAB <the decoded key JSON>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final String[] FILE_FIELDS = { "pic", "ban", "thumb", "origin", "font", "download" };
	private static final Pattern PART_NAME = Pattern.compile("(?i)\\bname=\"?([^\";\r\n]*)");

	private final File folder;
	private final File uploadDir;
	private final JSONObject catalogue;
	/** Upload records, newest first. */
	private final List<JSONObject> uploads = new ArrayList<JSONObject>();
	private long lastCreated;
	private HttpServer server;
	private String base;

	public StandInServer(File folder) {
		this.folder = folder;
		this.uploadDir = new File(folder, "uploads");
		try {
			catalogue = new JSONObject(read(new File(folder, "catalogue.json")));
			File[] records = uploadDir.listFiles();
			if (records != null) {
				for (File record : records) {
					if (record.getName().endsWith(".json")) {
						addUpload(new JSONObject(read(record)));
					}
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Binds 127.0.0.1 (port 0 = a free port) and returns the base URL, e.g. http://127.0.0.1:8089. */
	public String start(int port) {
		try {
			// Only the loopback address is bound, so unlike the service it stands in for, this
			// server answers only connections made from the same machine.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: port, catalogue folder. */
	public static void main(String[] args) {
		System.out.println(new StandInServer(new File(args[1])).start(Integer.parseInt(args[0])));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			String did = query.containsKey("did") ? query.get("did") : "";
			if (path.startsWith("/files/")) {
				sendFile(ex, new File(folder, path.substring("/files/".length())));
				return;
			}
			switch (path) {
			case "/diy/day/list":
				send(ex, 200, new JSONObject().put("resp", page(catalogue.getJSONArray("days"), query))
						.put("topic", page(catalogue.getJSONArray("topics"), new HashMap<String, String>())));
				break;
			case "/diy/img/list": {
				JSONArray works = new JSONArray();
				for (JSONObject upload : uploads) {
					if (upload.getBoolean("public") && (did.isEmpty() || did.equals(upload.getString("did")))) {
						works.put(upload);
					}
				}
				JSONObject answer = new JSONObject().put("resp", page(works, query));
				if (!did.isEmpty() && skip(query) == 0) {
					Map<String, String> firstThree = new HashMap<String, String>();
					firstThree.put("limit", "3");
					answer.put("official", page(withDid(catalogue.getJSONArray("official"), did), firstThree));
				}
				send(ex, 200, answer);
				break;
			}
			case "/diy/official/list":
				send(ex, 200, new JSONObject().put("resp", page(withDid(catalogue.getJSONArray("official"), did), query)));
				break;
			case "/diy/template/list":
				send(ex, 200, new JSONObject().put("resp", page(withDid(catalogue.getJSONArray("templates"), did), query)));
				break;
			case "/diy/font/list":
				send(ex, 200, new JSONObject().put("resp", page(catalogue.getJSONArray("fonts"), query)));
				break;
			case "/splash/list":
				send(ex, 200, new JSONObject().put("resp", new JSONObject().put("status", "true")
						.put("list", page(catalogue.getJSONArray("splash"), query))));
				break;
			case "/diy/img/upload":
				upload(ex);
				break;
			case "/diy/confirm/list":
				confirm(ex, form(new String(body(ex), StandardCharsets.UTF_8)));
				break;
			case "/diy/android/user":
			case "/diy/android/update":
			case "/diy/android/page":
			case "/diy/android/behavior":
			case "/v2/picasso/push": {
				String key = form(new String(body(ex), StandardCharsets.UTF_8)).get("key");
				Files.write(new File(folder, "stats.log").toPath(),
						(path + "\t" + key + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				send(ex, 200, new JSONObject().put("resp", "ok"));
				break;
			}
			case "/ic.asp":
				send(ex, 200, ("<html><body>[" + caller(ex) + "]</body></html>").getBytes(StandardCharsets.UTF_8),
						"text/html");
				break;
			case "/dyndns/getip":
			case "/ip":
				send(ex, 200, caller(ex).getBytes(StandardCharsets.UTF_8), "text/plain");
				break;
			default:
				send(ex, 404, new JSONObject().put("resp", "not found"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "{\"resp\":\"error\"}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	/** Multipart form: did, tid, case and the file part image. case=normal is listed at once. */
	private void upload(HttpExchange ex) throws IOException, JSONException {
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body(ex));
		if (parts.get("image") == null) {
			send(ex, 400, new JSONObject().put("resp", ""));
			return;
		}
		lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
		String id = Long.toString(lastCreated, 36);
		uploadDir.mkdirs();
		File image = new File(uploadDir, id + ".jpg");
		Files.write(image.toPath(), parts.get("image"));
		String kind = text(parts.get("case"));
		JSONObject record = new JSONObject()
				.put("_id", id)
				.put("did", text(parts.get("did")))
				.put("tid", text(parts.get("tid")))
				.put("case", kind)
				.put("public", "normal".equals(kind))
				.put("created", lastCreated)
				.put("origin", "uploads/" + id + ".jpg")
				.put("thumb", thumb(image, id));
		save(record);
		addUpload(record);
		ex.getResponseHeaders().set("Connection", "close");
		send(ex, 200, new JSONObject().put("resp", id));
	}

	/** Writes the picture scaled down to at most 240 px on a side; a file that does not decode is its own thumb. */
	private String thumb(File image, String id) throws IOException {
		BufferedImage picture = ImageIO.read(image);
		if (picture == null) {
			return "uploads/" + image.getName();
		}
		double scale = Math.min(1, 240.0 / Math.max(picture.getWidth(), picture.getHeight()));
		int width = Math.max(1, (int) (picture.getWidth() * scale));
		int height = Math.max(1, (int) (picture.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(picture, 0, 0, width, height, null);
		g.dispose();
		ImageIO.write(thumb, "jpg", new File(uploadDir, id + "_thumb.jpg"));
		return "uploads/" + id + "_thumb.jpg";
	}

	/** The address the request came from. */
	private static String caller(HttpExchange ex) {
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	/** Form: id, tid?, did?. Makes an upload (e.g. case=weixin) public, filling in tid and did. */
	private void confirm(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
		for (JSONObject upload : uploads) {
			if (upload.getString("_id").equals(form.get("id"))) {
				upload.put("public", true);
				if (form.get("did") != null && !form.get("did").isEmpty()) {
					upload.put("did", form.get("did"));
				}
				if (form.get("tid") != null && !form.get("tid").isEmpty()) {
					upload.put("tid", form.get("tid"));
				}
				save(upload);
				send(ex, 200, new JSONObject().put("resp", upload.getString("_id")));
				return;
			}
		}
		send(ex, 404, new JSONObject().put("resp", ""));
	}

	private void addUpload(JSONObject record) throws JSONException {
		long created = record.getLong("created");
		int at = 0;
		while (at < uploads.size() && uploads.get(at).getLong("created") > created) {
			at++;
		}
		uploads.add(at, record);
		lastCreated = Math.max(lastCreated, created);
	}

	private void save(JSONObject record) throws IOException, JSONException {
		Files.write(new File(uploadDir, record.getString("_id") + ".json").toPath(),
				record.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONArray withDid(JSONArray items, String did) throws JSONException {
		JSONArray matching = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (did.equals(items.getJSONObject(i).optString("did"))) {
				matching.put(items.getJSONObject(i));
			}
		}
		return matching;
	}

	private static int skip(Map<String, String> query) {
		String skip = query.get("skip");
		return skip == null || skip.isEmpty() ? 0 : Integer.parseInt(skip);
	}

	/** The skip/limit window of items (all of them without limit), file fields made absolute. */
	private JSONArray page(JSONArray items, Map<String, String> query) throws JSONException {
		String limit = query.get("limit");
		int end = limit == null || limit.isEmpty() ? items.length() : skip(query) + Integer.parseInt(limit);
		JSONArray page = new JSONArray();
		for (int i = skip(query); i < Math.min(end, items.length()); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			for (String field : FILE_FIELDS) {
				if (item.has(field)) {
					item.put(field, base + "/files/" + item.getString(field));
				}
			}
			if (item.has("public")) {
				// an upload goes out as a DiyImage
				item = new JSONObject().put("_id", item.get("_id")).put("did", item.get("did"))
						.put("thumb", item.get("thumb")).put("origin", item.get("origin"))
						.put("rank", 0).put("view", 0);
			}
			page.put(item);
		}
		return page;
	}

	/** Parts by name, split on the boundary from the header (or the body's first line). */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary;
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at >= 0) {
			boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		} else {
			boundary = text.substring(2, text.indexOf('\n')).trim();
		}
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int gap = 4;
			if (headEnd < 0) {
				headEnd = part.indexOf("\n\n");
				gap = 2;
			}
			Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
			if (!name.find()) {
				continue;
			}
			String content = part.substring(headEnd + gap);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			} else if (content.endsWith("\n")) {
				content = content.substring(0, content.length() - 1);
			}
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(byte[] part) {
		return part == null ? "" : new String(part, StandardCharsets.UTF_8);
	}

	/** Query string or urlencoded body into a map; empty pieces (as in "?&skip=0") are skipped. */
	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void sendFile(HttpExchange ex, File file) throws IOException, JSONException {
		if (!file.isFile()) {
			send(ex, 404, new JSONObject().put("resp", "not found"));
			return;
		}
		String name = file.getName().toLowerCase();
		String type = "application/octet-stream";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			type = "image/jpeg";
		} else if (name.endsWith(".png")) {
			type = "image/png";
		} else if (name.endsWith(".otf")) {
			type = "font/otf";
		}
		send(ex, 200, Files.readAllBytes(file.toPath()), type);
	}

	private static void send(HttpExchange ex, int code, JSONObject answer) throws IOException {
		send(ex, code, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
