/*
 * Stand-in for the Urano scale on the USB-serial line (attach it with UsbSerialProber.conectar): on
 * each ENQ (0x05) it answers its weight, "*" first when the weight is stable, then "PESO " and the
 * kilograms, ending with the end-of-answer mark P01; anything else gets no answer.
 */
package standin.tectoy;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

public class BalancaUrano implements Function<byte[], byte[]> {
	public volatile double pesoKg;
	public volatile boolean estavel = true;

	public BalancaUrano(double pesoKg) {
		this.pesoKg = pesoKg;
	}

	@Override
	public byte[] apply(byte[] recebido) {
		if (recebido.length != 1 || recebido[0] != 0x05)
			return null;
		String resposta = (estavel ? "*" : " ") + "PESO " + String.format(Locale.ROOT, "%07.3f", pesoKg) + " kg P01";
		return resposta.getBytes(StandardCharsets.ISO_8859_1);
	}
}
