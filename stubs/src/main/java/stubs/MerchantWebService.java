// Stand-in for the remote merchant web service: answers the RPC/encoded SOAP calls Login and
// BusinessFlowServrce on 127.0.0.1 and keeps the merchants in memory.
// Start: java stubs.MerchantWebService PORT USER=PASSWORD...
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MerchantWebService {
	private final Map<String, String> accounts;
	private final Set<String> tokens = new HashSet<String>();
	public final Map<String, Map<String, String>> merchants = new HashMap<String, Map<String, String>>();
	private final HttpServer server;

	public MerchantWebService(int port, Map<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webservice/service.php", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Element operation;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = children(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()).get(0);
			operation = children(body).get(0);
		} catch (Exception e) {
			throw new IOException(e);
		}
		List<Element> params = children(operation);
		String name = operation.getLocalName();
		String answer;
		String line;
		if ("Login".equals(name)) {
			String user = params.get(0).getTextContent();
			boolean right = params.get(1).getTextContent().equals(accounts.get(user));
			answer = right ? UUID.randomUUID().toString() : "LOGIN_FAIL";
			if (right) {
				tokens.add(answer);
			}
			line = name + " " + user;
		} else {
			String type = params.get(1).getTextContent();
			String id = params.get(2).getTextContent();
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Element param : params.subList(1, params.size())) {
				fields.put(param.getLocalName(), param.getTextContent());
			}
			if (!tokens.contains(params.get(0).getTextContent()) || "1".equals(type) && !merchants.containsKey(id)) {
				answer = "BR001";
			} else {
				if ("0".equals(type)) {
					id = String.valueOf(merchants.size() + 1);
				}
				merchants.put(id, fields);
				answer = id;
			}
			line = name + " TYPE=" + type + " id=" + id + " MERC_CNM=" + fields.get("MERC_CNM");
		}
		System.out.println(line + " -> " + answer);
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body><ns1:" + name + "Response xmlns:ns1=\"urn:bsfwebserviceAction\">"
				+ "<return xsi:type=\"xsd:string\">" + answer + "</return>"
				+ "</ns1:" + name + "Response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static List<Element> children(Node node) {
		List<Element> elements = new ArrayList<Element>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split("=", 2);
			accounts.put(account[0], account[1]);
		}
		MerchantWebService service = new MerchantWebService(Integer.parseInt(args[0]), accounts);
		System.out.println("listening on http://127.0.0.1:" + service.port() + "/webservice/service.php");
	}
}
