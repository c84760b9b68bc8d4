/*
 * Applies or cancels a surcharge on one sold item kept in Persistencia.txt. Both substitution
 * methods follow the same steps: read the whole file, take the last line matching the item index,
 * validate its tags, edit that line, then delete and regenerate the file. Each failure sets a code
 * in the shared Utils.erro before throwing. substituirTag also needs Utils.pszTipoDescAcres to
 * have been set beforehand.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Acrescimo extends Processos {
	
	public Acrescimo() { }
	
	@Override
	public void substituirTag( String pszSubTot, String pszValorDescAcres, Context ctx ) throws TelleviaException {
		
		String strBuffer = Utils.fnLerArquivoTexto("Persistencia.txt", ctx);
		String itemTexto = "";
		String pszPrecoUnit = "";
		
		// The item's key is "1" plus its index. "." does not match line breaks, so each match
		// stays inside one item line.
		String regex = "(?<![0-9])1" + Integer.valueOf(pszSubTot) + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszTipoDescAcresc\\" + Utils.D_CERQUILHA
				+ "(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "(.*?)";
		
		
		// Integer.valueOf normalizes the index, so "03" and "3" both search for key "13". A
		// non-numeric index throws NumberFormatException.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(strBuffer);

		// a ultima ocorrencia encontrada e a que vale
		while (matcher.find()) {
			itemTexto = matcher.group(); 
		}
	
		// When no line matches the index, a looser search for any item line tells an empty list
		// (-30) from a bad index (-11). Both branches throw, so later code always works on a
		// matched item.
		if( itemTexto.equals("")) {
			
		regex = "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszTipoDescAcresc\\" + Utils.D_CERQUILHA +
				"(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "(.*?)";
			
		pattern = Pattern.compile( regex );
		matcher = pattern.matcher(strBuffer);
		
		itemTexto = "";

		while (matcher.find()) {
			itemTexto = matcher.group();
		}
		
			if( itemTexto.equals("")) {
				Utils.erro = -30;
				throw new TelleviaException("Lista nao possui itens.");
				
			} else {
				Utils.erro = -11;
				throw new TelleviaException("Index passado e inexistente.");
			}
		}
		
		
		// Despite its name, this local holds the type from shared state. Its first two characters
		// become the type tag, so it needs at least two. The backslash makes the second one
		// literal in the replacement.
		String pszValorDescAcresc = Utils.pszTipoDescAcres;
		
		// Only the matched item text is edited here. The checks below run before anything is
		// written, so a rejected call leaves the file as it was.
		String itemTextoOld = itemTexto.replaceAll( "pszTipoDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE, 
		
		"pszTipoDescAcresc\\" + Utils.D_CERQUILHA + 
		pszValorDescAcresc.charAt(0) + "\\" +
		pszValorDescAcresc.charAt(1) + Utils.D_PIPE + 
		"pszValorDescAcresc\\" + Utils.D_CERQUILHA + 
				pszValorDescAcres + Utils.D_PIPE );
		
		// An item whose current value is not one of the zero spellings already carries a
		// discount or surcharge.
		String pszValorAtual = separarValorTag( "pszValorDescAcresc", itemTexto );
		if( !valorZerado( pszValorAtual )) {
			Utils.erro = -20;
			throw new TelleviaException("Item ja possui desconto/acrescimo.");
		} 
		
		
		pszPrecoUnit = separarValorTag( "pszPrecoUnitario", itemTexto );
		String pszQuantidade = separarValorTag( "pszQuantidade", itemTexto );
		
		// The item total is unit price times quantity. For example, 2.50 × 4 = 10.0: a surcharge
		// of 12.00 fails with -31, while 10.00 passes because the test is strictly less-than.
		Double temp = ((Double.valueOf(pszPrecoUnit) * Double.valueOf(pszQuantidade)));
		
		if( temp < Double.valueOf(pszValorDescAcres) ) {
			
			Utils.erro = -31;
			
			throw new TelleviaException("Valor acrescimo maior que o valor do item");
		}
		
		// String.replace puts the edited item into the full file content, which this variable
		// holds from here on.
		itemTextoOld = strBuffer.replace(itemTexto, itemTextoOld);
		// Clears the shared type once it is used, so each surcharge needs it set again.
		Utils.pszTipoDescAcres = "";
		
		Utils.apagarArquivo("Persistencia.txt", ctx);	
		
		Utils.gerarArquivo(itemTextoOld, "Persistencia.txt", ctx);
	}
	
	@Override
	public void substituirTagCancela( String pszSubTot, Context ctx ) throws TelleviaException {
		
		String strBuffer = Utils.fnLerArquivoTexto("Persistencia.txt", ctx);
		String itemTexto = "";
		String temp = "";
		
		String regex;
		
		regex = "(?<![0-9])1" + Integer.valueOf(pszSubTot) + "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszTipoDescAcresc\\" + Utils.D_CERQUILHA
				+ "(.*?)\\" + Utils.D_PIPE + "pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE + "(.*?)";
		
		Pattern pattern = Pattern.compile(regex);
		
		Matcher matcher = pattern.matcher(strBuffer);
		
		while (matcher.find()) {
			itemTexto = matcher.group(); 
		}
	
		// The same fallback as in substituirTag, with a shorter pattern that needs only the
		// delimiter followed by a type tag.
		if( itemTexto.equals("")) {
			
			regex = "\\" + Utils.D_ASTERISCO + "(.*?)\\" + Utils.D_PIPE + "pszTipoDescAcresc\\" + Utils.D_CERQUILHA;
			
			pattern = Pattern.compile( regex );
			matcher = pattern.matcher(strBuffer);
			
			
			itemTexto = "";
	
			while (matcher.find()) {
				itemTexto = matcher.group();
			}
			
			if( itemTexto.equals("")) {
				Utils.erro = -30;
				throw new TelleviaException("Lista nao tem itens vendidos.");		
			} else {
				Utils.erro = -11;
				throw new TelleviaException("Index inexistente passado como parametro.");
			}
		}
		
		temp = separarValorTag( "pszValorDescAcresc", itemTexto );
		
		if( valorZerado( temp ) ) {
			
			Utils.erro = -21;
			throw new TelleviaException("Item nao possui acrescimo");
		}
		
		
		// Only the value tag is reset to 0.00. The type tag keeps what substituirTag wrote.
		temp = itemTexto.replaceAll("pszValorDescAcresc\\" + Utils.D_CERQUILHA + "(.*?)\\" + Utils.D_PIPE,
				
				 "pszValorDescAcresc" + Utils.D_CERQUILHA + "0.00" + Utils.D_PIPE);
		
		
		strBuffer = strBuffer.replace(itemTexto, temp);
		
		Utils.apagarArquivo("Persistencia.txt", ctx);	
		
		Utils.gerarArquivo(strBuffer, "Persistencia.txt", ctx);
	}

	@Override
	public void verificaMaquina( Context ctx ) throws TelleviaException {
		try {
			// Surcharges are accepted only under status "2". Otherwise -100 is set and the cause's
			// message is appended.
			Utils.verificarMaquinStatus("2", 1, ctx);
		} catch (TelleviaException e) {
			Utils.erro = -100;
			throw new TelleviaException("CFe nao em estado de venda." + e.getMessage());
		}
	}
}
