/*
 * Stand-in for the facial-recognition server: listens on 127.0.0.1 (url() is the base address to give
 * the client through the setting tectoy.reconhecimento.url). POST register/face (multipart: the photo,
 * "name" and the person's id in a further field) registers the face; POST /validate/face (the photo)
 * answers the person registered with the same photo, as "name|id", or API_ERR_LOGICAL_ERROR when the
 * face is unknown. A request without a photo gets 400. Records each request.
 */
package standin.tectoy;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorReconhecimento implements AutoCloseable {
	private static final Pattern NOME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer servidor;
	public final List<String> recebidos = Collections.synchronizedList(new ArrayList<String>());
	/** Registered faces: photo (one char per byte) to "name|id". */
	public final Map<String, String> pessoas = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public ServidorReconhecimento() throws IOException {
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
	}

	public String url() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
	}

	/** Multipart fields by name; file parts as one char per byte. */
	private static Map<String, String> partes(HttpExchange ex, String corpo) {
		Map<String, String> partes = new LinkedHashMap<String, String>();
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		int b = tipo == null ? -1 : tipo.indexOf("boundary=");
		if (b < 0)
			return partes;
		String limite = "--" + tipo.substring(b + 9).replace("\"", "").trim();
		for (String parte : corpo.split(Pattern.quote(limite))) {
			int fimCabecalho = parte.indexOf("\r\n\r\n");
			if (fimCabecalho < 0)
				continue;
			Matcher m = NOME.matcher(parte.substring(0, fimCabecalho));
			String conteudo = parte.substring(fimCabecalho + 4);
			if (m.find())
				partes.put(m.group(1), conteudo.endsWith("\r\n") ? conteudo.substring(0, conteudo.length() - 2) : conteudo);
		}
		return partes;
	}

	private void atender(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getPath();
		String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> partes = partes(ex, corpo);
		String foto = partes.remove("photo");
		StringBuilder registro = new StringBuilder(ex.getRequestMethod() + " " + caminho);
		registro.append(foto == null ? " sem foto" : " foto(" + foto.length() + " bytes)");
		for (Map.Entry<String, String> p : partes.entrySet())
			registro.append(' ').append(p.getKey()).append('=').append(p.getValue());
		recebidos.add(registro.toString());

		JsonObject resposta = new JsonObject();
		JsonObject pessoa = new JsonObject();
		int http = 200;
		if (foto == null || foto.isEmpty()) {
			http = 400;
			resposta.addProperty("code", "API_ERR_BAD_REQUEST");
			resposta.addProperty("message", "Foto nao enviada");
		} else if (caminho.equals("/register/face")) {
			String nome = partes.remove("name");
			String id = partes.isEmpty() ? "" : partes.values().iterator().next();
			pessoas.put(foto, nome + "|" + id);
			resposta.addProperty("code", "API_SUCCESS");
			resposta.addProperty("message", "Face cadastrada");
			pessoa.addProperty("isAuthorized", true);
			pessoa.addProperty("name", nome + "|" + id);
		} else if (caminho.equals("/validate/face")) {
			String nome = pessoas.get(foto);
			resposta.addProperty("code", nome != null ? "API_SUCCESS" : "API_ERR_LOGICAL_ERROR");
			resposta.addProperty("message", nome != null ? "Face reconhecida" : "Face nao encontrada");
			pessoa.addProperty("isAuthorized", nome != null);
			pessoa.addProperty("name", nome != null ? nome : "");
		} else {
			http = 404;
			resposta.addProperty("code", "API_ERR_NOT_FOUND");
			resposta.addProperty("message", caminho);
		}
		JsonObject retorno = new JsonObject();
		retorno.add("resposta", pessoa);
		resposta.add("retorno", retorno);
		byte[] saida = resposta.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(http, saida.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(saida);
		}
	}

	@Override
	public void close() {
		servidor.stop(0);
	}
}
