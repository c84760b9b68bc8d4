// Stand-in for a SAT CF-e device (the fiscal hardware behind every SAT driver's stand-in: FTDI's
// channel, Gertec's SatGerLib, Dimep's channel, the network servers). It records each command it
// receives and answers status, sale and cancel from it: the sale answer carries the received CF-e
// back in Base64, issued as a SAT does (key, number, date and time, serial, QR code signature, the
// emitter's registered name and address, item values, totals with the subtotal discount or surcharge,
// and change), and a sale whose payments don't reach its total is refused; a cancel must name the
// last key issued and is answered with the cancel CF-e (keyed under the sale's emitter) carrying that
// sale's emitter, consumer and total.
package standin.sat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SatDevice {
    /** Every command received, as "code|session|fields...". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final String serialNumber;
    /** Activation code the device accepts; null accepts any non-empty one. */
    public String activationCode;
    public String lastKey = "";
    /** Environment the SAT was activated in (1 production, 2 tests) and the taxpayer's registered data. */
    public String tpAmb = "2";
    public String razaoSocial = "EMPRESA TESTE LTDA";
    public String nomeFantasia = "LOJA TESTE";
    public String[] endereco = {"RUA DAS FLORES", "100", "CENTRO", "SAO PAULO", "01001000"};
    private Document lastSale;
    /**
     * Numbering starts at zero with each new instance, whereas a real SAT keeps its CF-e sequence
     * across restarts.
     */
    private int documentNumber;

    public SatDevice(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public SatDevice() {
        this("900004019");
    }

    /** Answers a pipe-separated command: 7 status, 3 sale, 4 cancel. */
    public synchronized String command(String command) {
        received.add(command);
        String code = command.split("\\|", 2)[0];
        // The CF-e is the last field and is kept whole.
        String[] f = command.split("\\|", "4".equals(code) ? 5 : 4);
        String session = f.length > 1 ? f[1] : "0";
        String activation = f.length > 2 ? f[2] : "";
        if (!activationOk(activation)) {
            return "7".equals(code) ? session + "|10001|Codigo de ativacao invalido.|1999||"
                    : session + "|" + ("3".equals(code) ? "06001" : "07001") + "|1999|Codigo de ativacao invalido.|||";
        }
        switch (code) {
            case "7":
                return status(session);
            case "3":
                return sale(session, f.length > 3 ? f[3] : "");
            case "4":
                return cancel(session, f.length > 3 ? f[3] : "", f.length > 4 ? f[4] : "");
            default:
                return session + "|99999|1999|Comando desconhecido.|||";
        }
    }

    public String status(String session, String activation) {
        return command("7|" + session + "|" + activation);
    }

    public String sale(String session, String activation, String cfe) {
        return command("3|" + session + "|" + activation + "|" + cfe);
    }

    public String cancel(String session, String activation, String key, String cfe) {
        return command("4|" + session + "|" + activation + "|" + key + "|" + cfe);
    }

    private boolean activationOk(String activation) {
        return activationCode == null ? !activation.isEmpty() : activationCode.equals(activation);
    }

    private String status(String session) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Network and memory fields are fixed here (DHCP, loopback addresses, an all-zero MAC, 4
        // GB), and the used memory is only the count of documents issued followed by KB, whereas a
        // real SAT reports its actual configuration and storage; all three last-key fields repeat
        // lastKey.
        return session + "|10000|Resposta com Sucesso.|0000||" + serialNumber
                + "|DHCP|127.0.0.1|00:00:00:00:00:01|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1|CONECTADO|ALTO|4 GB|"
                + documentNumber + " KB|" + now + "|01.00.00|00.07|" + lastKey + "|" + lastKey + "|" + lastKey
                + "|" + now + "|" + now + "|20200101|20300101|0";
    }

    private String sale(String session, String cfe) {
        Document doc = parse(cfe);
        Element inf = doc == null || !"CFe".equals(doc.getDocumentElement().getTagName()) ? null
                : child(doc.getDocumentElement(), "infCFe", false);
        if (inf == null) {
            return session + "|06010|1999|Erro de validacao do conteudo.|||";
        }
        documentNumber++;
        Element emit = child(inf, "emit", true);
        String key = key(text(emit, "CNPJ"), session);
        inf.setAttribute("Id", key);
        String now = timestamp();
        Element ide = child(inf, "ide", true);
        issue(ide, key, now);
        // the taxpayer's registered data, which the SAT keeps since its activation
        Node after = child(emit, "CNPJ", true).getNextSibling();
        emit.insertBefore(element(doc, "xNome", razaoSocial), after);
        emit.insertBefore(element(doc, "xFant", nomeFantasia), after);
        Element ender = (Element) emit.insertBefore(doc.createElement("enderEmit"), after);
        String[] tags = {"xLgr", "nro", "xBairro", "xMun", "CEP"};
        for (int i = 0; i < tags.length; i++) {
            ender.appendChild(element(doc, tags[i], endereco[i]));
        }
        child(inf, "dest", true);
        // each item's value, the totals and the change
        BigDecimal vProd = BigDecimal.ZERO, vDesc = BigDecimal.ZERO, vOutro = BigDecimal.ZERO;
        NodeList dets = inf.getElementsByTagName("det");
        for (int i = 0; i < dets.getLength(); i++) {
            Element prod = child((Element) dets.item(i), "prod", true);
            BigDecimal item = money(text(prod, "qCom")).multiply(money(text(prod, "vUnCom"))).setScale(2, RoundingMode.HALF_EVEN);
            prod.insertBefore(element(doc, "vProd", item.toPlainString()), child(prod, "vUnCom", true).getNextSibling());
            prod.appendChild(element(doc, "vItem", item.subtract(money(text(prod, "vDesc"))).add(money(text(prod, "vOutro"))).toPlainString()));
            vProd = vProd.add(item);
            vDesc = vDesc.add(money(text(prod, "vDesc")));
            vOutro = vOutro.add(money(text(prod, "vOutro")));
        }
        Element total = child(inf, "total", true);
        Element icmsTot = (Element) total.insertBefore(doc.createElement("ICMSTot"), total.getFirstChild());
        String[][] tot = {{"vICMS", "0.00"}, {"vProd", vProd.toPlainString()}, {"vDesc", vDesc.toPlainString()},
                {"vPIS", "0.00"}, {"vCOFINS", "0.00"}, {"vPISST", "0.00"}, {"vCOFINSST", "0.00"}, {"vOutro", vOutro.toPlainString()}};
        for (String[] t : tot) {
            icmsTot.appendChild(element(doc, t[0], t[1]));
        }
        BigDecimal vCFe = vProd.subtract(vDesc).add(vOutro);
        Element descAcr = child(total, "DescAcrEntr", false);
        if (descAcr != null) {
            vCFe = vCFe.subtract(money(text(descAcr, "vDescSubtot"))).add(money(text(descAcr, "vAcresSubtot")));
        }
        total.insertBefore(element(doc, "vCFe", vCFe.toPlainString()), icmsTot.getNextSibling());
        Element pgto = child(inf, "pgto", true);
        BigDecimal paid = BigDecimal.ZERO;
        NodeList mps = pgto.getElementsByTagName("vMP");
        for (int i = 0; i < mps.getLength(); i++) {
            paid = paid.add(money(mps.item(i).getTextContent()));
        }
        if (paid.compareTo(vCFe) < 0) {
            documentNumber--;
            return session + "|06010|1999|Erro de validacao do conteudo: pagamento menor que o total.|||";
        }
        pgto.appendChild(element(doc, "vTroco", paid.subtract(vCFe).setScale(2, RoundingMode.HALF_EVEN).toPlainString()));
        child(inf, "infAdic", true);
        lastKey = key;
        lastSale = doc;
        return session + "|06000|0000|Emitido com sucesso + conteudo notas.|||" + encode(write(doc)) + "|" + now
                + "|" + key + "|" + vCFe.toPlainString() + "|" + text(child(inf, "dest", true), "CPF") + "|" + signature(key) + "|";
    }

    private String cancel(String session, String key, String cfe) {
        // Only the last key issued can be cancelled, but this stub applies no time limit to the
        // cancel, unlike a real SAT.
        if (lastKey.isEmpty() || !lastKey.equals(key)) {
            return session + "|07007|1999|Chave de acesso do CF-e a cancelar invalida.|||";
        }
        Document doc = parse(cfe);
        Element inf = doc == null || !"CFeCanc".equals(doc.getDocumentElement().getTagName()) ? null
                : child(doc.getDocumentElement(), "infCFe", false);
        if (inf == null) {
            return session + "|07010|1999|Erro de validacao do conteudo.|||";
        }
        documentNumber++;
        Element ide = child(inf, "ide", true);
        Element sale = child(lastSale.getDocumentElement(), "infCFe", false);
        String cancelKey = key(text(child(sale, "emit", true), "CNPJ"), session);
        inf.setAttribute("Id", cancelKey);
        String now = timestamp();
        issue(ide, cancelKey, now);
        // the cancelled sale's emitter, consumer and total
        for (String name : new String[]{"emit", "dest"}) {
            Element mine = child(inf, name, true);
            inf.replaceChild(doc.importNode(child(sale, name, true), true), mine);
        }
        String vCFe = text(child(sale, "total", true), "vCFe");
        child(inf, "total", true).appendChild(element(doc, "vCFe", vCFe));
        lastKey = cancelKey;
        return session + "|07000|0000|Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.|||" + encode(write(doc))
                + "|" + now + "|" + cancelKey + "|" + vCFe + "|" + signature(cancelKey) + "|";
    }

    /** The fields the SAT fills in the identification: state, number, model, serial, document, date and time, check digit, environment, QR code signature. */
    private void issue(Element ide, String key, String now) {
        Document doc = ide.getOwnerDocument();
        String[][] fields = {{"cUF", key.substring(3, 5)}, {"cNF", key.substring(40, 46)}, {"mod", "59"},
                {"nserieSAT", pad(serialNumber, 9)}, {"nCFe", pad(String.valueOf(documentNumber), 6)},
                {"dEmi", now.substring(0, 8)}, {"hEmi", now.substring(8)}, {"cDV", key.substring(46)}, {"tpAmb", tpAmb}};
        Node first = ide.getFirstChild();
        for (String[] f : fields) {
            ide.insertBefore(element(doc, f[0], f[1]), first);
        }
        ide.appendChild(element(doc, "assinaturaQRCODE", signature(key)));
    }

    /** "CFe" + 44 digits: state, year and month, CNPJ, model 59, serial, number, session, check digit. */
    private String key(String cnpj, String session) {
        String digits = "35" + new SimpleDateFormat("yyMM").format(new Date())
                + pad(cnpj.replaceAll("\\D", ""), 14) + "59" + pad(serialNumber, 9)
                + pad(String.valueOf(documentNumber), 6) + pad(session.replaceAll("\\D", ""), 6);
        int sum = 0;
        int weight = 2;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += (digits.charAt(i) - '0') * weight;
            weight = weight == 9 ? 2 : weight + 1;
        }
        int check = 11 - sum % 11;
        return "CFe" + digits + (check >= 10 ? 0 : check);
    }

    private static String pad(String digits, int size) {
        String padded = "0".repeat(Math.max(0, size - digits.length())) + digits;
        return padded.substring(padded.length() - size);
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String write(Document doc) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first child element of that name; made (appended) when create is true and there is none. */
    private static Element child(Element parent, String name, boolean create) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return create ? (Element) parent.appendChild(parent.getOwnerDocument().createElement(name)) : null;
    }

    private static Element element(Document doc, String name, String text) {
        Element e = doc.createElement(name);
        e.setTextContent(text);
        return e;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name, false);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static BigDecimal money(String v) {
        return v.isEmpty() ? BigDecimal.ZERO.setScale(2) : new BigDecimal(v);
    }

    /** Stands for the SAT's signature of the QR code: a digest of the key under the device's serial. */
    private String signature(String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(sha.digest((serialNumber + key).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
