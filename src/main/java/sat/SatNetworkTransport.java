/*
 * Reaches a SAT server over the network. send first broadcasts a UDP discovery request to learn
 * the server's address and port, then opens a TCP connection, writes the NUL-terminated command,
 * reads until the reply ends with a NUL and answers with a single 'K'. The discovered address and
 * port stay in the fields between calls, and discovery does not clear them when no answer arrives,
 * so a server found earlier is reused. send returns null on any exception or while no port is
 * known.
 */
package sat;


import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import br.com.tellevia.framework.mobile.TextConcat;

public final class SatNetworkTransport implements SatTransport {
    public InetAddress serverAddress;

    public int serverPort = 0;

    /**
     * Broadcasts a discovery request and records the address and port of the
     * first server that answers.
     */
    public final void discoverServer() throws IOException {
        DatagramSocket datagramSocket = new DatagramSocket();
        try {
        datagramSocket.setBroadcast(true);
        // Up to three attempts, each waiting 3 seconds for an answer; the attempt number goes into
        // the request.
        for (int attempt = 0; attempt < 3; attempt++) {
            String request = TextConcat.concat("S|0|0|1|1|0|hello|", attempt, "\0");
            // The broadcast address and port are settings, so a run can reach a SAT on this machine.
            datagramSocket.send(new DatagramPacket(request.getBytes(), request.length(),
                    InetAddress.getByName(System.getProperty("sat.discovery.address", "255.255.255.255")),
                    Integer.getInteger("sat.discovery.port", 27016)));
            byte[] buffer = new byte[1024];
            DatagramPacket reply = new DatagramPacket(buffer, 1024);
            datagramSocket.setSoTimeout(3000);
            try {
                datagramSocket.receive(reply);
                if (reply.getLength() > 0) {
                    this.serverAddress = reply.getAddress();
                    // The reply body is the TCP port as decimal text; a non-numeric body throws
                    // NumberFormatException out of discoverServer, which send turns into null.
                    this.serverPort = Integer.parseInt(new String(reply.getData(), 0, reply.getLength()).trim());
                    break;
                }
            } catch (SocketTimeoutException e) {
                // no answer, try again
            }
        }
        } finally {
            datagramSocket.close();
        }
    }

    @Override
    public final String send(int timeoutSeconds, String command) {
        String message = command + '\0';
        String response = null;
        try {
            discoverServer();
            if (this.serverPort == 0) {
                return null;
            }
            Socket socket = new Socket(this.serverAddress, this.serverPort);
            try {
            // Read timeout in milliseconds, e.g. 20 seconds becomes 20000; a read that times out
            // throws, and send then returns null.
            socket.setSoTimeout(timeoutSeconds * 1000);
            if (socket.isConnected()) {
                PrintWriter printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                printWriter.print(message);
                printWriter.flush();
                response = "";
                char[] buffer = new char[8192];
                while (true) {
                    int read = bufferedReader.read(buffer, 0, 8192);
                    // A read of zero, or -1 at end of stream, ends the loop with whatever was
                    // collected and sends no 'K'.
                    if (read > 0) {
                        response = response + String.valueOf(buffer, 0, read);
                        // keep reading until the reply ends with a NUL, then acknowledge it
                        if (buffer[read - 1] != '\0') {
                            continue;
                        }
                        printWriter.print('K');
                        printWriter.flush();
                    }
                    // trim also removes the trailing NUL, because String.trim strips every
                    // character up to U+0020.
                    response = response.trim();
                    break;
                }
            }
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        // null when no server is known or an exception is thrown.
        return response;
    }
}
