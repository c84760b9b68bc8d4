/*
 * Keeps the lines of a coupon under construction in a map keyed by section and mirrors them in
 * Persistencia.txt. fnGerarPersistencia builds a section line from objXmlEnvio's fragments and
 * stores it through fnGravarPersistencia. That method first makes sure the map is loaded, using
 * fnVerificarPersistencia and fnLerPersistencia. The lookup, change and removal methods edit only
 * the map, and fnAtualizarPersistencia deletes the file and writes the map back in section order.
 * Keys are 01, 03, 04 or 06, or 02 and 05 followed by D_PIPE and a per-line counter.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PersistenciaAuxiliar extends Utils{
	/**
	 * Maps section key to full line. A key equals the first one or two D_PIPE-separated fields of
	 * its line.
	 */
	HashMap<String,String> hmPersistencia = new HashMap<String,String>();
	Xml_ElementosEnvioNFCe  objXmlEnvio = new Xml_ElementosEnvioNFCe();

	/**
	 * Each case returns fnGravarPersistencia's result; a type outside 1 to 6 stores nothing and
	 * returns -1. Items and payments bump their counters before the line is built, so each new
	 * line carries the counter value after its increment.
	 */
	public int fnGerarPersistencia(String[] pszcParametros, 	// Recebe os valores dos parametros
								   int iTipoCupom, 				// Recebe o tipo de cupom
								   Context context){
		int iRetorno = -1;
		String sLinha = "";

		switch (iTipoCupom){
			case 1: 			//Gera Mestre identificado
				sLinha += "01" + D_PIPE;
				sLinha += objXmlEnvio.fnGerarIde(context);
				sLinha += objXmlEnvio.fnGerarEmit(context);
				sLinha += objXmlEnvio.fnGerarDest(pszcParametros);

				iRetorno = fnGravarPersistencia("01", sLinha, context);

				return iRetorno;

			case 2: 			//Gerar Itens
				fnIncrementarContadorItens();
				fnIncrementarTotalItens();

				sLinha += "02" + D_PIPE;
				sLinha += getContadorItens2String() + D_PIPE;
				sLinha += objXmlEnvio.fnGerarDet(pszcParametros, context);
				// The key repeats the counter placed in the line text, so each item has its own
				// entry. A repeated counter value would replace the earlier map entry.
				iRetorno = fnGravarPersistencia("02" + D_PIPE + getContadorItens2String(), sLinha, context);

				return iRetorno;

			case 3: 			//Gerar Totalizador
				sLinha += "03" + D_PIPE;
				sLinha += objXmlEnvio.fnGerarTotal(pszcParametros, context);

				iRetorno = fnGravarPersistencia("03", sLinha, context);

				return iRetorno;

			case 4: 			//Gera Informacoes de Transporte
				sLinha += "04" + D_PIPE;
				sLinha += objXmlEnvio.fnGerarTransp(pszcParametros, context);

				iRetorno = fnGravarPersistencia("04", sLinha, context);

				return iRetorno;

			case 5: 			//Gera Formas de Pagamento
				fnIncrementarContadorPagamentos();
				sLinha += "05" + D_PIPE;
				sLinha += getContadorPagamento2String() + D_PIPE;
				sLinha += objXmlEnvio.fnGerarPag(pszcParametros, context);

				iRetorno = fnGravarPersistencia("05" + D_PIPE + getContadorPagamento2String(), sLinha, context);

				return iRetorno;
			case 6: 			//Gera informacoes de intermediador, encerramento do cupom e info tecnologia
				sLinha += "06" + D_PIPE;
				sLinha += objXmlEnvio.fnGerarInfIntermed(context);
				sLinha += objXmlEnvio.fnGerarEncerramento(pszcParametros, context);
				sLinha += objXmlEnvio.fnGerarInfRespTec(context);

				iRetorno = fnGravarPersistencia("06", sLinha, context);

				return iRetorno;
		}
		return iRetorno;
	}

	/**
	 * A non-empty pszcOpcional must parse as an integer and is padded to three digits. Index 02
	 * with opcional 7 looks up 02, D_PIPE, 007; 1234 stays 1234. Non-numeric input throws
	 * NumberFormatException, which this class's TelleviaException handlers do not catch. A missing
	 * key returns an empty string.
	 */
	public String fnRetornarLinhaPersistencia(String pszcIndice, String pszcOpcional){
		String sLinha = "";
		int iIndice = 0;

		//Verifica se o indice é opcional
		if (!fnTaVazio(pszcOpcional)){
			iIndice = Integer.parseInt(pszcOpcional);
			pszcIndice += D_PIPE + fnFormatarValor("%03d",iIndice);
		}

		if(hmPersistencia.containsKey(pszcIndice)){
			sLinha = hmPersistencia.get(pszcIndice);
		}

		return sLinha;
	}

	/**
	 * Uses the same key rule as fnRetornarLinhaPersistencia and reads the tag from the stored
	 * line. A missing key gives an empty string.
	 */
	public String fnRetornarValorPersistencia(String pszcIndice, String pszcOpcional, String pszcTag){
		String sValor = "";
		int iIndice = 0;

		//Verifica se o indice é opcional
		if (!fnTaVazio(pszcOpcional)){
			iIndice = Integer.parseInt(pszcOpcional);
			pszcIndice += D_PIPE + fnFormatarValor("%03d",iIndice);
		}

		if(hmPersistencia.containsKey(pszcIndice)){
			String sLinha = hmPersistencia.get(pszcIndice);
			sValor = fnRetornarValorTagXML(sLinha, pszcTag);
		}

		return sValor;
	}

	/**
	 * Returns 1 after replacing a non-empty line and -11 when the key held an empty line, which is
	 * then left removed. Returns -1 when the key is absent. Only the map changes, and a
	 * NumberFormatException from pszcOpcional is not caught here.
	 */
	public int fnAlterarLinhaPersistencia(String pszcConstante, String pszcOpcional, String pszcLinha){
		int iIndice = 0;
		int iRetorno = -1;

		try{
			if (!fnTaVazio(pszcOpcional)){
				iIndice = Integer.parseInt(pszcOpcional);
				pszcConstante += D_PIPE + fnFormatarValor("%03d",iIndice);
			}

			if (hmPersistencia.containsKey(pszcConstante)){
				String sLinha = hmPersistencia.remove(pszcConstante);
				if (!fnTaVazio(sLinha)){
					hmPersistencia.put(pszcConstante, pszcLinha);
					iRetorno = 1;
				}else{
					return -11;
				}
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao atualizar indice da persistencia");
		}
		return iRetorno;
	}

	/**
	 * An absent key returns -11 here. On success the edited line replaces the old one in the map
	 * only.
	 */
	public int fnAlterarValorPersistencia(String pszcConstante, String pszcOpcional, String pszcTag, String pszcValor){
		int iIndice = 0;
		String sValor = "";
		int iRetorno = 1;

		try{
			if (!fnTaVazio(pszcOpcional)){
				iIndice = Integer.parseInt(pszcOpcional);
				pszcConstante += D_PIPE + fnFormatarValor("%03d",iIndice);
			}

			if (hmPersistencia.containsKey(pszcConstante)){
				sValor = hmPersistencia.remove(pszcConstante);
				sValor = fnAlterarValorTagXML(sValor, pszcTag, pszcValor);
				hmPersistencia.put(pszcConstante, sValor);
			}else{
				return -11;
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao realizar substituicao de valor na persistencia");
		}
		return iRetorno;
	}

	/**
	 * Returns 1 when delete succeeds and -52 when it does not, as for an absent file. Only a
	 * TelleviaException is turned into the -52 exception.
	 */
	public int fnApagaArquivoPersistencia(Context context){
		boolean bRetorno = true;
		int iRetorno = -52;

		try{
			File classFile = new File(fnPastaArquivos(context), "Persistencia.txt");
			bRetorno = classFile.delete();
			if (bRetorno) {
				iRetorno = 1;
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-52, "Erro ao apagar a persistencia");
		}
		return iRetorno;
	}

	/**
	 * Deleting first makes the file end up with the map's lines in a fixed order: 01, items 1 to
	 * getContadorItens, 03, 04, payments 1 to getContadorPagamento, then 06. Item or payment
	 * numbers with no entry, such as a removed item, are skipped.
	 */
	public int fnAtualizarPersistencia(Context context){
		int iContador = 1;
		String sLinhaPersistencia = "";
		int iRetorno;

		fnApagaArquivoPersistencia(context);

		try{
			sLinhaPersistencia = fnRetornarLinhaPersistencia("01", "");
			if(!fnTaVazio(sLinhaPersistencia)){
				gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
			}
			for (iContador=1; iContador <= getContadorItens(); iContador++){
				// The number is padded with %03d, so item 4 is read from key 02, D_PIPE, 004.
				sLinhaPersistencia = fnRetornarLinhaPersistencia("02", iContador + "");
				if(!fnTaVazio(sLinhaPersistencia)){
					gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
				}
			}

			sLinhaPersistencia = fnRetornarLinhaPersistencia("03", "");
			if(!fnTaVazio(sLinhaPersistencia)){
				gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
			}

			sLinhaPersistencia = fnRetornarLinhaPersistencia("04", "");
			if(!fnTaVazio(sLinhaPersistencia)){
				gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
			}

			for (iContador=1; iContador <= getContadorPagamento(); iContador++){
				sLinhaPersistencia = fnRetornarLinhaPersistencia("05", iContador + "");
				if(!fnTaVazio(sLinhaPersistencia)){
					gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
				}
			}

			sLinhaPersistencia = fnRetornarLinhaPersistencia("06", "");
			if(!fnTaVazio(sLinhaPersistencia)){
				gerarArquivo(sLinhaPersistencia + "\r\n", "Persistencia.txt", context);
			}

			iRetorno = 1;

		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao realizar atualizacao de persistencia");
		}

		return iRetorno;
	}

	/**
	 * Throws -99 for empty text. The line is stored in the map and written to the file only when
	 * fnVerificarPersistencia reports 1. Otherwise nothing is stored and -1 is returned. Reusing
	 * an index replaces its map entry.
	 */
	public int fnGravarPersistencia(String pszcIndice, String pszcLinha, Context context){
		int iRetorno = -1;

		if(fnTaVazio(pszcLinha)){
			throw new TelleviaException(-99, "Nao existe conteudo para gerar a persistencia");
		}

		if(fnVerificarPersistencia(context) == 1){							//Carrega a persistencia
			hmPersistencia.put(pszcIndice, pszcLinha);
			gerarArquivo(pszcLinha + "\r\n", "Persistencia.txt", context);	//Grava linha no arquivo
			iRetorno = 1;
		}
		return iRetorno;
	}

	/**
	 * Rebuilds the map from the file after clearing it. A line split into three fields is keyed by
	 * the first two; any other line is keyed by the first field. The stored line is reassembled
	 * from the first three or the first two fields, so later fields are dropped. A line without
	 * D_PIPE, an empty line or an unreadable file ends in a -52 TelleviaException, leaving the map
	 * cleared or partly filled.
	 */
	public int fnLerPersistencia(Context context){
		File classFile;
		FileInputStream classInput;

		hmPersistencia.clear();											//Limpa o Hashmap

		try{
			classFile = new File(fnPastaArquivos(context), "Persistencia.txt");
			classInput = new FileInputStream(classFile);
			BufferedReader classReader = new BufferedReader(new InputStreamReader(classInput));	//Instancia novo BufferedReader
			String sLine;
			String sChave;
			while ((sLine = classReader.readLine()) != null) {				//Isola cada linha do arquivo de persistencia
				// split takes a regular expression, and the backslash prefix makes a one-character
				// D_PIPE match literally.
				String[] arrayLinha = sLine.split("\\" + D_PIPE);
				if(arrayLinha.length == 3){									//Preenche as chaves
					sChave = arrayLinha[0] + D_PIPE + arrayLinha[1];
					sLine = sChave + D_PIPE + arrayLinha[2];
				}else{
					sChave = arrayLinha[0];
					sLine = sChave + D_PIPE + arrayLinha[1];
				}
				hmPersistencia.put(sChave, sLine);									//Adiciona no hashmap
			}
			classReader.close();
			return 1;
		}catch(Exception ex){
			throw new TelleviaException(-52, "Erro ao ler arquivo de persistencia");
		}
	}

	/**
	 * Without pszcOpcional the key uses the current item counter as getContadorItens2String gives
	 * it. The entry is removed, not replaced, and the total item count drops only if the removed
	 * line was non-empty. Returns 1, or -11 for an absent key, or -1 when the removed line was
	 * empty.
	 */
	public int fnRemoverLinhaPersistencia(String pszcConstante, String pszcOpcional){
		String sIndice = "";
		int iIndice = 0;
		int iRetorno = -1;

		try{
			if (!fnTaVazio(pszcOpcional)){
				iIndice = Integer.parseInt(pszcOpcional);
				sIndice = pszcConstante + D_PIPE + fnFormatarValor("%03d",iIndice);
			}else{
				sIndice = pszcConstante + D_PIPE + getContadorItens2String();
			}

			if (hmPersistencia.containsKey(sIndice)){
				String sLinha = hmPersistencia.remove(sIndice);
				if (!fnTaVazio(sLinha)){
					fnSubtrairTotalItens();
					iRetorno = 1;
				}
			}else{
				return -11;
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao remover indice da persistencia");
		}
		return iRetorno;
	}

	/**
	 * Cuts every occurrence of the exact text open tag, value, close tag from the stored line,
	 * taking the value from fnRetornarValorTagXML. For tag vProd holding 10.00, each
	 * <vProd>10.00</vProd> goes. Returns -11 when the key is absent.
	 */
	public int fnRemoverValorPersistencia(String pszcConstante, String pszcOpcional, String pszcTag){
		int iIndice = 0;
		String sLinha = "";
		String sTagInicial;
		String sTagFinal;
		String sValorPersistencia = "";
		int iRetorno = 1;

		try{
			sTagInicial = "<" + pszcTag + ">";
			sTagFinal = "</" + pszcTag + ">";

			if (!fnTaVazio(pszcOpcional)){
				iIndice = Integer.parseInt(pszcOpcional);
				pszcConstante += D_PIPE + fnFormatarValor("%03d",iIndice);
			}

			if (hmPersistencia.containsKey(pszcConstante)){
				sLinha = hmPersistencia.remove(pszcConstante);
				String sValor = fnRetornarValorTagXML(sLinha, pszcTag);
				sValorPersistencia = sLinha.replace(sTagInicial + sValor + sTagFinal, "");
				hmPersistencia.put(pszcConstante, sValorPersistencia);
			}else{
				return -11;
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Erro ao realizar remocao de valor na persistencia");
		}
		return iRetorno;
	}

	/**
	 * Returns 1 without reading the file when EstadoCFe is 0, 5 or 6, or when the map already has
	 * entries. Otherwise the file is loaded, replacing the map, and 1 is returned only if entries
	 * result; an empty file gives -52. A read failure surfaces as a -52 TelleviaException with
	 * this method's message.
	 */
	public int fnVerificarPersistencia(Context context){
		int iRetorno = -52;
		String sEstado = "";

		try{
			sEstado = Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1,context); 					// Recupera o Estado
			if((sEstado.equals("0") || sEstado.equals("5") || sEstado.equals("6")) ||
					(fnVerificarPersistenciaMemoria() == 1)){											//Verifica se a persistencia esta processando em modo memoria
				iRetorno = 1;
			}else{
				if(fnLerPersistencia(context) == 1){									//Carrega a persistencia para a memoria
					if (fnVerificarPersistenciaMemoria() == 1){
						iRetorno = 1;
					}
				}else{
					return iRetorno;
				}
			}
		}catch(TelleviaException ex){
			throw new TelleviaException(-52, "Erro ao verificar persistencia");
		}
		return iRetorno;
	}

	public int fnVerificarPersistenciaMemoria(){
		int iRetorno = -1;
		if(!(hmPersistencia.isEmpty()) && (hmPersistencia.size() > 0)){
			iRetorno = 1;
		}
		return iRetorno;
	}

	/**
	 * Empties only the map and leaves Persistencia.txt as it is, so fnVerificarPersistencia can
	 * load it again.
	 */
	public int fnZerarPersistenciaMemoria(){
		try{
			hmPersistencia.clear();
			return 1;
		}catch(TelleviaException ex){
			throw new TelleviaException(-1, "Nao foi possivel descarregar a persistencia em memoria");
		}
	}
}
