package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private Context context;

	private String[] fnCalcularImpostoICMS90( String[] lstProd, String[] lstImposto ){
        
        // Slots whose tag group is absent stay null, so callers get a fixed-size array with gaps
        // rather than a compacted list.
        String[] conteudo = new String[13];
        double     iVBC = 0.0; 
             double   iPRedBC = 0.0;
             double   iPICMS = 0.0;
             double   iVICMS = 0.0;
             double   ivBCFCP = 0.0;
             double   iPFCP = 0.0;
             double   iVFCP = 0.0;
             
             
             // An explicit vBC tag wins. Otherwise the base is rebuilt from the product's price,
             // quantity, other charges and discount, all of which must then parse as numbers or
             // Double.valueOf throws.
             String vBC = procurarTagPersistencia("vBC",lstImposto);
         
             if(!fnTaVazio(vBC))
                 iVBC = Double.valueOf(vBC);
             else
             {                
                     double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                     double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                     double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                     double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                     iVBC = arredondarTruncar(ItemTotalCalculator.calcularTotalItem( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
             }

             // The reduction is applied to the base before the ICMS and FCP values are derived
             // from it. For example, vBC 100.00 with pRedBC 20 gives 100.00 - 20.00 = 80.00.
             // Moving this step after the vICMS calculation would tax the unreduced base.
             String pRedBC = procurarTagPersistencia("pRedBC",lstImposto);
             if(!fnTaVazio(pRedBC)) {
                 iPRedBC = Double.valueOf(pRedBC); 
             iVBC-=arredondarTruncar((iPRedBC/100)*iVBC, 2, this.context);
             }  
             
             // Without pICMS, both iPICMS and iVICMS stay 0.0 even if vICMS is present. A given
             // vICMS is only read when pICMS is set.
             String pICMS = procurarTagPersistencia("pICMS",lstImposto);
             if(!fnTaVazio(pICMS)) 
                     {
             iPICMS = Double.valueOf(pICMS);
             
             // A supplied vICMS overrides the computed one. Otherwise it is pICMS percent of the
             // reduced base, e.g. 18% of 80.00 = 14.40, taken to two decimals by
             // arredondarTruncar.
             String vICMS = procurarTagPersistencia("vICMS",lstImposto);
             if(!fnTaVazio(vICMS)) 
                 iVICMS = Double.valueOf(vICMS);
             else
                 iVICMS = arredondarTruncar((iPICMS/100)*iVBC, 2, this.context);
             
                     }
             
                     String pFCP =procurarTagPersistencia("pFCP",lstImposto);
             if(!fnTaVazio(pFCP)) {
                 iPFCP = Double.valueOf(pFCP); 
                 
                 // With no vBCFCP tag, the FCP base defaults to the already reduced ICMS base, not
                 // the original one.
                 ivBCFCP = !fnTaVazio(procurarTagPersistencia("vBCFCP",lstImposto)) ?  Double.valueOf(procurarTagPersistencia("vBCFCP",lstImposto)) : iVBC;
                 
                 String vFCP =procurarTagPersistencia("vFCP",lstImposto) ;
                 if(!fnTaVazio(vFCP)) 
                     iVFCP = Double.valueOf(vFCP);
                 else
                     iVFCP = arredondarTruncar((iPFCP/100)*ivBCFCP, 2, this.context);
                 
             }  
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMS90";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",lstImposto);
          
          String modBC = procurarTagPersistencia("modBC",lstImposto);
         // The whole base/rate group is emitted only when modBC is present. The values computed
         // above are discarded otherwise, leaving slots 3-7 null.
         if(!fnTaVazio(modBC)) 
          {
              conteudo[3] = "ICMSModBC"+D_CERQUILHA+modBC;
              conteudo[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iVBC );
              // pRedBC is emitted only when nonzero, so an explicit "0" reduction leaves slot 5
              // null.
              if(iPRedBC != 0)
                 conteudo[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iPRedBC );
              conteudo[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iPICMS );
              conteudo[7]= "ICMSvICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iVICMS );
          }
          
         // The gate is the parsed rate, so a pFCP tag of "0" produces no FCP group even though the
         // tag was present.
         if(iPFCP != 0) {
             conteudo[8] = "ICMSvBCFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", ivBCFCP );
             conteudo[9] = "ICMSpFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", iPFCP );
             conteudo[10] = "ICMSvFCP"+D_CERQUILHA+fnFormatarValor( "%.2f", iVFCP );
         }
          
         String vICMSDeson = procurarTagPersistencia("vICMSDeson",lstImposto) ;
         if(!fnTaVazio(vICMSDeson)) {
             // vICMSDeson is copied as received, without the two-decimal formatting used for the
             // computed values.
             conteudo[11] = "ICMSvICMSDeson"+D_CERQUILHA+vICMSDeson;
         conteudo[12] = "ICMSmotDesICMS"+D_CERQUILHA+procurarTagPersistencia("motDesICMS",lstImposto);
         }
           
            return conteudo;
 }

 private String[] fnCalcularImpostoICMSSN102( String[] lstProd, String[] lstImposto ){

     int qtdAtributos =3;
        
        // Only origin and CSOSN are emitted; there is nothing to calculate for this group.
        String[] conteudo = new String[qtdAtributos];
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN102";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);   
          
          return conteudo;
 }
 
 private String[] fnCalcularImpostoICMSSN500( String[] lstProd, String[] lstImposto ){

     int qtdAtributos = 14;
        
        // Slots 0-2 are always set. Each of the three optional groups below fills its own fixed
        // slots or leaves them null, independent of the others.
        String[] conteudo = new String[qtdAtributos];
        
        conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN500";
        conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
        conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);
        
        String vBCSTRet  = procurarTagPersistencia("vBCSTRet",lstImposto) ;
        if(!fnTaVazio(vBCSTRet)) {      
         conteudo[3]  = "ICMSvBCSTRet"+D_CERQUILHA+vBCSTRet;          
         conteudo[4]  = "ICMSpST"+D_CERQUILHA+procurarTagPersistencia("pST",lstImposto) ;         
         conteudo[5]  = "ICMSvICMSSubstituto"+D_CERQUILHA+procurarTagPersistencia("vICMSSubstituto",lstImposto);           
         conteudo[6]  = "ICMSvICMSSTRet"+D_CERQUILHA+procurarTagPersistencia("vICMSSTRet",lstImposto);
        }
        
        String vBCFCPSTRet  = procurarTagPersistencia("vBCFCPSTRet",lstImposto) ;
        if(!fnTaVazio(vBCFCPSTRet)) {
         conteudo[7]  = "ICMSvBCFCPSTRet"+D_CERQUILHA+vBCFCPSTRet;         
         conteudo[8]  = "ICMSpFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("pFCPSTRet",lstImposto);         
         conteudo[9]  = "ICMSvFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("vFCPSTRet",lstImposto);
        }
        
        String pRedBCEfet = procurarTagPersistencia("pRedBCEfet",lstImposto);
        if(!fnTaVazio(pRedBCEfet)) {
         conteudo[10] = "ICMSpRedBCEfet"+D_CERQUILHA+pRedBCEfet;         
         conteudo[11] = "ICMSvBCEfet"+D_CERQUILHA+procurarTagPersistencia("vBCEfet",lstImposto);
         conteudo[12] = "ICMSpICMSEfet"+D_CERQUILHA+procurarTagPersistencia("pICMSEfet",lstImposto);
         conteudo[13] = "ICMSvICMSEfet"+D_CERQUILHA+procurarTagPersistencia("vICMSEfet",lstImposto);
        }
        
        
        
        return conteudo;
       
}
 
