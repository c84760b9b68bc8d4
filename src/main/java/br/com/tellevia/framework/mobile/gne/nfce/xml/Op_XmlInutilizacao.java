/*
 * Builds an NFC-e number-range inutilization XML, writes it as XML_Inutilizacao.xml, and returns
 * the result of Utils.gravarArquivoXml. preencherXml fills the ElementosXMlInutilizacao fields
 * from the caller's values and from auxiliary data. Any failure is rethrown as TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMlInutilizacao;

import org.jdom2.Element;

public class Op_XmlInutilizacao extends Op_XmlAuxiliar {

	ElementosXMlInutilizacao gs_inut = new ElementosXMlInutilizacao();

	public String gerarXmlInutilizacao(final String numInicial, final String numFinal, final String serie,
			final String justificativa, final Context ctx) {
		try {
			this.preencherXml(numInicial, numFinal, serie, justificativa, ctx);
			String diretorio;

			try {
				this.gs_inut.vinculaXml();
				diretorio = Utils.gravarArquivoXml(this.gs_inut.inutilizacao, "XML_Inutilizacao.xml", ctx);
			} catch (final Exception e) {
				// If vinculaXml fails, a parentless clone of the inutilizacao element is written
				// instead.
				Element element;
				element = this.gs_inut.inutilizacao.clone();
				element.detach();
				diretorio = Utils.gravarArquivoXml(element, "XML_Inutilizacao.xml", ctx);
			}
			return diretorio;

		} catch (final Exception e) {
			throw new TelleviaException(ExceptionLogFormatter.format(e, new StringBuilder("Erro ao criar xml de cancelamento: ")));
		}
	}

	public void preencherXml(final String numInicial, final String numFinal, final String serie, final String justificativa, final Context ctx) {
		// This call must run first, because it loads the o_em and o_c objects that are read below.
		Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
		String ultimaVersao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, ctx);

		// NT version "15002" is written as "3.10"; any other value is used unchanged.
		if (ultimaVersao.equals("15002")) {
			ultimaVersao = "3.10";
		}

		this.gs_inut.modeloDocumento.setText("NFCe");
		this.gs_inut.versao.setText(ultimaVersao);
		this.gs_inut.cnpjEmissor.setText(Op_XmlAuxiliar.o_em.getCNPJ());
		this.gs_inut.ambiente.setText(Op_XmlAuxiliar.o_c.getTipoAmbiente());
		this.gs_inut.numeroInicial.setText(numInicial);
		this.gs_inut.numeroFinal.setText(numFinal);
		this.gs_inut.serie.setText(serie);
		this.gs_inut.justificativa.setText(justificativa);
	}

}
