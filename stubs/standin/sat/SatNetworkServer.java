// Stand-in for the SAT network utility that sat.SatNetworkTransport reaches: it listens on
// 127.0.0.1, answers the UDP discovery ("S|...|hello|") with its TCP port, then takes one
// NUL-terminated SAT command per TCP connection, answers the SatDevice reply NUL-terminated and
// waits for the client's 'K'.
package standin.sat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SatNetworkServer implements AutoCloseable {
    public final SatDevice sat;
    private final DatagramSocket udp;
    private final ServerSocket tcp;

    public SatNetworkServer(SatDevice sat) throws IOException {
        this.sat = sat;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        this.udp = new DatagramSocket(0, loopback);
        this.tcp = new ServerSocket(0, 5, loopback);
        daemon(this::discovery);
        daemon(this::commands);
    }

    public int discoveryPort() {
        return udp.getLocalPort();
    }

    private void discovery() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (request.startsWith("S|") && request.contains("|hello|")) {
                    byte[] port = String.valueOf(tcp.getLocalPort()).getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(port, port.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void commands() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream command = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) > 0) {
                    command.write(b);
                }
                String answer = sat.command(command.toString(StandardCharsets.UTF_8)) + '\0';
                socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                in.read(); // the client's 'K'
            } catch (IOException e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task, "sat-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        udp.close();
        tcp.close();
    }
}
