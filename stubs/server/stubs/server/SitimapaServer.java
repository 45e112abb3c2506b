// Stand-in for the Sitimapa address web service (SOAP 1.1 method "enriquecer", called by SitimapaLocationAsync): a small HTTP server on 127.0.0.1 that looks the posted address and city up in stubs/server/sitimapa.json and answers the 15 values of the address (0 neighbourhood, 1 standard address, 2 city, 5 locality, 9 postcode, 12 longitude, 13 latitude), or an empty list for an unknown address.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * start reads the JSON data, then passes every request to handle through the server
 * ApiServer.serve returns; getUrl reads that server's port, and stop ends it. handle parses the
 * body as namespaced XML and checks the usuario and clave attributes of the enriquecer element
 * against the data's account. A mismatch or any error gets a SOAP fault with status 500. Addresses
 * match when their standard forms agree: plain words, street types abbreviated, upper case. A
 * non-empty city must also match in plain form, and the first match wins.
 */
public class SitimapaServer {

	public static final String DATA_FILE = "stubs/server/sitimapa.json";
	static final String NAMESPACE = "http://www.sitimapa.com/webservice/sitidataHelloFood/wsSitidataEstandar";
	private static final int ANSWER_SIZE = 15;
	/** Street type words and their standard abbreviations. */
	private static final Map<String, String> STREET_TYPES = new HashMap<String, String>();

	static {
		for (String[] pair : new String[][] { { "calle", "cl" }, { "carrera", "kr" }, { "cra", "kr" }, { "kra", "kr" }, { "avenida", "av" },
				{ "circular", "cq" }, { "cir", "cq" }, { "diagonal", "dg" }, { "transversal", "tv" } }) {
			STREET_TYPES.put(pair[0], pair[1]);
		}
	}

	private final JSONObject mAccount;
	private final List<JSONObject> mAddresses;
	private HttpServer mServer;

	private SitimapaServer(JSONObject data) throws Exception {
		mAccount = data.getJSONObject("account");
		mAddresses = Country.list(data.getJSONArray("addresses"));
	}

	public static SitimapaServer start() throws IOException {
		final SitimapaServer server;
		try {
			server = new SitimapaServer(new JSONObject(new String(ApiServer.readFile(DATA_FILE), "UTF-8")));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read " + DATA_FILE + ": " + e, e);
		}
		server.mServer = ApiServer.serve(0, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		return server;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/webservice/sitidataHelloFood/wsSitidataEstandar.php?wsdl";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** "Calle 60 # 9-20" gives "CL 60 9 20". */
	static String standard(String address) {
		StringBuilder result = new StringBuilder();
		for (String word : GoogleMapsServer.plain(address).split(" ")) {
			if (word.length() == 0) continue;
			String type = STREET_TYPES.get(word);
			result.append(result.length() > 0 ? " " : "").append(type != null ? type : word);
		}
		return result.toString().toUpperCase();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			Element call = (Element) request.getElementsByTagNameNS(NAMESPACE, "enriquecer").item(0);
			if (call == null) throw new IllegalArgumentException("Unknown method");
			if (!mAccount.getString("usuario").equals(call.getAttribute("usuario")) || !mAccount.getString("clave").equals(call.getAttribute("clave"))) {
				status = 500;
				body = fault("Client", "Usuario o clave incorrectos");
			} else {
				body = answer(lookUp(text(call, "direccion"), text(call, "ciudad")));
			}
		} catch (Exception e) {
			status = 500;
			body = fault("Server", String.valueOf(e));
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String text(Element call, String name) {
		return call.getElementsByTagName(name).getLength() > 0 ? call.getElementsByTagName(name).item(0).getTextContent() : "";
	}

	/** The known address with the same standard form, in the city when one is given. */
	private String[] lookUp(String address, String city) throws Exception {
		for (JSONObject known : mAddresses) {
			if (city.length() > 0 && !GoogleMapsServer.plain(city).equals(GoogleMapsServer.plain(known.getString("ciudad")))) continue;
			if (!standard(address).equals(standard(known.getString("direccion")))) continue;
			String[] values = new String[ANSWER_SIZE];
			Arrays.fill(values, "");
			values[0] = known.getString("barrio");
			values[1] = standard(known.getString("direccion"));
			values[2] = known.getString("ciudad");
			values[5] = known.getString("localidad");
			values[9] = known.getString("codigo_postal");
			values[12] = String.valueOf(known.getDouble("lng"));
			values[13] = String.valueOf(known.getDouble("lat"));
			return values;
		}
		return new String[0];
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"" + NAMESPACE + "\"><SOAP-ENV:Body>" + body
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String answer(String[] values) {
		StringBuilder items = new StringBuilder();
		for (String value : values) items.append("<item xsi:type=\"xsd:string\">").append(escape(value)).append("</item>");
		return envelope("<ns1:enriquecerResponse><return><resultado xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string["
				+ values.length + "]\">" + items + "</resultado></return></ns1:enriquecerResponse>");
	}

	private static String fault(String code, String message) {
		return envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring></SOAP-ENV:Fault>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
