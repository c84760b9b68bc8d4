package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The NFC-e settings file, NFCe_Framework.xml, in the framework's folder (Utils.fnPastaArquivos).
 * Its values live in the holders Objetos hands out; ElementosXmlAuxiliar gives the file's layout.
 */
public class Op_XmlAuxiliar {

	public static final String ARQUIVO = "NFCe_Framework.xml";

	public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
	public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
	static ElementosXmlAuxiliar gs = (ElementosXmlAuxiliar) Objetos.getInstance(39);

	static File arquivoXml(Context context) {
		return new File(Utils.fnPastaArquivos(context), ARQUIVO);
	}

	/**
	 * Loads every holder from the file. A missing or unreadable file leaves the holders as they
	 * are, and so does a tag the file lacks or whose value its holder refuses.
	 */
	public static void lerXmlAuxiliar(Context context) {
		Element raiz;
		try {
			Document document = new SAXBuilder().build(arquivoXml(context));
			raiz = document.getRootElement();
		} catch (Exception e) {
			return;
		}
		for (Object[] grupo : ElementosXmlAuxiliar.GRUPOS) {
			Element elemento = raiz;
			for (String nome : ((String) grupo[0]).split("\\\\")) {
				if (elemento != null) elemento = elemento.getChild(nome);
			}
			if (elemento == null) continue;
			Tags holder = (Tags) Objetos.getInstance((Integer) grupo[1]);
			for (String tag : ((String) grupo[2]).split(" ")) {
				String valor = elemento.getChildText(tag);
				if (valor == null) continue;
				try {
					holder.inserirTag(tag, valor);
				} catch (TelleviaException e) {
					// the holder keeps its value
				}
			}
		}
	}

	/**
	 * Writes a file with the default values only when no readable file exists; an existing one is
	 * never overwritten.
	 */
	public static void GerarXmlAuxiliar(Context context) {
		try {
			new SAXBuilder().build(arquivoXml(context));
		} catch (Exception e) {
			Utils.gravarArquivoXml(gs.montarXml(true), ARQUIVO, context);
		}
	}

	/**
	 * Writes every holder's values to the file.
	 */
	public static void fnGravarValorXML(Context context) {
		Utils.gravarArquivoXml(gs.montarXml(false), ARQUIVO, context);
	}

	/**
	 * The holder of the group named classe (the last part of its path, e.g. "ICMS10" or "SP"), or
	 * null for a name no group has.
	 */
	public static Tags escolherObj(String classe) {
		for (Object[] grupo : ElementosXmlAuxiliar.GRUPOS) {
			String caminho = (String) grupo[0];
			if (caminho.substring(caminho.lastIndexOf('\\') + 1).equals(classe)) {
				return (Tags) Objetos.getInstance((Integer) grupo[1]);
			}
		}
		return null;
	}

	/**
	 * o_status lists the allowed states as comma-separated values; throws when the current
	 * EstadoCFe is not among them.
	 */
	public void maquinaStatus(String o_status) {
		String smStatus = o_c.getEstadoCFe();
		String status = "";

		switch (Integer.valueOf(smStatus)) {
			case 0:
				status = "CF-e em estado inativo";
				break;
			case 1:
				status = "CF-e aberto";
				break;
			case 2:
				status = "CF-e em estado de venda";
				break;
			case 3:
				status = "CF-e em estado de totalizacao";
				break;
			case 4:
				status = "CF-e em estado de pagamento";
				break;
			case 5:
				status = "CF-e encerrado";
				break;
			case 6:
				status = "CF-e em estado de cancelamento";
				break;
		}

		for (String permitido : o_status.split(",")) {
			if (permitido.equals(smStatus)) {
				return;
			}
		}
		throw new TelleviaException("Status atual - " + status);
	}

	/**
	 * The 44-digit access key: cUF, year and month of emission, the issuer's CNPJ, model, series,
	 * number, emission type, an 8-digit cNF (stored in IDE\cNF) and the mod-11 check digit. The cNF
	 * is drawn afresh for each note: a key built again for the same series and number (the
	 * contingency XML, built after its .ctg name) keeps the cNF of the last key.
	 */
	public String gerarChaveAcesso(Context context) {
		String serieNumero = digitos(Utils.pesquisarValor("IDE\\Serie", 1, context), 3)
				+ digitos(Utils.pesquisarValor("IDE\\nNF", 1, context), 9);
		String anterior = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		String cNF = Utils.pesquisarValor("IDE\\cNF", 1, context);
		if (anterior.length() != 44 || !anterior.substring(22, 34).equals(serieNumero) || !cNF.matches("\\d{8}")) {
			cNF = String.format("%08d", new SecureRandom().nextInt(100000000));
		}
		Utils.RegAlterarValor("IDE\\cNF", cNF, 1, context);

		String chave = digitos(Utils.pesquisarValor("IDE\\cUF", 1, context), 2)
				+ new SimpleDateFormat("yyMM").format(new Date())
				+ digitos(Utils.pesquisarValor("EMIT\\CNPJ", 1, context), 14)
				+ digitos(Utils.pesquisarValor("IDE\\Mod", 1, context), 2)
				+ serieNumero
				+ digitos(Utils.pesquisarValor("IDE\\tpEmis", 1, context), 1)
				+ cNF;
		return chave + digitoVerificador(chave);
	}

	/**
	 * The digits of valor, zero-padded on the left to tamanho.
	 */
	static String digitos(String valor, int tamanho) {
		String numeros = valor.replaceAll("[^0-9]", "");
		if (numeros.length() > tamanho) {
			throw new TelleviaException(-1, "Valor " + valor + " excede " + tamanho + " digitos na chave de acesso");
		}
		return String.format("%" + tamanho + "s", numeros).replace(' ', '0');
	}

	/**
	 * Mod 11 with weights 2 to 9 from the rightmost digit; a remainder of 0 or 1 gives 0.
	 */
	static int digitoVerificador(String chave) {
		int soma = 0;
		int peso = 2;
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = (peso == 9) ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return (resto < 2) ? 0 : 11 - resto;
	}
}