private String[] fnCalcularImpostoICMSSN900( String[] lstProd, String[] lstImposto ){
        
        // Same base, reduction and ICMS rules as the ICMS90 builder, but with no FCP group and
        // with the simples credit in slots 8-9.
        String[] conteudo = new String[10];
        double     iVBC = 0.0; 
             double   iPRedBC = 0.0;
             double   iPICMS = 0.0;
             double   iVICMS = 0.0;
             
             
             String vBC = procurarTagPersistencia("vBC",lstImposto);
         
             if(!fnTaVazio(vBC))
                 iVBC = Double.valueOf(vBC);
             else
             {                
                     double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                     double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                     double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                     double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                     iVBC = arredondarTruncar(ItemTotalCalculator.calcularTotalItem( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
             }

             String pRedBC = procurarTagPersistencia("pRedBC",lstImposto);
             if(!fnTaVazio(pRedBC)) {
                 iPRedBC = Double.valueOf(pRedBC); 
             iVBC-=arredondarTruncar((iPRedBC/100)*iVBC, 2, this.context);
             }  
             
             String pICMS = procurarTagPersistencia("pICMS",lstImposto);
             if(!fnTaVazio(pICMS)) 
                     {
             iPICMS = Double.valueOf(pICMS);
             
             String vICMS = procurarTagPersistencia("vICMS",lstImposto);
             if(!fnTaVazio(vICMS)) 
                 iVICMS = Double.valueOf(vICMS);
             else
                 iVICMS = arredondarTruncar((iPICMS/100)*iVBC, 2, this.context);
             
                     }
             
             conteudo[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN900";
             conteudo[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",lstImposto);
          conteudo[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",lstImposto);
          
          
          String modBC = procurarTagPersistencia("modBC",lstImposto);
         if(!fnTaVazio(modBC)) 
          {
              conteudo[3] = "ICMSModBC"+D_CERQUILHA+modBC;
              conteudo[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iVBC );
              if(iPRedBC != 0)
                 conteudo[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor( "%.2f", iPRedBC );
              conteudo[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iPICMS );
              conteudo[7]= "ICMSvICMS"+D_CERQUILHA+fnFormatarValor( "%.2f", iVICMS );
          }
          
          // The credit group depends only on pCredSN. vCredICMSSN is copied even if empty.
          String pCredSN = procurarTagPersistencia("pCredSN",lstImposto);
         if(!fnTaVazio(pCredSN)) {
              conteudo[8] = "ICMSpCredSN"+D_CERQUILHA+pCredSN;
              conteudo[9] = "ICMSvCredICMSSN"+D_CERQUILHA+procurarTagPersistencia("vCredICMSSN",lstImposto);
          }
              
           
            return conteudo;
 }

 private String[] fnCalcularImpostoISSQN( String[] lstProd, String[] lstImposto ){

    int qtdAtt = 17;
        
        String[] conteudo = new String[qtdAtt];
        double     ivBC = 0.0; 
        double   ipvAliq = 0.0;
        double   ipvISSQN = 0.0;      
         
        // The ISSQN tags carry a "psz" prefix, unlike the ICMS tags, which are looked up without
        // it.
        String veriTag = procurarTagPersistencia("pszvBC",lstImposto); 
        
            if(!fnTaVazio(veriTag))
                ivBC = Double.valueOf(veriTag);
            else
            {
                    double dpPrecoUnitario = Double.valueOf( procurarTagPersistencia("pszPrecoUnitario", lstProd));
                    double dpQuantidade    = Double.valueOf( procurarTagPersistencia("pszQuantidade", lstProd)   );
                    double dpvDesconto     = Double.valueOf( procurarTagPersistencia("pszvDesc", lstProd)   );
                    double dpvOutros       = Double.valueOf( procurarTagPersistencia("pszvOutr", lstProd)   );
                    ivBC = arredondarTruncar(ItemTotalCalculator.calcularTotalItem( dpPrecoUnitario, dpQuantidade, dpvOutros, dpvDesconto ), 2, this.context);
            }
        
            veriTag = procurarTagPersistencia("pszvAliq",lstImposto);
            // Without pszvAliq, both the rate and the ISSQN value are written as 0 rather than
            // omitted. Slots 0-5, 11 and 16 are always filled.
            if(!fnTaVazio(veriTag))
            {
                ipvAliq = Double.valueOf(veriTag);
                // Example: base 200.00 at aliquot 5 gives 10.00.
                ipvISSQN = arredondarTruncar((ipvAliq/100)*ivBC, 2, this.context);
            }
        
        
        conteudo[0] = "pszImpostoISS"+D_CERQUILHA+"ISSQN";
        conteudo[1] = "ISSQNvBC"+D_CERQUILHA+fnFormatarValor( "%.2f", ivBC );
          // The aliquot is formatted to four decimals, while all money values use two.
          conteudo[2] = "ISSQNvAliq"+D_CERQUILHA+fnFormatarValor( "%.4f", ipvAliq );
          conteudo[3] = "ISSQNvISSQN"+D_CERQUILHA+fnFormatarValor( "%.2f", ipvISSQN );
          conteudo[4] = "ISSQNcMunFG"+D_CERQUILHA+procurarTagPersistencia("pszcMunFG",lstImposto);
          conteudo[5] = "ISSQNcListServ"+D_CERQUILHA+procurarTagPersistencia("pszcListServ",lstImposto);
        
        String pszvDeducao = procurarTagPersistencia("pszvDeducao",lstImposto);
        if( !fnTaVazio(pszvDeducao)) {
           // Optional monetary tags are re-formatted to two decimals, so they must be numeric or
           // Double.valueOf throws.
           conteudo[6] = "ISSQNvDeducao"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDeducao ) );
        }
        
        String pszvOutro = procurarTagPersistencia("pszvOutro",lstImposto);
        if( !fnTaVazio(pszvOutro)) {
           conteudo[7] = "ISSQNvOutro"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvOutro ) );
        }
    
        String pszvDescIncond = procurarTagPersistencia("pszvDescIncond",lstImposto);
        if( !fnTaVazio(pszvDescIncond)) {
           conteudo[8] = "ISSQNvDescIncond"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDescIncond ) );
        }
        
        String pszvDescCond = procurarTagPersistencia("pszvDescCond",lstImposto);
        if( !fnTaVazio(pszvDescCond)) {
           conteudo[9] = "ISSQNvDescCond"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvDescCond ) );
        }
        
        String pszvISSRet = procurarTagPersistencia("pszvISSRet",lstImposto);
        if( !fnTaVazio(pszvISSRet)) {
           conteudo[10] = "ISSQNvISSRet"+D_CERQUILHA+fnFormatarValor( "%.2f", Double.valueOf( pszvISSRet ) );
        }
            
             conteudo[11] = "ISSQNindISS"+D_CERQUILHA+procurarTagPersistencia("pszindISS",lstImposto);
        
        String cServico = procurarTagPersistencia("pszcServico",lstImposto);
        if(!fnTaVazio(cServico)) {
                conteudo[12] = "ISSQNcServico"+D_CERQUILHA+cServico;
        }
        
        String cMun = procurarTagPersistencia("pszcMun",lstImposto);
        if(!fnTaVazio(cMun)) {
                conteudo[13] = "ISSQNcMun"+D_CERQUILHA+cMun;
        }
    
        String cPais = procurarTagPersistencia("pszcPais",lstImposto);
        if(!fnTaVazio(cPais)) {
                conteudo[14] = "ISSQNcPais"+D_CERQUILHA+cPais;
        }
        
        String nProcesso = procurarTagPersistencia("psznProcesso",lstImposto);
        if(!fnTaVazio(nProcesso)) {
                conteudo[15] = "ISSQNnProcesso"+D_CERQUILHA+nProcesso;
        }
        
            conteudo[16] = "ISSQNindIncentivo"+D_CERQUILHA+procurarTagPersistencia("pszindIncentivo",lstImposto);                       

        return conteudo;
    }
    
    private int fnCarregarCOFINS() {

		    String struTMP="";

		    String C050ALIQ = "IMPOSTO\\COFINS\\COFINSALIQ";

		    String C050QTDE = "IMPOSTO\\COFINS\\COFINSQTDE";

		    String C050NT = "IMPOSTO\\COFINS\\COFINSNT";

		    String C050OUTR = "IMPOSTO\\COFINS\\COFINSOUTR";

                    // The COFINS groups are tried in a fixed order: ALIQ, QTDE, NT, OUTR. The
                    // first one with a non-empty CST is used and the rest are ignored. If none has
                    // a CST, the method returns 0 without configuring anything.
                    if ( ! fnTaVazio( struTMP = pesquisarValor(C050ALIQ+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[2];

				    lst[0] = struTMP;

				    lst[1] = fnNormalizarDecimais( pesquisarValor(C050ALIQ+ "\\pCOFINS", 1, context) );

				    // The COFINS base is cleared in every branch before configuring. This way a
				    // base from a previous item cannot leak into this one.
				    setvBCCOFINS("");

				    return fnConfigCofinsAliq(lst);

			    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050QTDE+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[2];

				    lst[0] = struTMP;

				    // The quantity-based rate is passed as stored, unlike the percentage rates,
				    // which go through fnNormalizarDecimais.
				    lst[1] = pesquisarValor(C050QTDE+ "\\vAliqProd", 1, context);

				    setvBCCOFINS("");

				    return fnConfigCofinsQtde(lst);
		    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050NT+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[1];

				    lst[0] = struTMP;

				    setvBCCOFINS("");

				    return fnConfigCofinsNT(lst);

			    }

			    else if ( ! fnTaVazio( struTMP = pesquisarValor(C050OUTR+ "\\CST", 1, context) ) )   {

				    String[] lst = new String[3];

				    lst[0] = struTMP;

				    lst[1] = fnNormalizarDecimais( pesquisarValor(C050OUTR+ "\\pCOFINS", 1, context) );

				    lst[2] = pesquisarValor(C050OUTR+ "\\vAliqProd", 1, context);

				    setvBCCOFINS("");

				    return fnConfigCofinsOutr(lst);

                } else {
                    return 0;
                }

		    }
	
    	private int fnCarregarCOFISST()
        {
            // Only one of the two entries is ever filled, and the other stays null. pCOFINS takes
            // precedence over vAliqProd.
            String[] sequencias = new String[2];

            String C500VALOR = "IMPOSTO\\COFINS\\COFINSST";

            String resposta = pesquisarValor(C500VALOR+"\\pCOFINS", 1, context);

            if( !fnTaVazio(resposta) )
            {
              sequencias[0] = fnNormalizarDecimais( resposta );

              return fnConfigCofinsst(sequencias);
            }
            else
            {
                resposta = pesquisarValor(C500VALOR+"\\vAliqProd", 1, context);

                if( !fnTaVazio(resposta) )
                {
                  sequencias[1] = resposta;

                  return fnConfigCofinsst(sequencias);
                }
            }
            // Returns 1 when neither rate is configured, unlike fnCarregarCOFINS, which returns 0
            // in the same situation.
            return 1;
        }
    	
    	private int fnCarregarCombustivel()
        {
    		String C700VALOR = "PROD\\COMB";
            String C700CIDE =   "PROD\\CIDE";
            String struTMP = "";
            String strQuantidade = "";
            									   
            String[] lst = new String[14];

            // The fuel group is loaded only when cProdANP is set. Otherwise the method returns 1
            // without calling fnConfCombustivel.
            if ( ! fnTaVazio( struTMP = pesquisarValor(C700VALOR+"\\cProdANP", 1, context) ) )
            {
                lst[0] = struTMP;
                // Slots 1 and 8-12 are always passed as empty strings.
                lst[1] = "";
                lst[2] = pesquisarValor(C700VALOR+"\\CODIF", 1, context);
                lst[3] = pesquisarValor(C700VALOR+"\\qTemp", 1, context);
                lst[4] = pesquisarValor(C700VALOR+"\\UFCons", 1, context);
                lst[5] = pesquisarValor(C700CIDE+"\\qBCProd", 1, context);
                lst[6] = pesquisarValor(C700CIDE+"\\vAliqProd", 1, context);
                lst[7] = pesquisarValor(C700CIDE+"\\vCIDE", 1, context);
                lst[8] = "";
                lst[9] = "";
                lst[10] = "";
                lst[11] = "";
                lst[12] = "";
                
                // lst[13] collects the optional fuel fields as "name=value;" pairs
                struTMP="";
            	// strQuantidade is reused as a scratch holder for each optional field. For
            	// example, descANP and pGLP present give "descANP=<value>;pGLP=<value>;". With
            	// none present, lst[13] is an empty string.
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\descANP", 1, context)))
            		struTMP += "descANP="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGLP", 1, context)))
            		struTMP += "pGLP="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGNn", 1, context)))
            		struTMP += "pGNn="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\pGNi", 1, context)))
            		struTMP += "pGNi="+strQuantidade+";";
            	if(!fnTaVazio(strQuantidade = pesquisarValor(C700VALOR+"\\vPart", 1, context)))
            		struTMP += "vPart="+strQuantidade+";";
            		
            	lst[13] = struTMP;
            		
                return fnConfCombustivel(lst);
            }
            else
            {
                return 1;
            }
        }

}
