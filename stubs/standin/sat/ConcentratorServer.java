// Stand-in for the Tellevia SAT concentrator that tellevia.sat.mobile.ConcentratorClient reaches:
// on 127.0.0.1 it answers the UDP discovery phrase, then per TCP connection reads one JSON request
// followed by its MD5 and "|", hands the document to its SatDevice (VENDA: sale, CANCELAMENTO:
// cancel) and writes the device's answer before closing.
package standin.sat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConcentratorServer implements AutoCloseable {
    private static final Pattern REQUEST = Pattern.compile("(\\{.*\\})([0-9a-f]{32})\\|", Pattern.DOTALL);

    public final SatDevice sat;
    private final DatagramSocket udp;
    private final ServerSocket tcp;

    public ConcentratorServer(SatDevice sat) throws IOException {
        this.sat = sat;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        this.udp = new DatagramSocket(0, loopback);
        this.tcp = new ServerSocket(0, 5, loopback);
        SatNetworkServer.daemon(this::discovery);
        SatNetworkServer.daemon(this::requests);
    }

    public int discoveryPort() {
        return udp.getLocalPort();
    }

    public int port() {
        return tcp.getLocalPort();
    }

    private void discovery() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if ("Is there anybody in there?".equals(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8))) {
                    byte[] answer = "Just nod if you can hear me".getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void requests() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                Matcher m = null;
                int b;
                while (m == null && (b = in.read()) >= 0) {
                    request.write(b);
                    byte[] r = request.toByteArray();
                    // the request ends with "}", the 32 hex digits of its MD5 and "|"
                    if (r.length > 34 && r[r.length - 1] == '|' && r[r.length - 34] == '}') {
                        m = REQUEST.matcher(request.toString(StandardCharsets.UTF_8));
                        if (!m.matches()) {
                            m = null;
                        }
                    }
                }
                String answer = m == null ? "|||REQUISICAO INVALIDA|" : answer(m.group(1), m.group(2));
                socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    private String answer(String json, String hash) throws Exception {
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8))).toString(16);
        if (!hash.equals("0".repeat(32 - md5.length()) + md5)) {
            return "|||HASH INVALIDO|";
        }
        String session = field(json, "CA");
        String activation = field(json, "CodAtiv");
        Matcher doc = Pattern.compile("\"Doc\": \"(.*)\"\\}$", Pattern.DOTALL).matcher(json);
        String document = doc.find() ? doc.group(1) : "";
        if ("CANCELAMENTO".equals(field(json, "TipoDoc"))) {
            return sat.cancel(session, activation, field(json, "Cfe"), document);
        }
        return sat.sale(session, activation, document);
    }

    private static String field(String json, String name) {
        // Fields are found only when written as "name": "value", with exactly one space after the
        // colon and no escaped quote inside the value, although JSON allows any spacing and
        // escapes; a field that isn't found reads as an empty string.
        Matcher m = Pattern.compile("\"" + name + "\": \"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    @Override
    public void close() throws IOException {
        udp.close();
        tcp.close();
    }
}
