/*
 * Keeps the state of one CFe SAT sale in an InfCFe and moves it through opening, item sale, tax
 * setup, item discounts and surcharges, totalization, payment and closing. Defaults come from a
 * SAT_Framework_XML configuration read by backslash-separated paths. Both objects are restored
 * from persistence when the class is built, and an empty object is used when loading fails. Each
 * public operation first checks infCFe.getEstadoVenda() and throws TelleviaCheckedException with a
 * fixed code in the wrong state: 0 means no CFe is open, items are sold in state 1 or 2, payments
 * need 3 or 4, and closing needs 4. Taxes come either from aCFConfImposto_SAT_Backend or from the
 * configuration through the private get...DoXML builders, and closing serializes the InfCFe to an
 * XML string.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsnt;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinssn;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsst;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Icms00;
import br.com.tellevia.framework.mobile.sat.impostos.Icms40;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn102;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn900;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.impostos.Pisaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Pisnt;
import br.com.tellevia.framework.mobile.sat.impostos.Pisoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Pisqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Pissn;
import br.com.tellevia.framework.mobile.sat.impostos.Pisst;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import fiscal.FiscalCommands;

import java.io.StringWriter;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class SatNativo {
	/**
	 * Configuration tree queried with paths such as "IMPOSTO\\PIS\\PISALIQ\\CST" for tax groups,
	 * product defaults and the closing identification.
	 */
	private SAT_Framework_XML satFrameworkXml;
	/**
	 * The sale being built; its getEstadoVenda() value gates every public operation.
	 */
	private InfCFe infCFe;
	private FiscalCommands SAT = null;
	/**
	 * Kept from the constructor so tCFeCancelar_SAT_Backend can delete the persisted sale without
	 * a context argument.
	 */
	private Context context;

		
	/**
	 * Loads a previously persisted sale so it can continue after the object is rebuilt; a failed
	 * load of either file silently starts from an empty InfCFe or an empty configuration instead
	 * of propagating the error.
	 */
	public SatNativo(Context context) throws TelleviaCheckedException {
		this.context = context;
		
		try {
			infCFe =  PersistenciaJSON.carrega(context);
		} catch (TelleviaCheckedException e) {
			infCFe = new InfCFe();
		}
		
		try {
			satFrameworkXml = PersistenciaXML.carrega(context);
		} catch (TelleviaCheckedException e) {
			satFrameworkXml = new SAT_Framework_XML();
		}
	}
	
	/**
	 * Builds COFINS from the first configured group, tried in the order ALIQ, QTDE, NT, SN, OUTR,
	 * ST; a group counts as configured when its CST is non-empty. If ALIQ has CST "01", the other
	 * groups are never read.
	 */
	private Cofins getConCofinsDoXML() throws TelleviaCheckedException{
			Cofins cofins = new Cofins();

			String valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\CST");
		if(!valor.isEmpty()){			
			String CST = valor;
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS");
			String pCOFINS = valor;
			cofins.setCOFINSALIQ(new Cofinsaliq(CST,pCOFINS));
		} else {
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\CST");	
		if(!valor.isEmpty()){			
			String CST = valor;
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd");
			String vAliqProd = valor;
			cofins.setCOFINSQTDE(new Cofinsqtde(CST, vAliqProd));	
		} else {
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSNT\\CST");
		if(!valor.isEmpty()){
			cofins.setCOFINSNT(new Cofinsnt(valor));
		} else {
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST");
		if(!valor.isEmpty()){
			cofins.setCOFINSSN(new Cofinssn(valor));
		} else {
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\CST");	
		if(!valor.isEmpty()){	
			String CST = valor;
			String pCOFINS = ""; 
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS");
		if(!valor.isEmpty()){
			pCOFINS = valor;
		}
			String vAliqProd = "";
		// vAliqProd so e lido quando pCOFINS nao foi configurado
		if(pCOFINS.isEmpty()){
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd");
		if(!valor.isEmpty()){	
			vAliqProd = valor;	
		}
		}
			cofins.setCOFINSOUTR(new Cofinsoutr(CST, pCOFINS, vAliqProd));
		} else {
			// Last fallback: if ST has no CST either, COFINS is missing from the configuration and
			// the sale cannot continue.
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\CST");
		if(valor.isEmpty()){
			throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto COFINS.");
		}
			String pCOFINS = "";
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\pCOFINS");
		if(!valor.isEmpty()){
			pCOFINS = valor;
		}
			
			String vAliqProd = "";
		// As in OUTR, a configured percentage makes the per-quantity rate stay empty, so only one
		// of the two reaches Cofinsst; the ST CST only decides that this group applies and is not
		// passed on.
		if(pCOFINS.isEmpty()){
			valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\vAliqProd");
		if(!valor.isEmpty()){
			vAliqProd = valor;
		}
		}
			cofins.setCOFINSST(new Cofinsst(pCOFINS, vAliqProd));
		}}}}}
		return cofins;
	}
	
    /**
     * Chooses the ICMS group by the first non-empty Orig, in the order ICMS00, ICMS40, ICMSSN102,
     * ICMSSN900. The imposto argument becomes pICMS only for ICMS00 and ICMSSN900; ICMS40 and
     * ICMSSN102 ignore it. Throws when no group has Orig, which aCFVender_SAT_Backend uses to fall
     * back to ISSQN.
     */
    private Icms getIcmsDoXML(String imposto) throws TelleviaCheckedException{
        
    	Icms icms = new Icms();
        String valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig");
    if(!valor.isEmpty()){
        		
    	String orig = valor;
        valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\CST");
        String CST = valor;
        String pICMS = imposto;
        icms.setICMS00(new Icms00(orig, CST, pICMS));
           
    } else {
    	
        valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\Orig");
    if(!valor.isEmpty()){
            		
    	String orig = valor;
        valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\CST");
        String CST = valor;
        icms.setICMS40(new Icms40(orig, CST)); 
            
    } else {
        	
    	valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig");
    if(!valor.isEmpty()){
       		
        String orig = valor;
        valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN");
        String CSOSN = valor;
        icms.setICMSSN102(new Icmssn102(orig, CSOSN));
    } else {
    	
    	valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\Orig");
    	
    if(valor.isEmpty()){
    	throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS.");
     }
        String orig = valor;
        valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN");
        String CSOSN = valor;
        String pICMS = imposto;       
        icms.setICMSSN900(new Icmssn900(orig, CSOSN, pICMS));
    	}}}
		return icms;
		}
	
	/**
	 * Reads the six ISSQN fields without checking any for emptiness and passes imposto as the
	 * second Issqn argument, so an unset key just yields whatever the configuration returns for
	 * it.
	 */
	private Issqn getIssqnDoXML(String imposto) throws TelleviaCheckedException{
		String valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\vDeducISSQN");
		String vDeducISSQN = valor;
		
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cMunFG");
		String cMunFG = valor;
		
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cListServ");
		String cListServ = valor;
		
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cServTribMun");
		String cServTribMun = valor;
		
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cNatOp");
		String cNatOp = valor;
		
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\indIncFisc");		
		String indIncFisc = valor;
		
		Issqn issqn = new Issqn(vDeducISSQN, imposto, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc); 	
		return issqn;
	   }
		
	/**
	 * Same selection as the COFINS builder, in the order ALIQ, QTDE, NT, SN, OUTR, ST, keyed on a
	 * non-empty CST, except that here pPIS and vAliqProd default to "" when their keys are empty.
	 */
	private Pis getPisDoXML() throws TelleviaCheckedException{    
		Pis pis = new Pis();
		String valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\CST");
					
	if(!valor.isEmpty()){	
		
		String CST = valor;			
		String pPIS = "";
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\pPIS");		
	
	if(!valor.isEmpty()){
		
		 pPIS = valor;
			
	  }
	     pis.setPISALIQ(new Pisaliq(CST, pPIS));
			    
	} else { 
			
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\CST");
	
	if(!valor.isEmpty()){
		
		String CST = valor;
		String vAliqProd = "";
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\vAliqProd");
	
	if(!valor.isEmpty()){
		
		vAliqProd = valor;
	}
		pis.setPISQTDE(new Pisqtde(CST, vAliqProd));	
			
	} else {		
				
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISNT\\CST");

	if(!valor.isEmpty()){
				
		pis.setPISNT(new Pisnt(valor));
		
	} else {		
			
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST");
	
	if(!valor.isEmpty()){
		
		pis.setPISSN(new Pissn(valor));
			  
	  } else { 
			
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\CST");		
	
	if(!valor.isEmpty()){
			
		String CST = valor;
		String pPIS = ""; 
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\pPIS");
		
	if(!valor.isEmpty()){
				
		pPIS = valor;						
	}
		String vAliqProd = ""; 
	// vAliqProd so e lido quando pPIS nao foi configurado
	if(pPIS.isEmpty()){
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\vAliqProd");
	
	if(!valor.isEmpty()){
				
		vAliqProd = valor;	
	}
	}		
		pis.setPISOUTR(new Pisoutr(CST, pPIS, vAliqProd));
				
	} else {		
				
		// No PIS group has a CST, so the configuration is incomplete.
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\CST");
	if(valor.isEmpty()){
		throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto PIS.");
	}
					
		String pPIS = ""; 				
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\pPIS");
	    if(!valor.isEmpty()){
			pPIS = valor;				
	    }
		String vAliqProd = "";					
	    if(pPIS.isEmpty()){
		valor = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\vAliqProd");
	    if(!valor.isEmpty()){
			vAliqProd = valor;
	    }
	    }				
	   pis.setPISST(new Pisst(pPIS, vAliqProd));
				   
	   }}}}}		
		return pis;
	}
		
	
	/**
	 * Resets only the in-memory sale; the persisted copy is left, unlike tCFeCancelar_SAT_Backend,
	 * which also deletes it.
	 */
	public void LimpaInfCFe(){
		infCFe = new InfCFe();
	}
	
	public void RegAlterarValor_SAT(String Caminho, String Chave){
		satFrameworkXml.RegAlterarValor_SAT(Caminho,Chave);
	}

	public String RegRetornarValor_SAT(String Caminho){
		return satFrameworkXml.RegRetornarValor_SAT(Caminho);
	}
	/**
	 * Allowed only when no CFe is open (state 0). The delivery address is recorded only when both
	 * the document and the street are non-empty; with an empty document any address is dropped.
	 */
	public void aCFAbrir_SAT_Backend(String Documento, String Nome,String Logradouro, String N, String Complemento, String Bairro, String Cidade, String UF) throws TelleviaCheckedException{
		 
		if(infCFe.getEstadoVenda() != 0)
			throw new TelleviaCheckedException(-130, "Erro encontrado: CFe SAT já aberto.");
		
		infCFe.setDest(Documento, Nome);
	if (!Documento.isEmpty() && !Logradouro.isEmpty())
			infCFe.setEntrega(Logradouro, N, Complemento, Bairro, Cidade, UF);
		
	}

	/**
	 * Uses the same limpaDescontoAcrescimo call as the discount cancel, so cancelling a surcharge
	 * clears whatever discount or surcharge the item holds.
	 */
	public void aCFCancelarAcrescimoItem_SAT_Backend(String item) throws TelleviaCheckedException{
		
		if(infCFe.getEstadoVenda()!=2)
			throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		infCFe.limpaDescontoAcrescimo(item);
	}

	public void aCFCancelarDescontoItem_SAT_Backend(String item) throws TelleviaCheckedException{
	
		if(infCFe.getEstadoVenda() != 2)
			throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		infCFe.limpaDescontoAcrescimo(item);		
	}
	
	/**
	 * Item changes are limited to state 2.
	 */
	public void aCFCancelarItem_SAT_Backend(String item) throws TelleviaCheckedException{
		
		if(infCFe.getEstadoVenda() != 2)
			throw new TelleviaCheckedException(-100, "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		infCFe.cancelaItem(item);
	}

	/**
	 * Sets one tax group on the sale from a separated parameter list, in state 1 or 2 only. Fields
	 * are picked by fixed positions and some positions are skipped: PISALIQ with "01;x;1.65" takes
	 * CST "01" and pPIS "1.65". Too few fields raise ArrayIndexOutOfBoundsException, which becomes
	 * -99.
	 */
	public void aCFConfImposto_SAT_Backend(String imposto, String dados) throws TelleviaCheckedException{ 
     if(this.infCFe.getEstadoVenda() == 0){
    	 throw new TelleviaCheckedException(-131, "Erro encontrado: Não existe CFe SAT aberto.");
     }
     if(this.infCFe.getEstadoVenda() >= 3){
    	 throw new TelleviaCheckedException(-132, "Erro encontrado: CFe SAT não esta em estado de venda.");
     }
    
     String split = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\CaracterSeparador");
     
     // String.split takes a regex, so the separator has to be quoted to match literally.
     if(!split.equals(""))
         split = Pattern.quote(split);
     
     // An unset CaracterSeparador falls back to ";".
     split = (split.equals(""))? ";" : split;
    
     // The limit of 10 keeps trailing empty fields and stops at ten pieces, enough for ISSQN,
     // whose highest index is 8; anything past the tenth separator stays inside the last piece.
     String dadosSeparados[] = dados.split(split, 10);
    
     
     try
     {
         // Upper-casing makes the group name case-insensitive, so "pisaliq" selects PISALIQ.
         imposto = imposto.toUpperCase();
         if(imposto.equals("ICMS00"))
                 this.infCFe.setICMS(new Icms(new Icms00(dadosSeparados[0], dadosSeparados[1], dadosSeparados[2]))); 
         else if(imposto.equals("ICMS40"))
             this.infCFe.setICMS(new Icms(new Icms40(dadosSeparados[0], dadosSeparados[1])));               
         else if(imposto.equals("ICMSSN102"))
             this.infCFe.setICMS(new Icms(new Icmssn102(dadosSeparados[0], dadosSeparados[1])));            
         else if(imposto.equals("ICMSSN900"))
             this.infCFe.setICMS(new Icms(new Icmssn900(dadosSeparados[0], dadosSeparados[1], dadosSeparados[2])));        
         else if(imposto.equals("PISALIQ"))
             this.infCFe.setPIS(new Pis(new Pisaliq(dadosSeparados[0], dadosSeparados[2])));
         else if(imposto.equals("PISQTDE"))
             this.infCFe.setPIS(new Pis(new Pisqtde(dadosSeparados[0], dadosSeparados[2])));                   
         else if(imposto.equals("PISNT"))
             this.infCFe.setPIS(new Pis(new Pisnt(dadosSeparados[0])));                   
         else if(imposto.equals("PISSN"))
             this.infCFe.setPIS(new Pis(new Pissn(dadosSeparados[0])));                   
         else if(imposto.equals("PISOUTR"))
             this.infCFe.setPIS(new Pis(new Pisoutr(dadosSeparados[0], dadosSeparados[2], dadosSeparados[4])));                   
         else if(imposto.equals("PISST"))
             this.infCFe.setPIS(new Pis(new Pisst(dadosSeparados[1], dadosSeparados[3])));                          
         else if(imposto.equals("COFINSALIQ"))
             this.infCFe.setCOFINS(new Cofins(new Cofinsaliq(dadosSeparados[0], dadosSeparados[2]))); 
         else if(imposto.equals("COFINSQTDE"))
             this.infCFe.setCOFINS(new Cofins(new Cofinsqtde(dadosSeparados[0], dadosSeparados[2]))); 
         else if(imposto.equals("COFINSNT"))
             this.infCFe.setCOFINS(new Cofins(new Cofinsnt(dadosSeparados[0])));             
         else if(imposto.equals("COFINSSN"))
             this.infCFe.setCOFINS(new Cofins(new Cofinssn(dadosSeparados[0])));         
         else if(imposto.equals("COFINSOUTR"))
             this.infCFe.setCOFINS(new Cofins(new Cofinsoutr(dadosSeparados[0], dadosSeparados[2], dadosSeparados[4])));         
         else if(imposto.equals("COFINSST"))
             this.infCFe.setCOFINS(new Cofins(new Cofinsst(dadosSeparados[1], dadosSeparados[3])));    
         else if(imposto.equals("ISSQN"))
             this.infCFe.setISSQN(new Issqn(dadosSeparados[0], dadosSeparados[2], dadosSeparados[4], dadosSeparados[5], dadosSeparados[6], dadosSeparados[7], dadosSeparados[8]));         
         else 
        	 throw new TelleviaCheckedException(-99,"Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
    
       
     }    	
     
       catch(ArrayIndexOutOfBoundsException ex)
       {
    	   // Reports missing positional fields with the same code and message as an unknown group
    	   // name.
    	   throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
       }
	}
	
	/**
	 * Payments are accepted in state 3 or 4; whether setPagamentoSat moves the sale to 4 is up to
	 * InfCFe.
	 */
	public void aCFEfetuarPagamento_SAT_Backend(String codFormaPgto, String valPgto, String idFormaPgto) throws TelleviaCheckedException{
		 	 
        if(infCFe.getEstadoVenda() == 0)
        	throw new TelleviaCheckedException(-131,"Erro encontrado: Não existe CFe para pagar.");					
                  
        if(infCFe.getEstadoVenda() == 3 || infCFe.getEstadoVenda() == 4)            
        	infCFe.setPagamentoSat(codFormaPgto, valPgto, idFormaPgto);
        else
		   throw new TelleviaCheckedException(-134,"Erro encontrado: O CFe não esta em estado de pagamento."); 	
	}
	
	/**
	 * Reversal is only possible in state 4, after at least the state that accepts payments was
	 * reached.
	 */
	public void aCFEstornarPagamento_SAT_Backend(String codFormaPgto, String valPgto, String idFormaPgto) throws TelleviaCheckedException{
		
        if(infCFe.getEstadoVenda() == 0)
        	throw new TelleviaCheckedException(-131,"Erro encontrado: Não existe CFe para pagar.");					
                  
        if(infCFe.getEstadoVenda() == 4)            
        	infCFe.estornaPagamento(codFormaPgto, valPgto, idFormaPgto);
        else
		   throw new TelleviaCheckedException(-134,"Erro encontrado: O CFe não esta em estado de estorno de pagamento."); 
	}

	/**
	 * indRegra from the configuration is passed along so InfCFe can apply its rounding or
	 * truncation rule to the surcharge.
	 */
	public void aCFLancarAcrescimoItem_SAT_Backend(String numItem, String tipo, String valor) throws TelleviaCheckedException{
		
		if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100,"Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
			
		infCFe.setAcrescimoItem(numItem, tipo, valor, indRegra);
	}
	
	public void aCFLancarDescontoItem_SAT_Backend(String numItem, String tipo, String desconto) throws TelleviaCheckedException{
	
		if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100,"Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
		
		infCFe.setDescontoItem(numItem, tipo, desconto, indRegra);
	}
	
	/**
	 * Whole-sale discount or surcharge, only from state 2, using the same configured indRegra as
	 * item adjustments.
	 */
	public void aCFTotalizar_SAT_Backend(String tipoDescAcres, String valor) throws TelleviaCheckedException{
	
		if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100,"Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
		
		String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
		
		infCFe.setTotalizacao(tipoDescAcres, valor, indRegra);
		
	}
	
	/**
	 * Adds one item in state 1 or 2. An empty Imposto reuses the ICMS or ISSQN already on the
	 * sale. Otherwise the code picks the group: F1-F3, II, I1 or I2 use ICMS at "00.00", falling
	 * back to ISSQN; "S1800" or "S18,00" gives ISSQN at "18.00"; "1700" or "T17,00" gives ICMS at
	 * "17.00". COFINS and PIS are loaded from the configuration only when not yet set.
	 */
	public void aCFVender_SAT_Backend(String Imposto, String Codigo, String Descricao, String Qtde, String Unidade, String PrecoUnit, String Desconto, String Acrescimo, String NCM, String CFOP, String InfoAdic) throws TelleviaCheckedException{
	    	
        
        if(infCFe.getEstadoVenda() == 0) 
        	throw new TelleviaCheckedException(-131,"Erro encontrado: Não existe CFe SAT aberto.");
        
        if(infCFe.getEstadoVenda() >= 3 )
        	throw new TelleviaCheckedException(-132, "Erro encontrado: CFe SAT não esta em estado de venda.");
        
    if(Imposto.isEmpty()){    
        if(infCFe.getICMS() == null && infCFe.getISSQN() == null)
        	throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");
        }
    else {
        	
            // Converting commas first lets "18,00" match the optional dot in the patterns below.
            Imposto = Imposto.replace(",", ".");
        // matches() tests the whole string, so "F1" passes but "F12" falls through to the numeric
        // patterns and then to the error.
        if(Imposto.matches("F[123]") || Imposto.matches("I[I12]")) {        	
            try { 
               	
                infCFe.setICMS(getIcmsDoXML("00.00"));
            } catch(TelleviaCheckedException ex) {
            	
            	try{
            		
            	  infCFe.setISSQN(getIssqnDoXML("00.00"));
                
            	} catch(TelleviaCheckedException ex2){
                
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");	 
            	}	
            }
        } else if(Imposto.matches("S\\d\\d\\.?\\d\\d")) {         
        	Imposto = Imposto.replace("S", "");
     // Four digits mean no separator was given; a dot is inserted before the last two, turning
     // "1800" into "18.00".
     if(Imposto.length() == 4)
        	Imposto = new StringBuffer(Imposto).insert(Imposto.length() - 2, ".").toString();
        	
  
            infCFe.setISSQN(getIssqnDoXML(Imposto));
            
        }   else if(Imposto.matches("T?\\d\\d\\.?\\d\\d")) {    
            Imposto = Imposto.replace("T", "");
         if (Imposto.length() == 4)
             Imposto = new StringBuffer(Imposto).insert(Imposto.length() - 2, ".").toString();
            
          infCFe.setICMS(getIcmsDoXML(Imposto));
            
        }  else       
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");	
       }
        
        // A COFINS or PIS set by aCFConfImposto_SAT_Backend takes priority; the configuration is
        // only read when none is present.
        if(infCFe.getCOFINS() == null)
            infCFe.setCOFINS(getConCofinsDoXML());
        if(infCFe.getPIS() == null)
            infCFe.setPIS(getPisDoXML());
        
        // Empty NCM and CFOP arguments are replaced by the configured product defaults.
        if(NCM.isEmpty()){
            NCM = satFrameworkXml.RegRetornarValor_SAT("PROD\\NCM");
      }
            if(CFOP.isEmpty())
            	CFOP = satFrameworkXml.RegRetornarValor_SAT("PROD\\CFOP");
        
        String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
               
         infCFe.setDet(Codigo, Descricao, Qtde, Unidade, PrecoUnit, Desconto, Acrescimo, NCM, CFOP, indRegra, InfoAdic);

    }
	
    /**
     * Only in state 4; in any other state, including 0, the error is -134.
     */
    public void aCFeCancelarFormaPagamento_SAT_Backend(String formaPgto) throws TelleviaCheckedException{
         
        if(infCFe.getEstadoVenda() == 4)   
        	infCFe.removePagamentoSat(formaPgto);
        else
 		   throw new TelleviaCheckedException(-134,"Erro encontrado: O CFe não esta em estado de cancelamento de pagamento.");
    }
    
    public int getEstadoVenda(){
    	return infCFe.getEstadoVenda();
    } 
    
    public SAT_Framework_XML getSatFrameworkXml() {
		return satFrameworkXml;
	}



	/**
	 * Returns one piece of information, chosen by a code from 1 to 13, whose meaning depends on
	 * the sale state. A non-numeric code makes Integer.parseInt throw NumberFormatException
	 * instead of the checked exception. In state 1, and for any code not listed for the current
	 * state, it throws -136.
	 */
	public String rInfoEstendida_SAT_Backend(String InfoEstendida, Context context) throws TelleviaCheckedException {
		//o parametro deve estar entre 1 e 13
	if(Integer.parseInt(InfoEstendida) < 1 || Integer.parseInt(InfoEstendida) > 13){
		throw new TelleviaCheckedException(-99, "Parâmetro inválido.");
	}
    if(infCFe.getEstadoVenda() == 0){ 	
       	// With no sale open, answers come from the last saved CFe file, whose path without ".xml"
       	// is stored under chaveConsulta.
       	String caminho = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
        String conteudo = Utils.fnLerArquivoTexto(caminho + ".xml", context);
        // A cancellation document has its own set of codes; code 4 gives the cancelled key there
        // and the file path in the sale branch.
        if(conteudo.contains("<CFeCanc>")){            
        	switch(Integer.parseInt(InfoEstendida)){
        	
           case 1:
             return Utils.fnRetornarValorTagXML(conteudo,"nCFe");
           case 2:
             return Utils.fnRetornarValorTagXML(conteudo,"nserieSAT");
           case 3:
             return  (Utils.fnRetornarValorTagXML(conteudo,"dEmi") + Utils.fnRetornarValorTagXML(conteudo,"hEmi"));
           case 4:
        	   int chaveInicio = conteudo.indexOf("chCanc=\"");
        	   // Skips the 8 characters of chCanc=" and returns the next 47 characters as the key.
        	   return conteudo.substring(chaveInicio + 8, chaveInicio + 8 + 47);
           case 7:
              return conteudo;
           case 8:
              return caminho;
    	    default:
	 		   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
        	}
        }else{
      	   
			switch(Integer.parseInt(InfoEstendida)){
          	
           case 1:
             return Utils.fnRetornarValorTagXML(conteudo,"nCFe");
           case 2:
             return Utils.fnRetornarValorTagXML(conteudo,"nserieSAT");
           case 3:
           case 11:
           	 // Date and time are concatenated with no separator between them.
           	 return  (Utils.fnRetornarValorTagXML(conteudo,"dEmi") + Utils.fnRetornarValorTagXML(conteudo,"hEmi"));
           case 4:
             return caminho;
           case 5:
             return satFrameworkXml.RegRetornarValor_SAT("prod\\urlqrcode");
           case 6:
             return Utils.fnRetornarValorTagXML(conteudo,"vCFe");
           case 7:
             return conteudo;
           case 12:
             return Utils.fnRetornarValorTagXML(conteudo,"DigestValue"); 
           case 13:
              return Utils.fnRetornarValorTagXML(conteudo,"xTexto");
            default:
		   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
            }
        }
       }
       else if(infCFe.getEstadoVenda() == 1) {   		
    	   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
       }  else if(infCFe.getEstadoVenda() == 2) {
           // While items are being sold, only codes 8 to 10 apply, all about the most recently
           // added item.
           if(Integer.parseInt(InfoEstendida) < 8 || Integer.parseInt(InfoEstendida) > 10)
 		   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método."); 
         else if(Integer.parseInt(InfoEstendida) == 8)
            return infCFe.getDet().get(infCFe.getDet().size()-1).getnItem();
         else if(Integer.parseInt(InfoEstendida) == 9)
             return infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getTipoDescAcr();
        else {
            // Code 10 computes the last item's net value: quantity times unit price plus surcharge
            // minus discount, with a null surcharge or discount counted as "0". Quantity "2",
            // price "5.50" and discount "1.00" give 11.0 - 1.0, returned as "10.0".
            double qtd  =  Double.parseDouble(infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getqCom());
            double subTotal  =  qtd * Double.parseDouble(infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getvUnCom());
            String valorAcrescimo =  (infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getvOutro() == null ) ? "0" : infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getvOutro();
            subTotal+= Double.parseDouble(valorAcrescimo);
            String valorDesconto =  infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getvDesc() != null ? infCFe.getDet().get(infCFe.getDet().size()-1).getProd().getvDesc() : "0";
            subTotal-= Double.parseDouble(valorDesconto);
            return Double.toString(subTotal);
         }
       }   else  if(infCFe.getEstadoVenda() == 3) {
           // After totalization only code 1 is accepted, returning the sale total.
           if(Integer.parseInt(InfoEstendida) != 1)
        	   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
           else
        	   return infCFe.getTotal().getvCFe(); 
       }    else {
           // In payment state, code 1 gives "+" while the paid amount is below the total, "-" when
           // it exceeds it and "0" when equal; code 2 gives total minus paid, so a total of 10.0
           // with 12.0 paid yields "-" and "-2.0".
           if(Integer.parseInt(InfoEstendida) == 1) {
               double vCFe = Double.parseDouble(infCFe.getTotal().getvCFe());
               double totalPago = Double.parseDouble(infCFe.getPgto().getTotalPago());
               if(totalPago < vCFe)
                   return "+";
               else if(totalPago > vCFe)
                   return "-";
              else
                   return "0";
             } else if(Integer.parseInt(InfoEstendida) == 2)
                   return ""+(Double.parseDouble(infCFe.getTotal().getvCFe()) - Double.parseDouble(infCFe.getPgto().getTotalPago()));
               else
            	   throw new TelleviaCheckedException(-136, "CFe em estado inválido para execução do método.");
     }
    }
	
	/**
	 * Closes the sale in state 4 only and after full payment, fills in the identification and
	 * issuer data from the configuration, and returns the InfCFe serialized as XML wrapped in a
	 * CFe element.
	 */
	public String tCFEncerrar_SAT_Backend(String ObservacaoFisco, String ObservacaoContribuinte, int Operacao, Context context) throws TelleviaCheckedException {
	  if(infCFe.getEstadoVenda() == 0)
		  throw new TelleviaCheckedException(-131,"Erro encontrado: Não existe CFe para pagar.");     					
	  		
	  if(infCFe.getEstadoVenda() != 4)
		  throw new TelleviaCheckedException(-135,"Erro encontrado: O CFe não esta em estado de encerramento."); 
	 	
      double vCFe = Double.parseDouble(infCFe.getTotal().getvCFe());
     
     // Underpayment keeps the sale open with the same -135 error as a wrong state; overpayment is
     // allowed.
     if(Double.parseDouble(infCFe.getPgto().getTotalPago()) < vCFe)
    	 throw new TelleviaCheckedException(-135,"Erro encontrado: O CFe não esta em estado de encerramento.");
     	
          // vCFe is cleared after its last use here, so anything read from getTotal().getvCFe()
          // from now on is null.
          infCFe.getTotal().setvCFe(null);

		
    String cnpjSw =  satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\CNPJ");
	String signAc =   satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\signAC");
    String numeroCaixa =   satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa");
    String CNPJ =   satFrameworkXml.RegRetornarValor_SAT("EMIT\\CNPJ");
    String IE =   satFrameworkXml.RegRetornarValor_SAT("EMIT\\IE");
    String IM =   satFrameworkXml.RegRetornarValor_SAT("EMIT\\IM");
	String cRegTribISSQN =   satFrameworkXml.RegRetornarValor_SAT("EMIT\\cRegTribISSQN");
	String indRatISSQN =   satFrameworkXml.RegRetornarValor_SAT("EMIT\\indRatISSQN");
	   
    // ObservacaoFisco is the only observation passed on; the configured identification values go
    // in unchecked, even when empty.
    infCFe.setEncerramento(cnpjSw, signAc, numeroCaixa, CNPJ, IE, IM, cRegTribISSQN, indRatISSQN, ObservacaoFisco);
    
    StringWriter writer = new StringWriter();
    // An indent of 0 makes Simple write the XML without indentation or line breaks between
    // elements.
    Format opcao = new Format(0);
    Persister serializer = new Persister(opcao);
    try {
		// A serialization failure is only printed; the method still returns the wrapper around
		// whatever the writer holds, possibly nothing.
		serializer.write(infCFe, writer);
		} catch (Exception e) {
		e.printStackTrace();
		} 
	    return "<CFe>".concat(writer.toString()).concat("</CFe>");
	 }
	
	/**
	 * Drops the sale in any state: the persisted JSON is deleted first, then the in-memory InfCFe
	 * is replaced by an empty one.
	 */
	public void tCFeCancelar_SAT_Backend() {
		
		PersistenciaJSON.excluiPersistencia(context);
		LimpaInfCFe();
	}
	
	 
}
