/*
 * Default channel used as AComunicacao.COMUNICACAO_PADRAO: operations that need a real link throw
 * TelleviaComunicacaoException, while escreverQrCode and fechar do nothing.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

public final class ComunicacaoNaoImpl extends AComunicacao {

	@Override
	public boolean escreverDados(String _szMensagem) {
		throw new TelleviaComunicacaoException("Impossivel escrever os dados. Classe de Comunicacao nao implementada!");
	}

	@Override
	public String getParameter(String _szChave) {
		throw new TelleviaComunicacaoException("Impossivel retornar algum parametro da comunicacao. Classe de Comunicacao nao implementada!");
	}

	@Override
	public void iniciar() {
		throw new TelleviaComunicacaoException("Impossivel inicializar a comunicacao. Classe de Comunicacao nao implementada!");
	}

	@Override
	public void setParameter(String _szChave, String _szValor) {
		throw new TelleviaComunicacaoException("Impossivel definir algum parametro da comunicacao. Classe de Comunicacao nao implementada!");
	}

	@Override
	public boolean lerDados(char[] _cRecebido) {
		throw new TelleviaComunicacaoException("Impossivel ler os dados. Classe de Comunicacao nao implementada!");
	}

	@Override
	public void escreverQrCode(String dados) {
	}

	@Override
	public void fechar(){};

	@Override
	public boolean isConnected() {
		// Reports true with no link, so callers that check this go on to the methods that throw.
		return true;
	}

	@Override
	public boolean escreverDados(byte[] _szMensagem) {
		// Unlike the String overload, the byte overload returns false instead of throwing.
		return false;
	}

	@Override
	public void setContext(Context context) {
		// Throws with the iniciar message, so setting a context on the default channel fails.
		throw new TelleviaComunicacaoException("Impossivel inicializar a comunicacao. Classe de Comunicacao nao implementada!");
	}

}
