/*
 * Base for operations that validate a set of named parameters and turn them into a persistence
 * line. processar fixes the order of the steps. First the subclass checks the document state, then
 * the load check runs unless iTipoSAT is 1. Next fnValidarParametro builds the name/value text,
 * and the subclass's gerarPersistencia turns it into the line that is logged. The steps share the
 * inherited erro field as a status that each one overwrites, along with textoPersistencia and the
 * fuel list that validarParametros fills.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.io.File;
import java.util.ArrayList;

public abstract class Persistencia extends Utils{

	public abstract String gerarPersistencia(String pszcXMLInformacao, Context context);

	public abstract void verificaMaquina(Context context);

	/**
	 * Persistencia.txt is read only while textoPersistencia is empty, so later calls reuse the
	 * text already loaded.
	 */
	public void verificarlerPersistencia(int iTipoSAT, Context context){
		ArrayList<String> names = new ArrayList<String>();
		if (textoPersistencia.equals("")){
			textoPersistencia = fnLerArquivoTexto("Persistencia.txt", context);
			lerPersistenciaPorLinha(names, context);
			persistenciaMemoria_flag = true;
		}
	}

	/**
	 * The boolean result of delete is not checked, so an absent file returns normally. Only an
	 * exception from locating the folder or deleting is wrapped.
	 */
	public void fnApagaArquivoPersistencia(Context context){
		try{
			File classFile = new File(fnPastaArquivos(context), "Persistencia.txt");
			classFile.delete();
		} catch(Exception ex) {
			throw new TelleviaException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro ao deletar arquivo: ")));
		}
	}

	/**
	 * Only a full pass returns. A content whose length is outside its range stops the loop with
	 * erro -99, and the TelleviaException this causes is caught below and rethrown with the
	 * validation prefix. Blank content is kept without a length check. Example: min 2 and max 4
	 * accept ab and abcd but reject a. An empty parameter array leaves erro at -99 and also
	 * throws.
	 */
	public String fnValidarParametro( String[] szcParametros, String[] szcConteudoParametros, int[] iTamanhoMinimoParametros, int[] iTamanhoMaximoParametros ){
		erro = -99;
		ArrayList<String> alValoresValidados = new ArrayList<String>();
		String StrValoresValidados = "";
		try{
			for (int y=0; y < szcParametros.length; y++){
				if(!szcParametros[y].trim().equals("") || !szcParametros[y].trim().equals(" ") || !szcParametros[y].trim().equals(null)){
					if(!szcConteudoParametros[y].trim().isEmpty()){
						// matches tests the whole string, so .{2,4} means two to four characters,
						// none of them a line break.
						String stringTamanho = ".{" + iTamanhoMinimoParametros[y] + "," + iTamanhoMaximoParametros[y] +"}";
						if (!szcConteudoParametros[y].matches(stringTamanho)){
							erro = -99;
							break;
						}else{
							erro = 1;
							alValoresValidados.add(szcConteudoParametros[y]);
						}
					}else{
						alValoresValidados.add(szcConteudoParametros[y]);
						erro = 1;
					}
				}
			}
			if (erro == 1){
				for (int z = 0; z < alValoresValidados.size(); z++){
					// Kept values were added in parameter order with no gaps, so index z pairs
					// each name with its own content. The text is name, D_CERQUILHA, value, D_PIPE
					// repeated, ending with D_PIPE.
					StrValoresValidados += szcParametros[z] + D_CERQUILHA + alValoresValidados.get(z) + D_PIPE;
				}
			}else{
				throw new TelleviaException("Parametro invalido ou nulo");
			}
		} catch ( Exception ex ) {
			throw new TelleviaException(ExceptionLogFormatter.format(ex, new StringBuilder("Erro ao validar parametros: ")));
		}
		return StrValoresValidados;
	}

	/**
	 * Returns 1 for text with non-whitespace content and -99 for blank text. A null argument
	 * throws TelleviaException.
	 */
	public int fnPersistenciaMemoria(String pszcXMLInformacao){
		erro = -1;
		try{
			if(pszcXMLInformacao.trim().equals("") || pszcXMLInformacao.trim().equals(" ") || pszcXMLInformacao.trim().equals(null)){
				erro = -99;
			}else{
				erro = 1;
			}
		}catch(Exception e){
			throw new TelleviaException("Linha nao contem conteudo");
		}
		return erro;
	}


	/**
	 * With the base fnVerificaPersistenciaMemoria this yields -52; a subclass override returning 1
	 * gives 1.
	 */
	public int fnVerificaCargaPersistencia(){
		erro = -1;
		try{
			if(fnVerificaPersistenciaMemoria() == 1 || fnVerificaPersistenciaMemoria() == 1 ){
				erro = 1;
			}else{
				erro = -52;
			}
		}catch(Exception e){
			throw new TelleviaException("Nao foi possivel carregar a lista de persistencia para memoria");
		}

		return erro;
	}

	public int fnVerificaPersistenciaMemoria(){//Sem implementacao: sempre retorna -1
		erro = -1;
		return -1;
	}

	public int fnZerarPersistenciaMemoria() {
		try{
			erro = 1;
			return 1;
		}catch(Exception e){
			throw new TelleviaException("Nao foi possivel descarregar a persistencia da memoria");
		}
	}

	public void processar(String[] szcParametros, String[] szcConteudoParametros, int iTipoSAT,
			int[] iTamanhoMinimoParametros, int[] iTamanhoMaximoParametros, Context context) {
		// The operation must be allowed in the document's current state (each subclass's states).
		verificaMaquina(context);
		if(iTipoSAT != 1){
			erro =fnVerificaCargaPersistencia();
		}

		// The erro left by the load check is overwritten here, with 1 on success. The logging
		// below therefore depends on that value and on whatever gerarPersistencia leaves in erro.
		String StrValoresValidados = fnValidarParametro( szcParametros, szcConteudoParametros, iTamanhoMinimoParametros, iTamanhoMaximoParametros);
		String bRetorno = gerarPersistencia(StrValoresValidados, context);
		if (erro == 1){
			log(16, "Gravacao de linha na persistencia realizada com sucesso");
			// The line itself is logged only when it has non-blank content; a null line throws
			// from fnPersistenciaMemoria.
			erro = fnPersistenciaMemoria(bRetorno);
			if(erro == 1){
				log(16, bRetorno);
			}
		}
	}

	/**
	 * A bad length throws at once and names the tag. The catch rethrows only the message, so the
	 * code becomes 0. Every content is kept, blank or not. When the first name is pszcProdANP,
	 * contents are also appended to valoresConfCombustivel before any length check, so they remain
	 * there even if validation then fails.
	 */
	public String validarParametros( String[] szcParametros, String[] szcConteudoParametros, int[] iTamanhoMinimoPametros, int[] iTamanhoMaximoPametros){
		String StrValoresValidados = "";
		try{
			if(szcParametros[0].equalsIgnoreCase("pszcProdANP")){// Analise de validação ANP
				for (int x=0; x < szcParametros.length; x++){
					if(!szcConteudoParametros[x].equals("") || !szcConteudoParametros[x].equals(" ") || szcConteudoParametros[x].equals(null)){
						valoresConfCombustivel.add(szcConteudoParametros[x]);
					}
				}
			}
			ArrayList<String> alValoresValidados = new ArrayList<String>();

			for (int y=0; y < szcParametros.length; y++){
				if((!szcParametros[y].equals("") || !szcParametros[y].equals(" ") || !szcParametros[y].equals(null)) && !szcConteudoParametros[y].isEmpty()){
					log(16, "Analisando valores");
					String stringTamanho = ".{"+ iTamanhoMinimoPametros[y] +"," + iTamanhoMaximoPametros[y] +"}";
					if (!szcConteudoParametros[y].matches(stringTamanho)){
						throw new TelleviaException("Erro no preenchimento da(s) tag(s)! Valor da tag " + szcParametros[y]+ " fora da especificacao!");
					}
				}
				alValoresValidados.add(szcConteudoParametros[y]);
			}

			for (int z = 0; z < alValoresValidados.size(); z++){//Monta o texto da persistencia
				// This logs the text built so far, before the current pair is appended.
				log(16, "Adicionando texto persistencia: " + StrValoresValidados);
				StrValoresValidados += szcParametros[z] + D_CERQUILHA + alValoresValidados.get(z) + D_PIPE;
			}

		}catch(Exception ex){
			throw new TelleviaException(ex.getMessage());
		}
		return StrValoresValidados;
	}
}
