// Stand-in for the servers the fiscal framework talks to: the NFC-e/NFS-e/SAT emission web
// service (SOAP: reception of NFC-e, NFS-e, status query, events, inutilizacao, descarte; SAT
// importation), the issuer's NFC-e REST service (token, document, discard, cancel, events) and the
// emission report service (ITServiceWs). It listens on 127.0.0.1 and answers from each request:
// a document with what the code checks is authorised with a protocol number made up here and
// returned with it; one that lacks it is rejected, and one that is not well-formed XML gets a
// SOAP Fault. An NFS-e RPS is kept and answered with its situation; the NFS-e query by number
// finds the RPS kept (authorised, DocSitCodigo 100). Authorised NFC-e are kept: a Consulta by key,
// number range or emission dates answers them (cancelled ones as 101 once a cancel event names
// them, with their cancellation event when the query asks for events); a document of no known
// kind gets code 999. While foraDoAr is set, the SOAP reception
// takes requests but never answers nor processes them (a service out of reach: the client gives
// up on its read timeout). Point the framework at it with the system property
// tellevia.ws.endereco = endereco().
package standin.emissao;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServicoEmissao {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer server;
    private final AtomicLong protocolos = new AtomicLong(1);
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** Protocol of each NFS-e RPS received, by "CNPJ/serie/numero". */
    private final Map<String, String> rpsRecebidos = Collections.synchronizedMap(new HashMap<>());
    /** Documents received (the text of each Documento / xml part / JSON body), in order. */
    public final List<String> recebidos = Collections.synchronizedList(new ArrayList<>());
    /** The Documento answered for each SOAP reception document, in order ("999" for an unknown one). */
    public final List<String> respondidos = Collections.synchronizedList(new ArrayList<>());
    /** Authorised NFC-e by access key: the answer Documento given for each (as cancelled, once cancelled). */
    private final java.util.Map<String, String> notas = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** The cancellation event of each cancelled NFC-e, by access key, as a query with events answers it. */
    private final Map<String, String> eventos = Collections.synchronizedMap(new HashMap<>());
    /** While true, SOAP reception requests are held unanswered. */
    public volatile boolean foraDoAr;

    private ServicoEmissao(HttpServer server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public static ServicoEmissao iniciar() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ServicoEmissao servico = new ServicoEmissao(server);
        server.createContext("/", servico::atender);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServicoEmissao");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return servico;
    }

    public String endereco() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void parar() {
        foraDoAr = false;
        server.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ler(ex.getRequestBody());
            boolean recepcao = path.endsWith("/arecepcao.aspx") || path.endsWith("/awsrecepcaonfce.aspx");
            if (foraDoAr && recepcao) {
                // held until the service is back, then dropped unanswered and unprocessed
                while (foraDoAr) {
                    Thread.sleep(20);
                }
                ex.close();
                return;
            }
            if (path.endsWith("/aimportacao.aspx")) {
                soap(ex, importarSat(body));
            } else if (recepcao) {
                soap(ex, recepcao(body));
            } else if (path.endsWith("/auth2_token/token")) {
                token(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.contains("/nfce/")) {
                rest(ex, path, body);
            } else if (path.endsWith("/api/emissor_service")) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                recebidos.add(json.toString());
                responder(ex, json.optString("cnpj").isEmpty() ? 400 : 200, "application/json", "{}");
            } else {
                responder(ex, 404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            responder(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- SOAP

    /** A SOAP answer, or a Fault (HTTP 500, text/xml) when the request misses its header. */
    private static final class Soap {
        final String corpo;
        final String falha;

        Soap(String corpo, String falha) {
            this.corpo = corpo;
            this.falha = falha;
        }
    }

    private void soap(HttpExchange ex, Soap resposta) throws IOException {
        String body = resposta.falha != null
                ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(resposta.falha) + "</faultstring></soap:Fault>"
                : resposta.corpo;
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        responder(ex, resposta.falha != null ? 500 : 200, "text/xml; charset=utf-8", xml);
    }

    private static Element corpoSoap(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element bodyEl = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        return primeiroFilho(bodyEl);
    }

    private static String cabecalhoInvalido(Element pedido, String... campos) {
        Element cab = procurar(pedido, "Cabecalho");
        for (String campo : campos) {
            if (cab == null || texto(cab, campo).isEmpty()) {
                return "Cabecalho invalido: " + campo + " nao informado";
            }
        }
        return null;
    }

    private Soap importarSat(byte[] body) throws Exception {
        Element pedido = corpoSoap(body);
        String falha = cabecalhoInvalido(pedido, "EmpPK", "EmpCK", "EmpCNPJ");
        if (falha != null) return new Soap(null, falha);
        String cnpj = texto(procurar(pedido, "Cabecalho"), "EmpCNPJ");
        String doc = texto(pedido, "Documento");
        recebidos.add(doc);
        if (!bemFormado(doc)) return new Soap(null, "Documento nao e um XML bem formado");

        String codigo;
        String descricao;
        String chave = atributo(doc, "infCFe", "Id").replace("CFe", "");
        if (!chave.matches("\\d{44}")) {
            codigo = "173";
            descricao = "Chave invalida";
        } else if (!cnpj.equals(tag(tag(doc, "emit"), "CNPJ"))) {
            codigo = "606";
            descricao = "Usuario nao autorizado: CNPJ do emitente difere do cabecalho";
        } else {
            codigo = "100";
            descricao = "Documento importado com sucesso. Protocolo " + protocolo();
        }
        return new Soap("<Importacao.ExecuteResponse xmlns=\"InvoiCy\"><Importacaoretorno><Mensagem><MensagemItem>"
                + "<Codigo>" + codigo + "</Codigo><Descricao>" + esc(descricao) + "</Descricao>"
                + "</MensagemItem></Mensagem></Importacaoretorno></Importacao.ExecuteResponse>", null);
    }

    private Soap recepcao(byte[] body) throws Exception {
        Element pedido = corpoSoap(body);
        String falha = cabecalhoInvalido(pedido, "EmpPK", "EmpCK");
        if (falha != null) return new Soap(null, falha);

        StringBuilder documentos = new StringBuilder();
        String codigo = "100";
        NodeList itens = pedido.getElementsByTagNameNS("*", "DadosItem");
        for (int i = 0; i < itens.getLength(); i++) {
            String doc = texto((Element) itens.item(i), "Documento");
            recebidos.add(doc);
            if (!bemFormado(doc)) return new Soap(null, "Documento nao e um XML bem formado");
            List<String> respostas = doc.startsWith("<Consulta")
                    ? consultar(doc, tag(texto((Element) itens.item(i), "Parametros"), "Eventos").equals("S"))
                    : Collections.singletonList(responderDocumento(doc));
            for (String resposta : respostas) {
                respondidos.add(resposta == null ? "999" : resposta);
                if (resposta == null) {
                    codigo = "999";
                } else {
                    documentos.append("<DocumentosItem><Documento>").append(esc(resposta)).append("</Documento></DocumentosItem>");
                }
            }
        }
        return new Soap("<ExecuteResponse xmlns=\"InvoiCy\"><Invoicyretorno><Mensagem><MensagemItem>"
                + "<Codigo>" + codigo + "</Codigo><Descricao>" + (codigo.equals("100") ? "Processado" : "Documento nao reconhecido") + "</Descricao>"
                + "<Documentos>" + documentos + "</Documentos>"
                + "</MensagemItem></Mensagem></Invoicyretorno></ExecuteResponse>", null);
    }

    /**
     * The kept notes a Consulta names (by key, by number range and series, or by emission dates);
     * one with none of them is the service status query. With events, a cancelled note carries its
     * cancellation event.
     */
    private List<String> consultar(String doc, boolean comEventos) {
        String tpAmb = tag(doc, "tpAmb").isEmpty() ? "2" : tag(doc, "tpAmb");
        if (tag(doc, "ModeloDocumento").equals("NFSe")) {
            return Collections.singletonList(consultaRps(doc));
        }
        String chave = tag(doc, "ChaveAcesso");
        long inicial = numero(tag(doc, "NumeroInicial"));
        long fim = numero(tag(doc, "NumeroFinal"));
        String dataInicial = tag(doc, "DataEmissaoInicial");
        String dataFinal = tag(doc, "DataEmissaoFinal");
        boolean porData = !dataInicial.isEmpty() && !dataInicial.startsWith("0000");
        if (chave.isEmpty() && inicial == 0 && !porData) {
            return Collections.singletonList("<Documento>" + situacao("107", "Servico em Operacao") + "<tpAmb>" + tpAmb + "</tpAmb></Documento>");
        }
        List<String> achadas = new ArrayList<>();
        synchronized (notas) {
            for (String nota : notas.values()) {
                long numero = numero(tag(nota, "DocNumero"));
                String emissao = tag(nota, "DocDataEmissao");
                if (!chave.isEmpty() ? chave.equals(tag(nota, "DocChaAcesso"))
                        : inicial > 0 ? numero >= inicial && numero <= fim && numero(tag(doc, "Serie")) == numero(tag(nota, "DocSerie"))
                        : emissao.compareTo(dataInicial) >= 0 && emissao.substring(0, 19).compareTo(dataFinal) <= 0) {
                    String evento = comEventos ? eventos.get(tag(nota, "DocChaAcesso")) : null;
                    achadas.add(evento == null ? nota : nota.replace("</Documento>", evento + "</Documento>"));
                }
            }
        }
        if (achadas.isEmpty()) {
            achadas.add("<Documento>" + situacao("217", "Rejeicao: NFC-e nao consta na base de dados") + "</Documento>");
        }
        return achadas;
    }

    private static long numero(String texto) {
        return texto.matches("\\d+") ? Long.parseLong(texto) : 0;
    }

    /** The Documento answered for one received document (null: a document of no known kind). */
    private String responderDocumento(String doc) throws Exception {
        if (doc.startsWith("<DescartarDocumento")) {
            if (tag(doc, "Numero").isEmpty() || tag(doc, "Serie").isEmpty()) {
                return "<Documento>" + situacao("215", "Rejeicao: Numero ou serie nao informados") + "</Documento>";
            }
            return "<Documento>" + situacao("150", "Solicitação de descarte de documento recebido") + "</Documento>";
        }
        if (doc.startsWith("<Inutilizacao")) {
            if (tag(doc, "NumeroInicial").isEmpty() || tag(doc, "NumeroFinal").isEmpty()) {
                return "<Documento>" + situacao("215", "Rejeicao: Faixa de numeracao nao informada") + "</Documento>";
            }
            return "<Documento><DocProtocolo>" + protocolo() + "</DocProtocolo>"
                    + situacao("102", "Inutilizacao de numero homologado") + "</Documento>";
        }
        if (doc.startsWith("<EnvioEvento")) {
            String chave = tag(doc, "ChaAcesso");
            if (!chave.matches("\\d{44}")) {
                return "<Documento>" + situacao("236", "Rejeicao: Chave de Acesso invalida") + "</Documento>";
            }
            String protocolo = protocolo();
            synchronized (notas) {
                String nota = notas.get(chave);
                if (nota != null) {
                    notas.put(chave, nota.replaceAll("<DocSitCodigo>100</DocSitCodigo><DocSitDescricao>[^<]*", "<DocSitCodigo>101</DocSitCodigo><DocSitDescricao>Cancelamento de NFC-e homologado")
                            .replace("</Documento>", "<DocProtocoloCancelamento>" + protocolo + "</DocProtocoloCancelamento></Documento>"));
                    eventos.put(chave, "<Eventos><Evento><EveProtocolo>" + protocolo + "</EveProtocolo><EveXMLBase64>"
                            + Base64.getEncoder().encodeToString(doc.getBytes(StandardCharsets.UTF_8)) + "</EveXMLBase64></Evento></Eventos>");
                }
            }
            return "<Documento><DocChaAcesso>" + chave + "</DocChaAcesso><DocProtocolo>" + protocolo + "</DocProtocolo>"
                    + "<DocDhAut>" + agora() + "</DocDhAut>"
                    + situacao("101", "Cancelamento de NFC-e homologado") + "</Documento>";
        }
        if (doc.contains("<RPS>")) {
            return rps(doc);
        }
        return doc.startsWith("<NFe") ? nfce(doc) : null;
    }

    private String nfce(String doc) throws Exception {
        String chave = atributo(doc, "infNFe", "Id").replace("NFe", "");
        if (!chave.matches("\\d{44}")) {
            return "<Documento>" + situacao("225", "Rejeicao: Falha no Schema XML da NFC-e (chave de acesso)") + "</Documento>";
        }
        String protocolo = protocolo();
        String dhAut = agora();
        String digest = tag(doc, "DigestValue");
        if (digest.isEmpty()) {
            digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(doc.getBytes(StandardCharsets.UTF_8)));
        }
        String tpAmb = tag(doc, "tpAmb");
        String prot = "<protNFe versao=\"4.00\"><infProt><tpAmb>" + tpAmb + "</tpAmb><chNFe>" + chave + "</chNFe><dhRecbto>" + dhAut
                + "</dhRecbto><nProt>" + protocolo + "</nProt><digVal>" + digest + "</digVal><cStat>100</cStat>"
                + "<xMotivo>Autorizado o uso da NFC-e</xMotivo></infProt></protNFe>";
        String proc = "<nfeProc versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">" + doc + prot + "</nfeProc>";
        String xml64 = Base64.getEncoder().encodeToString(proc.getBytes(StandardCharsets.UTF_8));
        String dest = tag(doc, "dest");
        notas.put(chave, "<Documento><DocModelo>NFCe</DocModelo><DocNumero>" + tag(doc, "nNF") + "</DocNumero>"
                + "<DocSerie>" + tag(doc, "serie") + "</DocSerie><DocChaAcesso>" + chave + "</DocChaAcesso>"
                + "<DocProtocolo>" + protocolo + "</DocProtocolo><DocDataEmissao>" + tag(doc, "dhEmi") + "</DocDataEmissao>"
                + "<DocVlrTotal>" + tag(tag(doc, "total"), "vNF") + "</DocVlrTotal>"
                + "<DocCNPJDestinatario>" + (tag(dest, "CNPJ") + tag(dest, "CPF")) + "</DocCNPJDestinatario>"
                + "<DocNomeDestinatario>" + tag(dest, "xNome") + "</DocNomeDestinatario><DocXMLLink></DocXMLLink>"
                + "<DocSitCodigo>100</DocSitCodigo><DocSitDescricao>Autorizado o uso da NFC-e</DocSitDescricao>"
                + "<dhRecbto>" + dhAut + "</dhRecbto><DocXMLBase64>" + xml64 + "</DocXMLBase64></Documento>");
        return "<Documento><DocModelo>NFCe</DocModelo><DocNumero>" + tag(doc, "nNF") + "</DocNumero>"
                + "<DocSerie>" + tag(doc, "serie") + "</DocSerie><DocChaAcesso>" + chave + "</DocChaAcesso>"
                + "<DocProtocolo>" + protocolo + "</DocProtocolo><DocDhAut>" + dhAut + "</DocDhAut>"
                + "<DocDigestValue>" + digest + "</DocDigestValue>"
                + situacao("100", "Autorizado o uso da NFC-e")
                + "<DocXMLBase64>" + xml64 + "</DocXMLBase64>"
                + "</Documento>";
    }

    /** NFS-e reception: an RPS with a number and a valid provider CNPJ is received and kept for the query. */
    private String rps(String doc) {
        String numero = tag(doc, "RPSNumero");
        String serie = tag(doc, "RPSSerie");
        String cnpj = tag(doc, "CNPJ_prest");
        if (numero.isEmpty()) {
            return "<Documento>" + situacao("225", "Rejeicao: RPS sem numero") + "</Documento>";
        }
        if (!cnpjValido(cnpj)) {
            return "<Documento>" + situacao("207", "Rejeicao: CNPJ do prestador invalido") + "</Documento>";
        }
        String protocolo = protocolo();
        rpsRecebidos.put(cnpj + "/" + serie + "/" + numero, protocolo);
        return "<Documento><DocModelo>NFSe</DocModelo><DocNumero>" + numero + "</DocNumero><DocSerie>" + serie + "</DocSerie>"
                + "<DocProtocolo>" + protocolo + "</DocProtocolo>" + situacao("100", "RPS recebido") + "</Documento>";
    }

    /** NFS-e query by number range and series (and the issuer's CNPJ when given): the first RPS received in it. */
    private String consultaRps(String doc) {
        String cnpj = tag(doc, "CnpjEmissor");
        String serie = tag(doc, "Serie");
        long inicial = Long.parseLong("0" + tag(doc, "NumeroInicial").trim());
        long fim = Long.parseLong("0" + tag(doc, "NumeroFinal").trim());
        synchronized (rpsRecebidos) {
            for (Map.Entry<String, String> rps : rpsRecebidos.entrySet()) {
                String[] chave = rps.getKey().split("/", -1);
                long numero = Long.parseLong(chave[2]);
                if ((cnpj.isEmpty() || cnpj.equals(chave[0])) && serie.equals(chave[1]) && numero >= inicial && numero <= fim) {
                    return "<Documento><DocModelo>NFSe</DocModelo><DocNumero>" + numero + "</DocNumero><DocSerie>" + serie
                            + "</DocSerie><DocProtocolo>" + rps.getValue() + "</DocProtocolo><DocSitCodigo>100</DocSitCodigo>"
                            + "<DocSitDescricao>Autorizado o uso da NFS-e</DocSitDescricao></Documento>";
                }
            }
        }
        return "<Documento><DocSitCodigo>217</DocSitCodigo><DocSitDescricao>Documento nao consta na base</DocSitDescricao></Documento>";
    }

    private static boolean cnpjValido(String cnpj) {
        if (!cnpj.matches("\\d{14}")) return false;
        for (int n = 12; n <= 13; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (cnpj.charAt(i) - '0') * ((n - 1 - i) % 8 + 2);
            }
            int dv = soma % 11 < 2 ? 0 : 11 - soma % 11;
            if (cnpj.charAt(n) - '0' != dv) return false;
        }
        return true;
    }

    private static String situacao(String codigo, String descricao) {
        return "<Situacao><SitCodigo>" + codigo + "</SitCodigo><SitDescricao>" + esc(descricao) + "</SitDescricao></Situacao>";
    }

    // ---------------------------------------------------------------- REST (issuer's NFC-e service)

    private void token(HttpExchange ex, String body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || !body.contains("client_credentials")) {
            responder(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        String credencial = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        // Any Basic credential that contains a colon gets a token, and the id and secret are never
        // checked, while the OAuth 2 client credentials grant has the server authenticate the
        // client before it issues a token.
        if (!credencial.contains(":")) {
            responder(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        responder(ex, 200, "application/json", new JSONObject().put("access_token", token).put("token_type", "bearer").toString());
    }

    private void rest(HttpExchange ex, String path, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replace("Bearer ", ""))) {
            responder(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        String texto = new String(body, StandardCharsets.UTF_8);
        JSONObject json = new JSONObject();
        int status = 200;
        if (path.endsWith("/nfce/xml")) {
            String doc = parteXml(texto);
            recebidos.add(doc);
            String resposta = nfce(doc);
            String codigo = tag(resposta, "SitCodigo");
            json.put("sefaz_status_code", codigo).put("status", tag(resposta, "SitDescricao")).put("issued_in_contingency", false);
            if (codigo.equals("100")) {
                json.put("xml", tag(resposta, "DocXMLBase64")).put("protocolo", tag(resposta, "DocProtocolo"));
            } else {
                status = 422;
            }
        } else if (path.endsWith("/nfce/discard")) {
            JSONObject pedido = new JSONObject(texto);
            recebidos.add(pedido.toString());
            if (pedido.optInt("numero_inicial") <= 0 || pedido.optInt("numero_final") < pedido.optInt("numero_inicial")) {
                json.put("codigo_status", "215").put("motivo", "Rejeicao: Faixa de numeracao invalida");
                status = 422;
            } else {
                String inut = "<retInutNFe><infInut><cStat>102</cStat><xMotivo>Inutilizacao de numero homologado</xMotivo><nProt>"
                        + protocolo() + "</nProt></infInut></retInutNFe>";
                json.put("codigo_status", "102").put("motivo", "Inutilizacao de numero homologado")
                        .put("xml", Base64.getEncoder().encodeToString(inut.getBytes(StandardCharsets.UTF_8)));
            }
        } else if (path.endsWith("/cancel")) {
            JSONObject pedido = new JSONObject(texto);
            recebidos.add(pedido.toString());
            Matcher m = Pattern.compile("/nfce/(\\d{44})/cancel$").matcher(path);
            if (!m.find() || pedido.optString("protocolo").isEmpty()) {
                json.put("informacao_evento", new JSONObject().put("codigo_status", "236").put("motivo", "Rejeicao: Chave de Acesso ou protocolo invalido"));
                status = 422;
            } else {
                String ev = "<retEvento><infEvento><chNFe>" + m.group(1) + "</chNFe><cStat>135</cStat><nProt>" + protocolo() + "</nProt></infEvento></retEvento>";
                json.put("xml", Base64.getEncoder().encodeToString(ev.getBytes(StandardCharsets.UTF_8)))
                        .put("informacao_evento", new JSONObject().put("codigo_status", "135").put("motivo", "Evento registrado e vinculado a NFC-e"));
            }
        } else {
            json.put("events", new org.json.JSONArray());
        }
        responder(ex, status, "application/json", json.toString());
    }

    /** The content of the multipart part named "xml". */
    private static String parteXml(String multipart) {
        int nome = multipart.indexOf("name=\"xml\"");
        if (nome < 0) return "";
        int inicio = multipart.indexOf("\r\n\r\n", nome) + 4;
        int fim = multipart.indexOf("\r\n--", inicio);
        return multipart.substring(inicio, fim);
    }

    // ---------------------------------------------------------------- helpers

    private String protocolo() {
        return String.format("1%02d%s%010d", 35, new SimpleDateFormat("yy").format(new Date()), protocolos.getAndIncrement());
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void responder(HttpExchange ex, int status, String tipo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean bemFormado(String xml) {
        try {
            javax.xml.parsers.DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Element primeiroFilho(Element el) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static Element procurar(Element el, String nome) {
        NodeList l = el.getElementsByTagNameNS("*", nome);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static String texto(Element el, String nome) {
        Element e = el == null ? null : procurar(el, nome);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** Text of the first element named tag in an XML text (its inner markup for a complex one). */
    private static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(2) : "";
    }

    private static String atributo(String xml, String tag, String atributo) {
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*" + atributo + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
