package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
 * Entry point for configuring the ICMS tax group of the NFC-e item being built. Every
 * aCFConfICMS*_NFCe method follows the same steps: log the call at level 1, build the NFCe lazily,
 * regenerate the auxiliary XML, pass the values to the matching nf.fnConfig* call as one
 * positional String array, flag ICMS as configured, and log the result at level 16.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener  {
    /**
     * Stays false until construtorNFCe() runs, so the first configuration call of any kind builds
     * nf. Every method checks this flag before touching nf.
     */
    private boolean iniciadoNFCe = false;
      
    private Context context;
    
    private NFCe nf;
    
    /**
     * Read on every TelleviaException. Only the exact value "FALSE" makes the methods return the
     * error code; any other value rethrows.
     */
    private Map<String, String> mpConstFramework;

    /**
     * Configures ICMS 40. The four arguments go to fnConfigIcms40 in the order given, with nothing
     * read from configuration.
     */
    public int aCFConfICMS40_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, CancelOffLineCallFormatter.format(CancelCallPrefixBuilder.build("aCFConfICMS40_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            // Construction runs inside the try, so a TelleviaException thrown while building nf
            // follows the same TRATAEXCECAO rule as a failed configuration.
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The auxiliary XML is regenerated before each configuration call, so fnConfig* always
            // works against a freshly generated document.
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcms40(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota});
            // Set only when fnConfigIcms40 returns without throwing, whatever the returned code.
            // It is a static field, so it stays set for every later user of Utils.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS40_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            // Com TRATAEXCECAO diferente de FALSE a exceção é repassada ao chamador
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMS40_NFCe(Erro: "), ")"));
                throw e;
            }
            // With TRATAEXCECAO set to "FALSE", the caller gets the exception's code as an
            // ordinary return value instead of the exception.
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS40_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 51. From NT version 400 on, a ninth value, pFCP, is read from configuration
     * and appended; below 400 it is sent as an empty string.
     */
    public int aCFConfICMS51_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszpICMSDiferido, String pszpReducaoBase, String pszModBC) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMS51_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszpICMSDiferido, ", "), pszpReducaoBase, ", ", pszModBC, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pszpFCP = "";
            // VersaoNT is parsed as a plain integer. For example, "400" gives 400 and enables the
            // extra field, while "310" gives 310 and leaves it empty.
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            // A partir da NT 4.00 os campos adicionais vêm da configuração
            if (versao >= 400){
                pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }
            // Positions matter: fnConfigIcms51 reads the array by index, with pFCP always last
            // (index 8).
            int intResultadoNativo = nf.fnConfigIcms51(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszpICMSDiferido, pszpReducaoBase, pszModBC, pszpFCP});
            // Kept in a static field so later steps can reuse the value. Only the 51, 70, 90, Part
            // and SN900 variants set it.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS51_NFCe [ " + intResultadoNativo + " ]");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMS51_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS51_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 60. From NT version 400 on, seven retained-ST and effective-value fields are
     * read from configuration. Below 400 they are all sent as empty strings.
     */
    public int aCFConfICMS60_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, CancelOffLineCallFormatter.format(CancelCallPrefixBuilder.build("aCFConfICMS60_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pTipoICMS = "";
            String vStipoICMS = "";
            String pFCPST = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";
            // Reads the ICMS60 keys. pST goes into pTipoICMS and vICMSSubstituto goes into
            // vStipoICMS.
            if(versao >= 400){
                pTipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vStipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }
            // The array order differs from the read order: pFCPST (pFCPSTRet) comes at index 4,
            // ahead of pTipoICMS and vStipoICMS. Keep this layout in step with fnConfigIcms60.
            int intResultadoNativo = nf.fnConfigIcms60(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pFCPST, pTipoICMS, vStipoICMS, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMS60_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMS60_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS60_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 70. The twelve caller values are followed by pFCP and pFCPST, which are read
     * from configuration only when the NT version is 400 or higher.
     */
    public int aCFConfICMS70_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMS70_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pFCP = "";
            String pFCPST = "";
            if(versao >= 400){
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }
            // The array always has 14 entries, with pFCP at index 12 and pFCPST at index 13. Below
            // NT 400 both are empty strings, not omitted.
            int intResultadoNativo = nf.fnConfigIcms70(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta, pFCP, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMS70_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMS70_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS70_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS 90. The layout matches aCFConfICMS70_NFCe, but the extra fields are read
     * from the ICMS90 configuration keys.
     */
    public int aCFConfICMS90_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMS90_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            String pFCP = "";
            String pFCPST = "";
            if(versao >= 400){
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcms90(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta, pFCP, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMS90_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMS90_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMS90_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures ICMS Part. Nothing is read from configuration, whatever the NT version, so the
     * array holds only the twelve caller values.
     */
    public int aCFConfICMSPart_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszAliqostooICMS, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao, String pszQuantidade, String pszValorPauta) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMSPart_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszAliqostooICMS, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsPart(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszAliqostooICMS, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pszQuantidade, pszValorPauta});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMSPart_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSPart_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSPart_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 101. The four caller values are passed unchanged, with no
     * NT-dependent fields.
     */
    public int aCFConfICMSSN101_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, CancelOffLineCallFormatter.format(CancelCallPrefixBuilder.build("aCFConfICMSSN101_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsSN101(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN101_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN101_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN101_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 102. It takes only the type and origin, so its array has two
     * entries.
     */
    public int aCFConfICMSSN102_NFCe(String pszTipoICMS, String pszOrigem) {
        log(1, ConfigCallMessageBuilder.build("aCFConfICMSSN102_NFCe(", pszTipoICMS, ", ", pszOrigem, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            int intResultadoNativo = nf.fnConfigIcmsSN102(new String[]{pszTipoICMS, pszOrigem});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN102_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN102_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN102_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 201. pFCPST is appended at index 8 and is read from
     * configuration only when the NT version is 400 or higher.
     */
    public int aCFConfICMSSN201_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszModBCSt, String pszpRedBCSt, String pszpMVAST, String pszpRedBCOperacao) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMSSN201_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ", ", pszpRedBCOperacao, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if (versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcmsSN201(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszModBCSt, pszpRedBCSt, pszpMVAST, pszpRedBCOperacao, pFCPST});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN201_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN201_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN201_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 202. pFCPST is appended at index 7, after the seven caller
     * values. It is an empty string below NT 400.
     */
    public int aCFConfICMSSN202_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszModBCSt, String pszpRedBCSt, String pszpMVAST) {
        log(1, CancelSatMessageBuilder.build(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMSSN202_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszModBCSt, ", ", pszpRedBCSt, ", "), pszpMVAST, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if (versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
            }
            int intResultadoNativo = nf.fnConfigIcmsSN202(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszModBCSt, pszpRedBCSt, pszpMVAST, pFCPST});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN202_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN202_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN202_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 500. It reads the same seven retained-ST fields as ICMS 60, but
     * from the ICMSSN500 keys.
     */
    public int aCFConfICMSSN500_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota) {
        log(1, CancelOffLineCallFormatter.format(CancelCallPrefixBuilder.build("aCFConfICMSSN500_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pTipoICMS = "";
            String vStipoICMS = "";
            String pFCPST = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if(versao >= 400){
                pTipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
                vStipoICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
            }
            // Same positional layout as fnConfigIcms60, with pFCPST at index 4 ahead of pTipoICMS
            // and vStipoICMS.
            int intResultadoNativo = nf.fnConfigIcmsSN500(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pFCPST, pTipoICMS, vStipoICMS, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet});
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, "aCFConfICMSSN500_NFCe(" + intResultadoNativo + ")");
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN500_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN500_NFCe("), ")"));
            return e.getCode();
        }
    }

    /**
     * Configures Simples Nacional 900. It takes twelve caller values plus pFCPST, and stores
     * pszGuardaValorpICMS in Utils.
     */
    public int aCFConfICMSSN900_NFCe(String pszTipoICMS, String pszOrigem, String pszCSTICMS, String psqAliquota, String pszGuardaValorpICMS, String pszModBCSt, String pszpMVAST, String pszpRedBCST, String pszpICMSST, String pszpICMSCP, String pszQuantidade, String pszValorPauta) {
        log(1, CancelOffLineCallFormatter.format(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(ErrorMapper.appendArgs(CancelCallPrefixBuilder.build("aCFConfICMSSN900_NFCe(", pszTipoICMS, ", ", pszOrigem, ", "), pszCSTICMS, ", ", psqAliquota, ", "), pszGuardaValorpICMS, ", ", pszModBCSt, ", "), pszpMVAST, ", ", pszpRedBCST, ", "), pszpICMSST, ", ", pszpICMSCP, ", "), pszQuantidade, ", ", pszValorPauta, ")"));
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            String pFCPST = "";
            String verNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            int versao = Integer.parseInt(verNT);
            if(versao >= 400){
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
            }
            // pFCPST is always the 13th entry (index 12). Below NT 400 it is an empty string.
            int intResultadoNativo = nf.fnConfigIcmsSN900(new String[]{pszTipoICMS, pszOrigem, pszCSTICMS, psqAliquota, pszGuardaValorpICMS, pszModBCSt, pszpMVAST, pszpRedBCST, pszpICMSST, pszpICMSCP, pszQuantidade, pszValorPauta, pFCPST});
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
            log(16, new StringBuilder("aCFConfICMSSN900_NFCe(").append(intResultadoNativo).append(")").toString());
            return intResultadoNativo;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, ExceptionLogFormatter2.format(e, new StringBuilder("aCFConfICMSSN900_NFCe("), ")"));
                throw e;
            }
            log(16, ExceptionTraceFormatter.format(e, new StringBuilder("aCFConfICMSSN900_NFCe("), ")"));
            return e.getCode();
        }
    }
}
