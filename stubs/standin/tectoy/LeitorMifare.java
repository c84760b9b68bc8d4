/*
 * Stand-in for the K2's MiFare reader (the MiFareCardAidl binder of the ID card service): answers the
 * binder transactions of idcard.aidl.MifareService's proxy (codes 3 to 16) from the card placed on it
 * (aproximar / afastar). The card is a MiFare Classic 1K: 64 blocks of 16 bytes, block 0 holding the
 * UID, each sector's last block its key A, access bits and key B (FF x 6 when new), value blocks in
 * the MiFare layout. Reads and writes need the block's sector authenticated with its key; halt drops
 * the authentication. Status 0 is success. Records each call (a call repeated back to back once).
 */
package standin.tectoy;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LeitorMifare extends Binder {
	public static final int OK = 0;
	public static final int SEM_CARTAO = 1;
	public static final int ERRO_AUTENTICACAO = 2;
	public static final int ERRO_BLOCO = 3;
	private static final String DESCRITOR = "com.sunmi.idcardservice.MiFareCardAidl";
	private static final byte[] ATQA_SAK = {0x04, 0x00, 0x08};

	public final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());
	public final String versao = "1.0";
	private byte[] uid;
	private byte[][] blocos;
	private int setorAutenticado = -1;

	/** Places a new card with this 4-byte UID on the reader; returns its blocks. */
	public synchronized byte[][] aproximar(byte[] uid) {
		this.uid = uid.clone();
		blocos = new byte[64][16];
		System.arraycopy(uid, 0, blocos[0], 0, 4);
		blocos[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
		blocos[0][5] = ATQA_SAK[2];
		blocos[0][6] = ATQA_SAK[0];
		blocos[0][7] = ATQA_SAK[1];
		for (int b = 3; b < 64; b += 4) {
			Arrays.fill(blocos[b], (byte) 0xFF);
			blocos[b][6] = (byte) 0xFF;
			blocos[b][7] = 0x07;
			blocos[b][8] = (byte) 0x80;
			blocos[b][9] = 0x69;
		}
		setorAutenticado = -1;
		return blocos;
	}

	public synchronized void afastar() {
		uid = null;
		blocos = null;
		setorAutenticado = -1;
	}

	private void registrar(String chamada) {
		synchronized (chamadas) {
			if (chamadas.isEmpty() || !chamadas.get(chamadas.size() - 1).equals(chamada))
				chamadas.add(chamada);
		}
	}

	private static void bytes(Parcel reply, byte[] valor, int tamanho) {
		reply.writeByteArray(tamanho < 0 ? null : Arrays.copyOf(valor, tamanho));
	}

	private int acesso(int bloco) {
		if (blocos == null)
			return SEM_CARTAO;
		if (bloco < 0 || bloco >= 64)
			return ERRO_BLOCO;
		// Only whether the sector is authenticated is checked, never the access bits in its
		// trailer, whereas a real MiFare Classic card allows or refuses each read, write and value
		// operation by those bits and by which key was used.
		return bloco / 4 == setorAutenticado ? OK : ERRO_AUTENTICACAO;
	}

	private static boolean chaveConfere(byte[] trailer, int inicio, byte[] chave) {
		return chave != null && chave.length >= 6 && Arrays.equals(trailer, inicio, inicio + 6, chave, 0, 6);
	}

	/** The value of a value block, or null when the block is not in the value layout. */
	private Integer valor(int bloco) {
		byte[] b = blocos[bloco];
		int v = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
		int inv = (b[4] & 0xFF) | (b[5] & 0xFF) << 8 | (b[6] & 0xFF) << 16 | (b[7] & 0xFF) << 24;
		int v2 = (b[8] & 0xFF) | (b[9] & 0xFF) << 8 | (b[10] & 0xFF) << 16 | (b[11] & 0xFF) << 24;
		return v == ~inv && v == v2 && b[12] == (byte) ~b[13] ? v : null;
	}

	private int gravarValor(int bloco, int v) {
		if (bloco % 4 == 3 || bloco == 0)
			return ERRO_BLOCO;
		byte[] b = blocos[bloco];
		for (int i = 0; i < 4; i++) {
			b[i] = b[i + 8] = (byte) (v >> (8 * i));
			b[i + 4] = (byte) ~(v >> (8 * i));
		}
		b[12] = b[14] = (byte) bloco;
		b[13] = b[15] = (byte) ~bloco;
		return OK;
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code < 3 || code > 16)
			return super.onTransact(code, data, reply, flags);
		data.enforceInterface(DESCRITOR);
		int status;
		switch (code) {
			case 3: {
				registrar("rfhalt");
				status = blocos == null ? SEM_CARTAO : OK;
				setorAutenticado = -1;
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}
			case 4: {
				int n = data.readInt();
				registrar("getCPUCardState");
				reply.writeNoException();
				reply.writeInt(blocos == null ? SEM_CARTAO : OK);
				bytes(reply, new byte[]{(byte) (blocos == null ? 0 : 1)}, n);
				return true;
			}
			case 5: {
				int n1 = data.readInt(), n2 = data.readInt();
				registrar("rfCard");
				reply.writeNoException();
				reply.writeInt(blocos == null ? SEM_CARTAO : OK);
				bytes(reply, blocos == null ? new byte[0] : new byte[]{ATQA_SAK[2]}, n1);
				bytes(reply, blocos == null ? new byte[0] : uid, n2);
				return true;
			}
			case 6: {
				data.readInt();
				int bloco = data.readInt();
				byte[] chave = data.createByteArray();
				registrar("rfAuthEntication(" + bloco + ")");
				if (blocos == null)
					status = SEM_CARTAO;
				else if (bloco < 0 || bloco >= 64)
					status = ERRO_BLOCO;
				else {
					byte[] trailer = blocos[bloco / 4 * 4 + 3];
					// Either key A (trailer bytes 0 to 5) or key B (bytes 10 to 15) authenticates
					// the sector here, whichever the supplied key matches, while a real MiFare
					// Classic card checks the key only against the one key that the authentication
					// command names.
					status = chaveConfere(trailer, 0, chave) || chaveConfere(trailer, 10, chave) ? OK : ERRO_AUTENTICACAO;
					setorAutenticado = status == OK ? bloco / 4 : -1;
				}
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}
			case 7: {
				int bloco = data.readInt(), n = data.readInt();
				registrar("rfRead(" + bloco + ")");
				status = acesso(bloco);
				reply.writeNoException();
				reply.writeInt(status);
				// A trailer block comes back with its key A bytes as stored, while a real MiFare
				// Classic card never discloses key A and returns zeros in those six bytes.
				bytes(reply, status == OK ? blocos[bloco] : new byte[0], n);
				return true;
			}
			case 8: {
				int bloco = data.readInt();
				byte[] dados = data.createByteArray();
				registrar("rfWrite(" + bloco + ")");
				status = acesso(bloco);
				if (status == OK && (bloco == 0 || dados == null))
					status = ERRO_BLOCO;
				if (status == OK)
					blocos[bloco] = Arrays.copyOf(dados, 16);
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}
			case 9: {
				int bloco = data.readInt(), n = data.readInt();
				registrar("rfReadVal(" + bloco + ")");
				status = acesso(bloco);
				Integer v = status == OK ? valor(bloco) : null;
				if (status == OK && v == null)
					status = ERRO_BLOCO;
				int[] valores = new int[Math.max(n, 0)];
				if (v != null && n > 0)
					valores[0] = v;
				reply.writeNoException();
				reply.writeInt(status);
				reply.writeIntArray(n < 0 ? null : valores);
				return true;
			}
			case 10:
			case 11:
			case 12: {
				int bloco = data.readInt(), v = data.readInt();
				String nome = code == 10 ? "rfInitVal" : code == 11 ? "rfIncrement" : "rfDecrement";
				registrar(nome + "(" + bloco + "," + v + ")");
				status = acesso(bloco);
				if (status == OK && code == 10)
					status = gravarValor(bloco, v);
				else if (status == OK) {
					Integer atual = valor(bloco);
					status = atual == null ? ERRO_BLOCO : gravarValor(bloco, code == 11 ? atual + v : atual - v);
				}
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}
			case 13: {
				int bloco = data.readInt(), n1 = data.readInt(), n2 = data.readInt(), n3 = data.readInt();
				registrar("readNAN(" + bloco + ")");
				// Authenticates with the sector's own key A and answers the key, its type and the block.
				status = blocos == null ? SEM_CARTAO : bloco < 0 || bloco >= 64 ? ERRO_BLOCO : OK;
				byte[] trailer = status == OK ? blocos[bloco / 4 * 4 + 3] : new byte[16];
				if (status == OK)
					setorAutenticado = bloco / 4;
				reply.writeNoException();
				reply.writeInt(status);
				bytes(reply, Arrays.copyOf(trailer, 6), n1);
				bytes(reply, status == OK ? new byte[]{'A'} : new byte[0], n2);
				bytes(reply, status == OK ? blocos[bloco] : new byte[0], n3);
				return true;
			}
			case 14:
			case 15: {
				int n1 = data.readInt(), n2 = data.readInt();
				registrar(code == 14 ? "readSBInfo" : "getEMID");
				reply.writeNoException();
				reply.writeInt(blocos == null ? SEM_CARTAO : OK);
				if (code == 14) {
					bytes(reply, blocos == null ? new byte[0] : uid, n1);
					bytes(reply, blocos == null ? new byte[0] : ATQA_SAK, n2);
				} else {
					bytes(reply, versao.getBytes(), n1);
					bytes(reply, blocos == null ? new byte[0] : uid, n2);
				}
				return true;
			}
			default: {
				int ms = data.readInt();
				registrar("beep(" + ms + ")");
				reply.writeNoException();
				reply.writeInt(OK);
				return true;
			}
		}
	}
}
