/*
 * Stand-in for the DMS (document management server) that the capture server reaches over HTTP
 * (core/services/dms/**): an in-memory server on 127.0.0.1 serving only the endpoints the code
 * calls - authentication, API key, folders and their documents, move, document upload with
 * metadata, file download, lists, users and groups, workflow tasks - and keeping what it is sent.
 * Start: mvn -q compile exec:java@dms   (or new DMSStandIn(port, login, password, apiKey).start()).
 */
package stubs.dms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMSStandIn implements AutoCloseable {

	public static final String VERSION = "7.2.4";
	public static final String ROOT_FOLDER_ID = "1";

	/** A folder or a document of the DMS. */
	public static class Item {
		public final String id;
		public String name;
		public String parent;
		public final boolean folder;
		public String extension;
		public String typeId;
		public byte[] content;
		public final Map<String, String> metadatas = new LinkedHashMap<>();

		Item(String id, String name, String parent, boolean folder) {
			this.id = id;
			this.name = name;
			this.parent = parent;
			this.folder = folder;
		}
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private final HttpServer server;
	private final String login;
	private final String password;
	private final String apiKey;
	private final AtomicInteger ids = new AtomicInteger(100);

	public final Map<String, Item> items = new LinkedHashMap<>();
	/** List id -> {id, name, values[{id, name}]}. */
	public final Map<String, ObjectNode> lists = new LinkedHashMap<>();
	public final ArrayNode users = JSON.createArrayNode();
	public final ArrayNode groups = JSON.createArrayNode();
	/** Task id -> task as the DMS gives it. */
	public final Map<String, ObjectNode> tasks = new LinkedHashMap<>();
	/** Every request received: "METHOD path". */
	public final List<String> requests = new ArrayList<>();

	public DMSStandIn(int port, String login, String password, String apiKey) throws IOException {
		this.login = login;
		this.password = password;
		this.apiKey = apiKey;
		items.put(ROOT_FOLDER_ID, new Item(ROOT_FOLDER_ID, "Root", null, true));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public DMSStandIn start() {
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		DMSStandIn dms = new DMSStandIn(port, args.length > 1 ? args[1] : "capture", args.length > 2 ? args[2] : "capture",
				args.length > 3 ? args[3] : "capture-key").start();
		System.out.println("DMS stand-in on http://127.0.0.1:" + dms.getPort());
	}

	//region content helpers (tests and seeding)
	public synchronized Item addFolder(String parent, String name) {
		Item f = new Item(String.valueOf(ids.incrementAndGet()), name, parent, true);
		items.put(f.id, f);
		return f;
	}

	public synchronized Item addDocument(String parent, String name, String extension, byte[] content) {
		Item d = new Item(String.valueOf(ids.incrementAndGet()), name, parent, false);
		d.extension = extension;
		d.content = content;
		items.put(d.id, d);
		return d;
	}

	public synchronized List<Item> children(String parent) {
		return items.values().stream().filter(i -> parent.equals(i.parent)).toList();
	}
	//endregion

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		requests.add(method + " " + path);
		try {
			if (!authorized(ex)) {
				send(ex, 401, "text/plain", "unauthorized".getBytes());
				return;
			}
			Object answer = route(method, path, body, ex);
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes());
			else if (answer instanceof byte[] bytes)
				send(ex, 200, "application/octet-stream", bytes);
			else if (answer instanceof String xml)
				send(ex, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json", JSON.writeValueAsBytes(answer));
		} catch (Exception e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private boolean authorized(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null)
			return false;
		if (auth.startsWith("Bearer "))
			return auth.substring(7).equals(apiKey);
		if (auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			return pair.equals(login + ":" + password);
		}
		return false;
	}

	private Object route(String method, String path, byte[] body, HttpExchange ex) throws IOException {
		Matcher m;
		if (path.equals("/browse/authentication/"))
			return "<response><user><idUser>1</idUser><userName>" + login + "</userName><fullName>" + login
					+ "</fullName></user><version>" + VERSION + "</version></response>";
		if (path.equals("/browse/ws/apikey"))
			return JSON.createObjectNode().put("apiKey", apiKey);
		if (path.equals("/browse/ws/folder/documents")) {
			JsonNode request = JSON.readTree(body);
			int perPage = request.path("itemsPerPage").asInt(-1);
			int page = request.path("page").asInt(0);
			List<Item> docs = new ArrayList<>();
			request.path("idFolders").forEach(f -> children(f.asText()).stream().filter(i -> !i.folder).forEach(docs::add));
			List<Item> pageDocs = perPage <= 0 ? docs : docs.subList(Math.min(docs.size(), page * perPage), Math.min(docs.size(), (page + 1) * perPage));
			ArrayNode results = JSON.createArrayNode();
			pageDocs.forEach(d -> results.add(toJson(d, false)));
			return JSON.createObjectNode().set("results", results);
		}
		if ((m = match("/ws/v2/folder/([^/]+)/info", path)) != null)
			return items.containsKey(m.group(1)) ? toJson(items.get(m.group(1)), false) : null;
		if ((m = match("/ws/v2/(folder|document)/([^/]+)", path)) != null) {
			Item item = items.get(m.group(2));
			if (item == null)
				return null;
			if (method.equals("DELETE")) {
				items.remove(item.id);
				return JSON.createObjectNode().put("id", item.id);
			}
			if (method.equals("POST")) {
				Map<String, Object> parts = multipart(ex, body);
				if (parts.get("name") != null)
					item.name = (String) parts.get("name");
				parts.forEach((k, v) -> {
					Matcher meta = Pattern.compile("metadatas\\[(.+)]").matcher(k);
					if (meta.matches())
						item.metadatas.put(meta.group(1), (String) v);
				});
				return JSON.createObjectNode().put("id", item.id);
			}
			if (item.folder) {
				ArrayNode documents = JSON.createArrayNode();
				ArrayNode folders = JSON.createArrayNode();
				children(item.id).forEach(c -> (c.folder ? folders : documents).add(toJson(c, false)));
				ObjectNode content = JSON.createObjectNode();
				content.set("documents", documents);
				content.set("folders", folders);
				return content;
			}
			return toJson(item, true);
		}
		if (path.equals("/ws/v2/folder") && method.equals("POST")) {
			Map<String, Object> parts = multipart(ex, body);
			String parent = (String) parts.get("idParentFolder");
			String name = (String) parts.get("name");
			if (!items.containsKey(parent) || children(parent).stream().anyMatch(c -> c.folder && c.name.equalsIgnoreCase(name)))
				return null;
			return JSON.createObjectNode().put("id", addFolder(parent, name).id);
		}
		if (path.equals("/ws/v2/move") && method.equals("POST")) {
			Map<String, Object> parts = multipart(ex, body);
			String destination = (String) parts.get("destinationFolder");
			if (!items.containsKey(destination))
				return null;
			for (String key : List.of("documents[]", "folders[]"))
				for (Object id : asList(parts.get(key)))
					if (items.containsKey(id))
						items.get(id).parent = destination;
			return JSON.createObjectNode().put("id", destination);
		}
		if (path.equals("/ws/v2/document") && method.equals("POST")) {
			Map<String, Object> parts = multipart(ex, body);
			byte[] file = (byte[]) parts.get("file");
			String fileName = (String) parts.get("file.filename");
			String parent = (String) parts.getOrDefault("idParentFolder", ROOT_FOLDER_ID);
			String name = (String) parts.getOrDefault("name", fileName);
			Item doc = addDocument(parent, name, fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : null, file);
			doc.typeId = (String) parts.get("type");
			Pattern field = Pattern.compile("[A-Za-z0-9_-]+");
			parts.forEach((k, v) -> {
				if (v instanceof String s && field.matcher(k).matches()
						&& !List.of("type", "name", "path", "idParentFolder", "clearUnsetMetadata").contains(k))
					doc.metadatas.put(k, s);
			});
			return JSON.createObjectNode().put("id", doc.id);
		}
		if ((m = match("/ws/v2/file/([^/]+)", path)) != null)
			return items.containsKey(m.group(1)) && items.get(m.group(1)).content != null ? items.get(m.group(1)).content : null;
		if (path.equals("/filing/ws/list")) {
			ArrayNode all = JSON.createArrayNode();
			lists.values().forEach(all::add);
			return all;
		}
		if ((m = match("/filing/ws/list/([^/]+)", path)) != null)
			return lists.get(m.group(1));
		if ((m = match("/filing/ws/list/([^/]+)/values?", path)) != null) {
			ObjectNode list = lists.get(m.group(1));
			if (list == null)
				return null;
			ArrayNode values = (ArrayNode) list.withArray("values");
			JsonNode sent = JSON.readTree(body);
			if (method.equals("PUT"))
				sent.forEach(v -> values.addObject().put("id", String.valueOf(ids.incrementAndGet())).put("name", v.asText()));
			else if (method.equals("DELETE"))
				sent.forEach(id -> {
					for (int i = values.size() - 1; i >= 0; i--)
						if (values.get(i).path("id").asText().equals(id.asText()))
							values.remove(i);
				});
			return list;
		}
		if (path.equals("/users/ws/users"))
			return JSON.createObjectNode().set("results", users);
		if (path.equals("/groups/ws/groups"))
			return JSON.createObjectNode().set("results", groups);
		if (path.equals("/tasks/ws/tasks")) {
			String status = query(ex).get("status");
			ArrayNode all = JSON.createArrayNode();
			tasks.values().stream().filter(t -> status == null || status.equals(t.path("status").asText())).forEach(all::add);
			return all;
		}
		if ((m = match("/tasks/ws/task/([^/]+)", path)) != null)
			return tasks.get(m.group(1));
		if ((m = match("/tasks/ws/task/([^/]+)/execute", path)) != null && method.equals("POST")) {
			ObjectNode task = tasks.get(m.group(1));
			if (task == null)
				return null;
			task.put("status", JSON.readTree(body).path("task").path("status").asText());
			return task;
		}
		return null;
	}

	private ObjectNode toJson(Item item, boolean withMetadata) {
		ObjectNode node = JSON.createObjectNode().put("id", item.id).put("name", item.name);
		ArrayNode breadCrumb = node.putArray("breadCrumb");
		for (Item p = items.get(item.parent); p != null; p = items.get(p.parent))
			breadCrumb.insert(0, p.id);
		if (!item.folder) {
			node.put("extension", item.extension).put("typeId", item.typeId);
			if (withMetadata)
				item.metadatas.forEach(node.putObject("metadatas")::put);
		}
		return node;
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static List<Object> asList(Object value) {
		if (value == null)
			return List.of();
		return value instanceof List<?> l ? new ArrayList<>(l) : List.of(value);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> result = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				String[] kv = pair.split("=", 2);
				result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return result;
	}

	/**
	 * multipart/form-data parts: text fields as String (repeated names as a List), files as byte[]
	 * with their name under "field.filename".
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> multipart(HttpExchange ex, byte[] body) {
		Map<String, Object> parts = new LinkedHashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
			return parts;
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				String key = name.group(1);
				if (fileName.find()) {
					parts.put(key, content);
					parts.put(key + ".filename", fileName.group(1));
				} else {
					String value = new String(content, StandardCharsets.UTF_8);
					Object old = parts.get(key);
					if (old == null)
						parts.put(key, value);
					else {
						List<Object> all = old instanceof List<?> ? (List<Object>) old : new ArrayList<>(List.of(old));
						all.add(value);
						parts.put(key, all);
					}
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
