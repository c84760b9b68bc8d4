/*
 * Stand-in for a network (TCP) receipt printer: listens on 127.0.0.1, keeps every byte it receives,
 * and answers each status request (ENQ, 0x05, or DLE EOT n) with its status byte. The default
 * status 0x06 reads as "ready, printing finished" to AComunicacao.fnAguardarTerminoImpressao.
 * A command frame (FS, type, command, data, XOR checksum of the frame before it, CR or NUL, NUL,
 * line feed) with a right checksum is answered ':' + its five-digit result code (erroFs) + status
 * digit '0'; a frame with a wrong checksum is discarded unanswered.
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
	/** Result code answered to each command frame (0: done). */
	public volatile int erroFs = 0;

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

	/** Waits up to ms milliseconds for the received bytes to hold trecho; returns them all. */
	public String aguardar(String trecho, long ms) throws InterruptedException {
		return aguardar(trecho, 0, ms);
	}

	/** The same, for what was received after the first desde bytes; returns only that part. */
	public String aguardar(String trecho, int desde, long ms) throws InterruptedException {
		long fim = System.currentTimeMillis() + ms;
		while (!recebido().substring(desde).contains(trecho) && System.currentTimeMillis() < fim) {
			Thread.sleep(20);
		}
		return recebido().substring(desde);
	}

	private void aceitar() {
		while (!server.isClosed()) {
			try (Socket cliente = server.accept()) {
				InputStream in = cliente.getInputStream();
				OutputStream out = cliente.getOutputStream();
				int anterior = -1;
				int penultimo = -1;
				ByteArrayOutputStream quadro = null;
				int b;
				while ((b = in.read()) != -1) {
					synchronized (recebido) {
						recebido.write(b);
					}
					if (quadro == null && b == 0x1C) {
						quadro = new ByteArrayOutputStream();
					}
					if (quadro != null) {
						if (b == '\n' && anterior == 0x00) {
							responderQuadro(quadro.toByteArray(), out);
							quadro = null;
						} else {
							quadro.write(b);
						}
					}
					boolean dleEot = penultimo == 0x10 && anterior == 0x04;
					if (quadro == null && (b == 0x05 || dleEot)) {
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

	/** Frame without its line feed: ... checksum, CR or NUL, NUL. */
	private void responderQuadro(byte[] quadro, OutputStream out) throws IOException {
		if (quadro.length < 4) {
			return;
		}
		int xor = 0;
		for (int i = 0; i < quadro.length - 3; i++) {
			xor ^= quadro[i] & 0xFF;
		}
		if (xor == (quadro[quadro.length - 3] & 0xFF)) {
			out.write(String.format(":%05d0", erroFs).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
