/*
 * Stand-in for the on-premise gateway agent that connects to the capture server and runs what it
 * is sent (core/actors/context/gateway/**). It plays the other end of the flow a GatewayActor
 * hands out (GatewayActorCreatedResponse.getFlow()): join the two in-process,
 *     gatewayFlow.join(new GatewayAgentStandIn(baseURL).flow()).run(system)
 * and each JSON message gets its reply, same id: FileDownload (HTTP GET of baseURL + downloadURL,
 * written to outPutPath), JScript/JScriptV2 (run with GraalJS), SQL (run over JDBC with the
 * connection string), OMSageImport/OMSageExport (answered with an error: no Sage OM here).
 */
package stubs.gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.pekko.NotUsed;
import org.apache.pekko.stream.javadsl.Flow;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;

public class GatewayAgentStandIn {

	private static final ObjectMapper JSON = new ObjectMapper();
	private final String baseURL;
	private final HttpClient http = HttpClient.newHttpClient();
	/** Every message received, as sent. */
	public final List<JsonNode> received = new CopyOnWriteArrayList<>();

	/**
	 * @param baseURL the capture server's address, put before the relative download URLs
	 */
	public GatewayAgentStandIn(String baseURL) {
		this.baseURL = baseURL;
	}

	public Flow<String, String, NotUsed> flow() {
		return Flow.of(String.class).map(this::answer);
	}

	public String answer(String message) throws Exception {
		ObjectNode msg = (ObjectNode) JSON.readTree(message);
		received.add(msg.deepCopy());
		JsonNode from = msg.get("from");
		msg.set("from", msg.get("to"));
		msg.set("to", from);
		ObjectNode body = msg.has("body") && msg.get("body").isObject() ? (ObjectNode) msg.get("body") : msg.putObject("body");
		try {
			switch (msg.path("type").asText()) {
				case "FileDownload" -> body.put("result", download(body));
				case "JScript", "JScriptV2" -> body.set("result", script(body.path("script").asText()));
				case "SQL" -> {
					body.set("result", sql(body.path("sql").asText(), body.path("connection_string").asText()));
					body.put("nb_total_part", 1).put("part_number", 1);
				}
				default -> body.put("error", "No " + msg.path("type").asText() + " available behind this gateway");
			}
		} catch (Exception e) {
			body.put("error", String.valueOf(e.getMessage()));
		}
		return JSON.writeValueAsString(msg);
	}

	private String download(ObjectNode body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseURL + body.path("downloadURL").asText())).GET();
		body.path("downloadHeaders").fields().forEachRemaining(h -> request.header(h.getKey(), h.getValue().asText()));
		HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200)
			throw new IllegalStateException("Download failed (" + response.statusCode() + ")");
		Path out = Path.of(body.path("outPutPath").asText());
		if (out.getParent() != null)
			Files.createDirectories(out.getParent());
		Files.write(out, response.body());
		return out.toString();
	}

	private ObjectNode script(String script) {
		ObjectNode result = JSON.createObjectNode().put("type", "JSE_Result");
		result.putArray("logs");
		try (Context js = Context.create("js")) {
			Value value = js.eval("js", script);
			result.put("calculatedValue", value.isNull() ? null : value.toString());
		} catch (Exception e) {
			result.put("exception", e.getMessage());
		}
		return result;
	}

	private ArrayNode sql(String sql, String connectionString) throws Exception {
		ArrayNode rows = JSON.createArrayNode();
		try (Connection connection = DriverManager.getConnection(connectionString);
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql)) {
			ResultSetMetaData meta = resultSet.getMetaData();
			while (resultSet.next()) {
				ObjectNode row = rows.addObject();
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.put(meta.getColumnLabel(i), resultSet.getString(i));
			}
		}
		return rows;
	}
}
