/*
 * Stand-in for a network (TCP) receipt printer: listens on 127.0.0.1, keeps every byte it receives,
 * and answers each status request (ENQ, 0x05, or DLE EOT n) with its status byte. The default
 * status 0x06 reads as "ready, printing finished" to AComunicacao.fnAguardarTerminoImpressao.
 */
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TcpPrinterStandIn implements AutoCloseable {

	private final ServerSocket server;
	private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
	/** Byte answered to each status request. */
	public volatile int status = 0x06;

	public TcpPrinterStandIn() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::aceitar, "TcpPrinterStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Everything received so far, one char per byte. */
	public String recebido() {
		synchronized (recebido) {
			return new String(recebido.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	private void aceitar() {
		while (!server.isClosed()) {
			try (Socket cliente = server.accept()) {
				InputStream in = cliente.getInputStream();
				OutputStream out = cliente.getOutputStream();
				int anterior = -1;
				int penultimo = -1;
				int b;
				while ((b = in.read()) != -1) {
					synchronized (recebido) {
						recebido.write(b);
					}
					boolean dleEot = penultimo == 0x10 && anterior == 0x04;
					if (b == 0x05 || dleEot) {
						out.write(status);
						out.flush();
					}
					penultimo = anterior;
					anterior = b;
				}
			} catch (IOException e) {
				// conexao encerrada; aguarda a proxima
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
