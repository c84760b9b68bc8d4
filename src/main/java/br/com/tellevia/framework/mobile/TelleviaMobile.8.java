package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Map;

/**
 * Entry points for NFC-e and SAT operations. The NFC-e calls share one pattern: build the NFCe
 * object on first use, pass the arguments to nf, and either return an error code or rethrow,
 * depending on TRATAEXCECAO.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	/**
	 * Static, so every TelleviaMobile instance shares one SAT backend. construtorSatNativo runs at
	 * the start of each SAT call, before satNativo is used.
	 */
	public static SatNativo satNativo;

	private NFCe nf;

	/**
	 * Every NFC-e call checks this first and runs construtorNFCe while it is false, so nf is never
	 * used before that check.
	 */
	private boolean iniciadoNFCe = false;
	/**
	 * Must hold the key TRATAEXCECAO. Every catch block calls equals on its value, so a missing
	 * key ends in a NullPointerException instead of the Tellevia error. Only the exact text "FALSE"
	 * turns errors into return codes; any other value, "false" included, makes them throw.
	 */
	private Map<String, String> mpConstFramework;

	public int aCFConfICMSST_NFCe(String orig, String st, String aliq, String vl, String predbc, String baseCalculo){

		int iRetorno 	 = 0;

		log(1, "aCFConfICMSST_NFCe("+orig+", "+st+", "+aliq+", "+vl+", "+predbc+", "+baseCalculo+")");

		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			// The array is positional, so its order must match what fnConfigIcmsST expects for
			// each slot.
			String[] paramos = {orig,st,aliq,vl,predbc,baseCalculo};
			iRetorno = nf.fnConfigIcmsST(paramos);

			// Set only after fnConfigIcmsST returns. A TelleviaException skips this line, so the
			// flag keeps its previous value.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

			log(16, "aCFConfICMSST_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			// With "FALSE" the caller gets the exception's code as the return value; otherwise the
			// same exception propagates after being logged.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfICMSST_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFConfICMSST_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}

	public int aCFConfImposto_NFCe(String genString, String impString) {

            int iRetorno     = 0;
            log(1, "aCFConfImposto_NFCe("+genString+", "+impString+")");

        try {

        	if(!iniciadoNFCe){
        		construtorNFCe();
        	}

	       nf.GerarXmlAuxiliar();

                iRetorno = nf.fnConfImposto(genString,impString);

                log(16, "aCFConfImposto_NFCe("+iRetorno+")");

                return iRetorno;



            } catch (TelleviaException cExc) {
                 if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                     log(16, "aCFConfImposto_NFCe("+cExc.getCode()+")");
                     return cExc.getCode();
                 }else
                 {
                     log(16, "aCFConfImposto_NFCe("+cExc+")");
                     throw cExc;
                 }
            }
	}

	public int aCFConfImposto_SAT(String genString, String impString) {
		// Success returns 1, not the 0 the NFC-e calls start from. A failure with TRATAEXCECAO set
		// to "FALSE" leaves the exception's code here and returns it from the final return.
		int iRetorno = 1;
                
                log(1, "aCFConfImposto_SAT("+genString+", "+impString+")");

		try{
			construtorSatNativo();
			// A null argument reaches the backend as an empty string, never as null.
			satNativo.aCFConfImposto_SAT_Backend(
					(genString == null) ? "" : genString,
					(impString == null) ? "" : impString);

			log(16, "aCFConfImposto_SAT("+iRetorno+")");
			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFConfImposto_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				// The checked exception is rethrown as TelleviaException with the same code and
				// message. No throws clause is needed for it, so SAT and NFC-e callers handle one
				// exception type.
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}


	public int aCFConfLeiImposto_NFCe(String codigoCSOSN, String origem, String ICMS00, String ICMS40_41_50_60, String numeroFCI, String vr, String vl) {

		int iRetorno 	 = 0;

		log(1, "aCFConfLeiImposto_NFCe("+codigoCSOSN+", "+origem+", "+ICMS00+", "+ICMS40_41_50_60+", "+numeroFCI+", "+vr+", "+vl+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {codigoCSOSN,origem,ICMS00,ICMS40_41_50_60,numeroFCI,vr,vl};

			iRetorno = nf.fnConfLeiImposto(paramos);

			log(16, "aCFConfLeiImposto_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfLeiImposto_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFConfLeiImposto_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}




	public int aCFConfPisAliq_NFCe(String st, String Aliq) {

		int iRetorno = 0;

		log(1, "aCFConfPisAliq_NFCe("+st+", "+Aliq+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {st,Aliq};
			iRetorno = nf.fnConfigPisAliq(paramos);
			// All PIS variants set this same flag, so it records that some PIS method ran, not
			// which one.
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisAliq_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisAliq_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisAliq_NFCe("+cExc+")");
				throw cExc;
			}
		}
	}

	public int aCFConfPisNT_NFCe(String st) {

		int iRetorno = 0;

		log(1, "aCFConfPisNT_NFCe("+st+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {st};
			iRetorno = nf.fnConfigPisNT(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisNT_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisNT_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisNT_NFCe("+cExc+")");

				throw cExc;
			}
		}
	}

	public int aCFConfPisOutr_NFCe(String qtdbc,String vpis, String st) {


		int iRetorno = 0;

		log(1, "aCFConfPisOutr_NFCe("+qtdbc+", "+vpis+", "+st+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {qtdbc,vpis,st};
			iRetorno = nf.fnConfigPisOutr(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisOutr_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisOutr_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisOutr_NFCe("+cExc+")");

				throw cExc;
			}
		}



	}

	public int aCFConfPisQtde_NFCe(String qprod,String pisAliq) {


		int iRetorno = 0;

		log(1, "aCFConfPisQtde_NFCe("+qprod+", "+pisAliq+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			String[]paramos = {qprod,pisAliq};
			iRetorno = nf.fnConfigPisQtde(paramos);
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;

			log(16, "aCFConfPisQtde_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPisQtde_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfPisQtde_NFCe("+cExc+")");

				throw cExc;
			}
		}

	}

	public int aCFConfPisSn_SAT(String stPissn) {

		int iRetorno = 0;

		log(1, "aCFConfPisSn_SAT("+stPissn+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			String[]paramos = {stPissn};
			iRetorno = nf.fnConfigPissn(paramos);

			log(16, "aCFConfPISSN_SAT("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfPISSN_SAT("+cExc.getCode()+")");

				return cExc.getCode();

			}else
			{
				log(16, "aCFConfPISSN_SAT("+cExc+")");

				throw cExc;
			}
		}
	}

	public int aCFConfRastro_NFCe(String nRastro) {

		int iRetorno = 0;

		log(1, "aCFConfRastro_NFCe("+nRastro+")");


		try {
			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnConfRastro(nRastro);

			log(16, "aCFConfRastro_NFCe("+iRetorno+")");
			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFConfRastro_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}else
			{
				log(16, "aCFConfRastro_NFCe("+cExc+")");

				throw cExc;
			}

		}

	}

	public int aCFEfetuarPagamentoCartao_NFCe(String total, String descAcrescimo, String registro, String TEF,String credito, String parcelas,String multi) {

		int iRetorno 	 = 0;

		log(1, "aCFEfetuarPagamentoCartao_NFCe("+total+", "+descAcrescimo+", "+registro+", "+TEF+", "+credito+", "+parcelas+", "+multi+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {total,descAcrescimo,registro,TEF,credito,parcelas};

			iRetorno = nf.fnPagarCartaoNFCePersistencia(paramos);

			log(16,"aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFEfetuarPagamentoCartao_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFEfetuarPagamentoCartao_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}

	public int aCFEfetuarPagamento_NFCe(String destinationCode, String totalWithAdditions) {

		int iRetorno 	 = 0;
		log(1, "aCFEfetuarPagamento_NFCe("+destinationCode+", "+totalWithAdditions+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}
			nf.GerarXmlAuxiliar();


			String[] paramos = {destinationCode,totalWithAdditions};

			iRetorno = nf.fnPagarNFCePersistencia(paramos);

			log(16,"aCFEfetuarPagamento_NFCe("+iRetorno+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16, "aCFEfetuarPagamento_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16, "aCFEfetuarPagamento_NFCe("+cExc+")");
				throw cExc;
			}

		}
	}

	public int aCFEfetuarPagamento_SAT(String destinationCode, String value,
			String chValor, String texto) {
		log(1, "aCFEfetuarPagamento_SAT("+destinationCode+", "+value+", "+chValor+", "+texto+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			// Only the amount passes through trataParametroContabil(2, ...). The code and chValor
			// go to the backend as given.
			satNativo.aCFEfetuarPagamento_SAT_Backend(
					(destinationCode == null)	? "" : destinationCode,
					(value == null) 			? "" : trataParametroContabil(2, value),
					(chValor == null) 			? "" : chValor);

			log(16, "aCFEfetuarPagamento_SAT("+iRetorno+")");

			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFEfetuarPagamento_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}

	public int aCFEstornarPagamento_NFCe(String destinationCode,
			String value, String parameter) {

		int iRetorno 	 = 0;

		log(1, "aCFEstornarPagamento_NFCe("+destinationCode+", "+value+", "+parameter+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}


			nf.GerarXmlAuxiliar();
			iRetorno = nf.fnEstornarPagamentoNFCePersistencia(destinationCode,value, parameter);

			log(16,"aCFEstornarPagamento_NFCe("+iRetorno+", Estorno do pagamento: "+destinationCode+")");


			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFEstornarPagamento_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFEstornarPagamento_NFCe("+cExc+")");
				throw cExc;
			}

		}


	}
	
	public int aCFEstornarPagamento_SAT(String destinationCode, String value,
			String chValor) {
		log(1, "aCFEstornarPagamento_SAT("+destinationCode+", "+value+", "+chValor+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			// Here chValor is the argument passed through trataParametroContabil(2, ...), while
			// value goes to the backend as given.
			satNativo.aCFEstornarPagamento_SAT_Backend(
					(destinationCode == null) ? "" : destinationCode,
					(value == null)	 ? "" : value,
					(chValor == null)  ? "" : trataParametroContabil(2, chValor));

			log(16, "aCFEstornarPagamento_SAT("+iRetorno+")");

			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFEstornarPagamento_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}
		
		return iRetorno;
	}

	public int aCFIdentificarConsumidor_NFCe(String cpfcnpj, String numDoc,String nome, String logradouro, String numero, String complemento,String cidade, String UF, String cep, String email) {

		int iRetorno 	 = 0;

		log(1, "aCFIdentificarConsumidor_NFCe("+cpfcnpj+", "+numDoc+", "+nome+", "+numero+", "+complemento+", "+cidade+", "+UF+", "+cep+", "+email+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String [] paramos = {cpfcnpj, numDoc,nome, logradouro, numero, complemento,cidade, UF, cep, email};

			iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(paramos);

			log(16,"aCFIdentificarConsumidor_NFCe("+iRetorno+", Identificacao do consumidor: "+numDoc+")");


			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFIdentificarConsumidor_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(65536,"aCFIdentificarConsumidor_NFCe("+cExc+")");
				throw cExc;
			}

		}

	}

	public int aCFIdentificarTransportadora_NFCe(String cpfcnpj, String cidade, String email, String endereco,String ie, String nome) {

		int iRetorno 	 = 0;


		log(1, "aCFIdentificarTransportadora_NFCe("+cpfcnpj+", "+cidade+", "+email+", "+endereco+", "+ie+", "+nome+")");

		try {


			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			String[] paramos = {cpfcnpj, cidade, email, endereco, ie, nome};

			iRetorno = nf.fnIdentificarTranspNFCePersistencia(paramos);

			log(16,"aCFIdentificarTransportadora_NFCe("+iRetorno+", Transportadora identificada: "+cidade+")");

			return iRetorno;
		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				log(16,"aCFIdentificarTransportadora_NFCe("+cExc.getCode()+")");
				return cExc.getCode();
			}else
			{
				log(16,"aCFIdentificarTransportadora_NFCe("+cExc+")");
				throw cExc;
			}

		}
	}

	public int aCFLancarAcrescimoItem_NFCe(String numItem, String code, String acrescimo) {

		int iRetorno 	 = 0;

		log(1, "aCFLancarAcrescimoItem_NFCe("+numItem+", "+code+", "+acrescimo+")");


		try {



			if(!iniciadoNFCe){
				construtorNFCe();
			}

			// um acrescimo nao aceita codigo de desconto
			if(code.contains("D")) {
				// This is thrown inside the try, so the catch below handles it: with TRATAEXCECAO
				// set to "FALSE" the method returns -99. The test is a substring match, so any
				// code holding D is refused. A null code raises NullPointerException, which this
				// catch does not handle.
				throw new TelleviaException(-99, "Parametro invalido ou nulo");
			}

			// Surcharges and discounts share this persistence call; only the code tells them
			// apart.
			iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(numItem,code,acrescimo);
			log(16,"aCFLancarAcrescimoItem_NFCe("+iRetorno+", Acrescimo no item: "+numItem+")");
			return iRetorno;


		} catch (TelleviaException cExc) {


			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){

				log(16, "aCFLancarAcrescimoItem_NFCe("+cExc.getCode()+")");

				return cExc.getCode();

			}
			else
			{
				log(16, "aCFLancarAcrescimoItem_NFCe("+cExc+")");
				throw cExc;
			}


		}

	}
	
	public int aCFLancarAcrescimoItem_SAT(String numItem, String descAcrescimo,
			String chValor) {

		log(1, "aCFLancarAcrescimoItem_SAT("+numItem+", "+descAcrescimo+", "+chValor+")");
		int iRetorno = 1;

		try{
			construtorSatNativo();
			satNativo.aCFLancarAcrescimoItem_SAT_Backend(
					(numItem == null) ? "" : numItem,
					(descAcrescimo == null) ? "" : descAcrescimo,
					(chValor == null) ? "" : trataParametroContabil(2, chValor));
		
			
			log(16, "aCFLancarAcrescimoItem_SAT("+iRetorno+")");
			return iRetorno;
		
		}catch(TelleviaCheckedException cExcep){
			iRetorno = cExcep.getCode();
			log(16, "aCFLancarAcrescimoItem_SAT("+iRetorno+": "+cExcep.getMessage()+")");
			if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				throw new TelleviaException(iRetorno, cExcep.getMessage());
			}
		}

		return iRetorno;
	}

	public int aCFLancarDescontoItem_NFCe(String item, String code, String desconto) {

		int iRetorno 	 = 0;

		log(1, "aCFLancarDescontoItem_NFCe("+item+", "+code+", "+desconto+")");


		try {

			if(!iniciadoNFCe){
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();

			// um desconto nao aceita codigo de acrescimo
			if(code.contains("A")){
				// This is caught by the handler below like any other TelleviaException, so with
				// "FALSE" the method returns -99. Any code containing A is refused, and a null
				// code raises NullPointerException, which escapes the catch.
				throw new TelleviaException(-99, "Parametro invalido ou nulo");
			}

			// This uses the same call as the surcharge path; the check above keeps surcharge codes
			// out.
			iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(item,code,desconto);

			log(16,"aCFLancarDescontoItem_NFCe("+iRetorno+", Desconto no item: "+item+")");

			return iRetorno;

		} catch (TelleviaException cExc) {

			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){

				log(16, "aCFLancarDescontoItem_NFCe("+cExc.getCode()+")");

				return cExc.getCode();
			}
			else
			{
				log(16,"aCFLancarDescontoItem_NFCe("+cExc+")");

				throw cExc;
			}

		}


	}

}
