// Stand-in for a SAT CF-e device (the fiscal hardware behind every SAT driver's stand-in: FTDI's
// channel, Gertec's SatGerLib, Dimep's channel, the network servers). It records each command it
// receives and answers status, sale and cancel from it: the sale answer carries the received CF-e
// back in Base64 under a key it makes up from the CF-e, a cancel must name the last key issued.
package standin.sat;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SatDevice {
    /** Every command received, as "code|session|fields...". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final String serialNumber;
    /** Activation code the device accepts; null accepts any non-empty one. */
    public String activationCode;
    public String lastKey = "";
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
        return session + "|10000|Resposta com Sucesso.|0000||" + serialNumber
                + "|DHCP|127.0.0.1|00:00:00:00:00:01|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1|CONECTADO|ALTO|4 GB|"
                + documentNumber + " KB|" + now + "|01.00.00|00.07|" + lastKey + "|" + lastKey + "|" + lastKey
                + "|" + now + "|" + now + "|20200101|20300101|0";
    }

    private String sale(String session, String cfe) {
        if (!cfe.contains("<CFe") || !cfe.contains("<infCFe")) {
            return session + "|06010|1999|Erro de validacao do conteudo.|||";
        }
        documentNumber++;
        String key = key(find(cfe, "emit", "CNPJ"), session);
        String issued = cfe.contains("Id=\"CFe") ? cfe : cfe.replaceFirst("<infCFe", "<infCFe Id=\"" + key + "\"");
        lastKey = key;
        return session + "|06000|0000|Emitido com sucesso + conteudo notas.|||" + encode(issued) + "|" + timestamp()
                + "|" + key + "|" + value(find(cfe, "total", "vCFe")) + "|" + find(cfe, "dest", "CPF") + "|";
    }

    private String cancel(String session, String key, String cfe) {
        if (lastKey.isEmpty() || !lastKey.equals(key)) {
            return session + "|07007|1999|Chave de acesso do CF-e a cancelar invalida.|||";
        }
        if (!cfe.contains("<CFeCanc")) {
            return session + "|07010|1999|Erro de validacao do conteudo.|||";
        }
        documentNumber++;
        String cancelKey = key(find(cfe, "ide", "CNPJ"), session);
        String issued = cfe.replaceFirst("<infCFe", "<infCFe Id=\"" + cancelKey + "\"");
        lastKey = cancelKey;
        return session + "|07000|0000|Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.|||" + encode(issued)
                + "|" + timestamp() + "|" + cancelKey + "|0.00||";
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

    private static String find(String xml, String parent, String tag) {
        Matcher m = Pattern.compile("<" + parent + "[ >].*?<" + tag + ">([^<]*)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String value(String v) {
        return v.isEmpty() ? "0.00" : v;
    }

    private static String encode(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
