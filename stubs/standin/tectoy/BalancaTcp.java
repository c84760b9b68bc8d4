/*
 * Stand-in for the network scale (TCP): listens on 127.0.0.1, keeps every byte it receives (product
 * registrations arrive as tab-separated fields) and has a clock and a MAC address. The scale's query
 * commands are hidden (empty) in the code and put nothing on the wire, so it cannot tell them apart:
 * transmitirDataHora / transmitirMac make it send its clock (dd MM yyyy HH mm ss) or its MAC (six
 * decimal octets, then END MAC) on the open connection, tab-separated, as its answers are.
 */
package standin.tectoy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BalancaTcp implements AutoCloseable {
	private final ServerSocket servidor;
	private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
	private volatile Socket cliente;
	public volatile LocalDateTime relogio = LocalDateTime.now();
	public volatile int[] mac = {0, 26, 43, 60, 77, 255};

	public BalancaTcp() throws IOException {
		servidor = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::atender, "BalancaTcp");
		t.setDaemon(true);
		t.start();
	}

	public int porta() {
		return servidor.getLocalPort();
	}

	private void atender() {
		while (!servidor.isClosed()) {
			try (Socket s = servidor.accept()) {
				cliente = s;
				InputStream in = s.getInputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0; )
					synchronized (recebido) {
						recebido.write(buf, 0, n);
					}
			} catch (IOException fim) {
				// connection closed
			}
		}
	}

	/** Everything received, one char per byte. */
	public String recebido() {
		synchronized (recebido) {
			return new String(recebido.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	public void transmitirDataHora() throws IOException {
		transmitir(relogio.format(DateTimeFormatter.ofPattern("dd\tMM\tyyyy\tHH\tmm\tss")));
	}

	public void transmitirMac() throws IOException {
		StringBuilder s = new StringBuilder();
		for (int octeto : mac)
			s.append(octeto).append('\t');
		transmitir(s + "\r\nEND\tMAC");
	}

	/** Drops the open connection with a reset, as a scale switched off mid-conversation. */
	public void derrubar() throws IOException {
		cliente.setSoLinger(true, 0);
		cliente.close();
	}

	private void transmitir(String resposta) throws IOException {
		long limite = System.currentTimeMillis() + 5000;
		while (cliente == null && System.currentTimeMillis() < limite)
			Thread.onSpinWait();
		if (cliente == null)
			throw new IOException("Nenhuma conexao aberta com a balanca");
		cliente.getOutputStream().write(resposta.getBytes(StandardCharsets.ISO_8859_1));
		cliente.getOutputStream().flush();
	}

	@Override
	public void close() throws IOException {
		servidor.close();
		if (cliente != null)
			cliente.close();
	}
}
