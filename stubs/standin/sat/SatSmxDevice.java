// Stand-in for a SAT-CR device on a USB-serial line speaking SMX messages ("smx\r\n", "key: value"
// header lines, CRLFs, the body; content-size, edc-word CRC-16 of the body, optional zlib): it
// takes the bytes written to the port (com.hoho stand-in's device function), and for each whole
// message (ConsultarStatusOperacional, EnviarDadosVenda, CancelarUltimaVenda) answers a message of
// the same code whose body is its SatDevice's reply.
package standin.sat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.InflaterInputStream;

public class SatSmxDevice implements Function<byte[], byte[]> {
    public final SatDevice sat;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public SatSmxDevice(SatDevice sat) {
        this.sat = sat;
    }

    @Override
    public synchronized byte[] apply(byte[] written) {
        pending.writeBytes(written);
        String text = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
        int start = text.indexOf("smx\r\n");
        int end = text.indexOf("\r\n\r\n\r\n", Math.max(start, 0));
        if (start < 0 || end < 0) {
            return new byte[0];
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line : text.substring(start + 5, end).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        int size = Integer.parseInt(headers.getOrDefault("content-size", "0"));
        byte[] all = pending.toByteArray();
        int bodyStart = end + 6;
        if (all.length < bodyStart + size) {
            return new byte[0];
        }
        byte[] body = java.util.Arrays.copyOfRange(all, bodyStart, bodyStart + size);
        pending.reset();
        pending.write(all, bodyStart + size, all.length - bodyStart - size);
        if (!String.valueOf(crc(body)).equals(headers.get("edc-word"))) {
            return new byte[0];
        }
        if ("z-compressed".equals(headers.get("content-type"))) {
            body = inflate(body);
        }
        String code = headers.getOrDefault("code", "");
        String[] f = new String(body, StandardCharsets.UTF_8).split("\\|", "CancelarUltimaVenda".equals(code) ? 4 : 3);
        String reply;
        if ("ConsultarStatusOperacional".equals(code)) {
            reply = sat.status(f[0], f.length > 1 ? f[1] : "");
        } else if ("EnviarDadosVenda".equals(code)) {
            reply = sat.sale(f[0], f[1], f.length > 2 ? f[2] : "");
        } else if ("CancelarUltimaVenda".equals(code)) {
            reply = sat.cancel(f[0], f[1], f[2], f.length > 3 ? f[3] : "");
        } else {
            return new byte[0];
        }
        byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
        String header = "smx\r\ncode: " + code + "\r\ncontent-type: octet-stream\r\ncontent-size: " + answer.length
                + "\r\nedc-word: " + crc(answer) + "\r\n\r\n\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.getBytes(StandardCharsets.UTF_8));
        out.writeBytes(answer);
        return out.toByteArray();
    }

    /** CRC-16, polynomial 0x1021, high bit first, starting at 0. */
    static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 255) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    private static byte[] inflate(byte[] data) {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
