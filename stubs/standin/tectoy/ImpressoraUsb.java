/*
 * Stand-in for the K2's USB printer (printer class, bulk endpoints): keeps every byte written to its
 * OUT endpoint and answers each read of its IN endpoint with its status byte (0x12 ready; bit 4 cover
 * open, bit 32 out of paper).
 */
package standin.tectoy;

import java.io.ByteArrayOutputStream;

public class ImpressoraUsb {
	public static final int PRONTA = 0x12;
	public static final int TAMPA_ABERTA = 0x12 | 4;
	public static final int SEM_PAPEL = 0x12 | 32;

	private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
	public volatile int status = PRONTA;

	/** Bytes written to the OUT endpoint; returns how many were taken. */
	public synchronized int receber(byte[] dados, int inicio, int tamanho) {
		recebido.write(dados, inicio, tamanho);
		return tamanho;
	}

	/** A read of the IN endpoint: the status byte. */
	public int responder(byte[] destino, int inicio, int tamanho) {
		if (tamanho < 1)
			return 0;
		destino[inicio] = (byte) status;
		return 1;
	}

	public synchronized byte[] recebido() {
		return recebido.toByteArray();
	}
}
