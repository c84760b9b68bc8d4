package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils
{
    Layout objlay;

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private HashMap<String, String>parametrosAdicionais = new HashMap<String, String>();

    private Context context;

    public int fnVenderCompletoNFCePersistencia(String acPszCargaTributaria,
                                                String acPszQuantidade,
                                                String acPszPrecoUnitario,
                                                String acPszTipoDescAcresc,
                                                String acPszValorDescAcresc,
                                                String acPszCodigoItem,
                                                String acPszNCM,
                                                String acPszCFOP,
                                                String acPszUnidadeMedida,
                                                String acPszDescricaoItem,
                                                String acMetaParametros) {

        String lsCargaTributaria = acPszCargaTributaria;

        // Check code 2 passes only in states 1 and 2 and returns -132 otherwise. The second call
        // only fetches that code for the exception.
        if (!(fnVerificarEstadoNota(2) == 1)) {
            int liRetorno = fnVerificarEstadoNota(2);
            throw  new TelleviaException(liRetorno, "NFCe fora do estado necessario para vender");
        }

        int liRet = fnCarregarImpostos(acPszCargaTributaria);
        if(liRet != 1)
            throw new TelleviaException(liRet,"Erro encontrado: Erro ao verificar impostos configurados");

        if (acPszCargaTributaria.contains("S") || acPszCargaTributaria.contains("T")) {
            // A load prefixed with S or T is read as having two implied decimals: the letters and
            // any dot are dropped, then the number is divided by 100, so "T1800" and "T18.00" both
            // become "18.00".
            lsCargaTributaria = fnFormatarValor("%.2f",Double.parseDouble(acPszCargaTributaria.replace("S", "").replace("T", "").replace(".", "")) / 100);
        }

        if (lsCargaTributaria.contains("I") || lsCargaTributaria.contains("F"))
            lsCargaTributaria = "0.00";

        // Each of these values comes from the metaparameters first and falls back to the persisted
        // PROD setting. xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no fallback.
        String lsEAN = fnRetornarMetaparametro(acMetaParametros, "cEAN");

        if (fnTaVazio(lsEAN))
            lsEAN = pesquisarValor("PROD\\cEAN", 1, context);

        String lsBarra = fnRetornarMetaparametro(acMetaParametros, "cBarra");

        if (fnTaVazio(lsBarra))
            lsBarra = pesquisarValor("PROD\\cBarra", 1, context);

        String lsEANTrib = fnRetornarMetaparametro(acMetaParametros, "cEANTrib");

        if (fnTaVazio(lsEANTrib))
            lsEANTrib = pesquisarValor("PROD\\cEANTrib", 1, context);

        String lsBarraTrib = fnRetornarMetaparametro(acMetaParametros, "cBarraTrib");

        if (fnTaVazio(lsBarraTrib))
            lsBarraTrib = pesquisarValor("PROD\\cBarraTrib", 1, context);

        String lsxPed = fnRetornarMetaparametro(acMetaParametros, "xPed");

        String lsnItemPed = fnRetornarMetaparametro(acMetaParametros, "nItemPed");

        String lsCEST = fnRetornarMetaparametro(acMetaParametros, "CEST");

        if (fnTaVazio(lsCEST))
            lsCEST = pesquisarValor("PROD\\CEST", 1, context);

        String lsCFOP = acPszCFOP;

        if (fnTaVazio(acPszCFOP))
            lsCFOP = pesquisarValor("PROD\\CFOP", 1, context);

        if (fnTaVazio(acPszNCM))
            acPszNCM = pesquisarValor("PROD\\NCM", 1, context);

        String lsFrete = fnRetornarMetaparametro(acMetaParametros, "vFrete");

        String liIndTot = fnRetornarMetaparametro(acMetaParametros, "indEscala");

        if (fnTaVazio(liIndTot))
            liIndTot = pesquisarValor("PROD\\indEscala", 1, context);

        String lsCNPJFab = fnRetornarMetaparametro(acMetaParametros, "CNPJFab");

        if (fnTaVazio(lsCNPJFab))
            lsCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);

        String cBenef = fnRetornarMetaparametro(acMetaParametros, "cBenef");

        if (fnTaVazio(cBenef))
            cBenef = pesquisarValor("PROD\\cBenef", 1, context);

        String lsuTrib = fnRetornarMetaparametro(acMetaParametros, "uTrib");

        String lsqTrib = fnRetornarMetaparametro(acMetaParametros, "qTrib");

        String lsvUnTrib = fnRetornarMetaparametro(acMetaParametros, "vUnTrib");

        // mat, matParam, matTamanho and matTipo are index-aligned. Slot 11 starts as an empty
        // placeholder with size 0 and type 0, and later carries vProd.
        String[] mat = {"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""};

        String[] matParam = {lsCargaTributaria, acPszQuantidade, acPszPrecoUnitario, acPszTipoDescAcresc, acPszValorDescAcresc, acPszCodigoItem, acPszNCM, lsCFOP, acPszUnidadeMedida, acPszDescricaoItem, lsCEST, ""};

        for (int j = 0; j < 12; j++) {
            matParam[j] = fnTratarSeparadorDecimais(matParam[j]);
        }

        int[] matTamanho = {5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500, 0};

        int[] matTipo = {1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0};

        // Only slots 0 to 9 are mandatory. CEST (slot 10) may stay empty.
        if (fnTaVazio(matParam[0]) || fnTaVazio(matParam[1]) || fnTaVazio(matParam[2]) || fnTaVazio(matParam[3]) ||
                fnTaVazio(matParam[4]) || fnTaVazio(matParam[5]) || fnTaVazio(matParam[6]) || fnTaVazio(matParam[7]) ||
                fnTaVazio(matParam[8]) || fnTaVazio(matParam[9]))
            throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

        // Double.valueOf runs before fnValidarParametro, so a non-numeric load, quantity, price or
        // value fails here with NumberFormatException rather than a TelleviaException.
        if ((Double.valueOf(matParam[0]) < 0 || Double.valueOf(matParam[1]) < 0 || Double.valueOf(matParam[2]) < 0 || Double.valueOf(matParam[4]) < 0))
            throw new TelleviaException(-99, "Parametro com valor negativo");

        // The description is treated before validation, so its 120-character limit applies to the
        // treated text.
        matParam[9] = fnTratarCaracteresEspeciais(matParam[9], 1);

        if (fnValidarParametro(mat, matParam, matTipo, matTamanho) != 1) {
            int liRetorno = fnValidarParametro(mat, matParam, matTipo, matTamanho);
            throw new TelleviaException(liRetorno, "Erro ao validar parametros da venda");

        }

        // vProd is the unit price times the quantity, cut to 2 decimals by arredondarTruncar; for
        // example, 2.50 × 3 gives 7.50.
        double ldVProd = arredondarTruncar((Double.valueOf(matParam[2]) * Double.valueOf(matParam[1])), 2, context);

        double ldVDescAcres = 0;

        // The type string combines a mode and a direction. "$" takes the value as an amount and
        // "%" as a percentage of vProd; "D" makes it a discount and "A" a surcharge. For example,
        // "D%" with 10 on a vProd of 7.50 gives vDesc 0.75 and vOutro 0.00. A string with neither
        // D nor A leaves both at zero.
        if (matParam[3].contains("$")) {
            ldVDescAcres = Double.valueOf(matParam[4]);
        } else if (matParam[3].contains("%")) {
            ldVDescAcres = (Double.valueOf(matParam[4]) / 100) * ldVProd;
        }

        double ldVDesc = 0;
        double ldvOutro = 0;
        if (matParam[3].contains("D")) {
            ldVDesc = arredondarTruncar(ldVDescAcres, 2, context);
        } else if (matParam[3].contains("A")) {
            ldvOutro = arredondarTruncar(ldVDescAcres, 2, context);
        }

        // From here slots 3, 4 and 11 change meaning. The discount type and value give way to
        // vDesc, vOutr and vProd, and the names in mat are renamed to match. The total computed
        // after persisting relies on this layout.
        matParam[3] = fnFormatarValor("%.2f",ldVDesc);
        mat[3] = "pszvDesc";

        matParam[4] = fnFormatarValor("%.2f",ldvOutro);
        mat[4] = "pszvOutr";

        matParam[11] = fnFormatarValor("%.2f",ldVProd);
        mat[11] = "pszvProd";

        ArrayList<String> lstParam = new ArrayList<>();

        for (int lInt = 0; lInt < 12; lInt++)
            lstParam.add(mat[lInt] + D_CERQUILHA + matParam[lInt]);

        // This snapshot holds only the 12 base entries. The tax handlers below receive it, not the
        // entries appended to lstParam afterwards.
        String[] impostos = lstParam.toArray(new String[lstParam.size()]);


        String[] lsLeiImposto = getLeiImposto();
        String[] lsCombustivel = getCombustivel();
        String[] lsImpostoICMS = getImpostoICMS();
        String[] lsImpostoISS = getImpostoISS();
        String[] lsImpostoPIS = getImpostoPIS();
        String[] lsImpostoPISST = getImpostoPISST();
        String[] lsImpostoCOFINS = getImpostoCOFINS();
        String[] lsImpostoCOFINSST = getImpostoCOFINSST();
        String[] lsRastro = getRastro();

        String lsHabilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);

        // A tax-law array that is already set takes precedence. Otherwise, the law tags are
        // derived from the NCM only when Habilitar is 1 to 4.
        if(lsLeiImposto != null){
            String MonitorLei[] = fnTratarImpostoLei(lsLeiImposto, impostos);
            for (int lInt = 0; lInt < MonitorLei.length; lInt++) {
                if (!fnTaVazio(MonitorLei[lInt])) {
                    lstParam.add(MonitorLei[lInt]);
                }
            }
        }else{
           if(lsHabilitar.equals("1") || lsHabilitar.equals("2") || lsHabilitar.equals("3") || lsHabilitar.equals("4")){
               String MonitorLei[] = fnTratarImpostoLei(fnTratarTagLeiImposto(acPszNCM), impostos);
               for (int lInt = 0; lInt < MonitorLei.length; lInt++) {
                   if (!fnTaVazio(MonitorLei[lInt])) {
                       lstParam.add(MonitorLei[lInt]);
                   }
               }
           }
        }

        if (lsCombustivel != null){
            String MonitorComb[] = fnTratarImpostoCombustivel(lsCombustivel, impostos);

            for(int lInt = 0; lInt < MonitorComb.length; lInt++)
                    if(!fnTaVazio(MonitorComb[lInt]))
                        lstParam.add(MonitorComb[lInt]);

        }

        if (lsRastro != null) {
            for (int lInt = 0; lInt < lsRastro.length; lInt++)
                if (!fnTaVazio(lsRastro[lInt]))
                    lstParam.add(lsRastro[lInt]);
        }

        String MonitorICMS[];

        // ICMS wins over ISSQN when both are set, and a sale with neither is refused. When
        // ConfImposto is "1" the tax is computed from the item values; otherwise the configured
        // values are used.
        if(lsImpostoICMS != null){

            if(procurarTagPersistencia("ConfImposto", lsImpostoICMS).equals("1")) {
                MonitorICMS = fnCalcularImpostoICMS(impostos, lsImpostoICMS);
            }else{
                MonitorICMS = fnTratarImpostoICMS(lsImpostoICMS, impostos);
            }

            for(int lInt = 0; lInt < MonitorICMS.length; lInt++)
                if(!fnTaVazio(MonitorICMS[lInt]))
                    lstParam.add(MonitorICMS[lInt]);

        }else if(lsImpostoISS != null){

            if(procurarTagPersistencia("ConfImposto", lsImpostoISS).equals("1")) {
                MonitorICMS = fnCalcularImpostoISSQN(impostos, lsImpostoISS);
            }else{
                MonitorICMS = fnTratarImpostoISS(lsImpostoISS, impostos);
            }

            for (int lInt = 0; lInt < MonitorICMS.length; lInt++)
                if (!fnTaVazio(MonitorICMS[lInt]))
                    lstParam.add(MonitorICMS[lInt]);

        } else {
            throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
        }

       if(lsImpostoPIS != null){

            String MonitorPIS[] = fnTratarImpostoPIS(lsImpostoPIS, impostos);
            for (int lInt = 0; lInt < MonitorPIS.length; lInt++)
                if (!fnTaVazio(MonitorPIS[lInt]))
                    lstParam.add(MonitorPIS[lInt]);

        }

        if (lsImpostoPISST != null){

            String MonitorICMS_ST[] = fnTratarPISST(lsImpostoPISST, impostos);
            for(int lInt = 0; lInt < MonitorICMS_ST.length; lInt++)
                if(!fnTaVazio(MonitorICMS_ST[lInt]))
                    lstParam.add(MonitorICMS_ST[lInt]);

        }

        if (lsImpostoCOFINS != null){

            String MonitorCOFINS[] = fnTratarImpostoCOFINS(lsImpostoCOFINS, impostos);
            for(int lInt = 0; lInt < MonitorCOFINS.length; lInt++)
                if(!fnTaVazio(MonitorCOFINS[lInt]))
                    lstParam.add(MonitorCOFINS[lInt]);

        }

        if (lsImpostoCOFINSST != null){

            String lsMonitorCOFINSST[] = fnTratarCOFINSST(lsImpostoCOFINSST, impostos);

            for(int lInt = 0; lInt < lsMonitorCOFINSST.length; lInt++)
                if(!fnTaVazio(lsMonitorCOFINSST[lInt]))
                    lstParam.add(lsMonitorCOFINSST[lInt]);

        }

        for(int lInt = 0; lInt < 11; lInt++)
            matParam[lInt] = fnTratarCaracteresEspeciais(matParam[lInt], 1);

        // Optional tags are appended only when non-empty, after the tax entries.
        if(!fnTaVazio(lsEAN))
            lstParam.add("pszcEAN" + D_CERQUILHA + lsEAN);

        if(!fnTaVazio(lsBarra))
            lstParam.add("pszcBarra" + D_CERQUILHA + lsBarra);

        if(!fnTaVazio(lsEANTrib))
            lstParam.add("pszcEANTrib" + D_CERQUILHA + lsEANTrib);

        if(!fnTaVazio(lsBarraTrib))
            lstParam.add("pszcBarraTrib" + D_CERQUILHA + lsBarraTrib);

        if(!fnTaVazio(lsxPed))
            lstParam.add("pszxPed" + D_CERQUILHA + lsxPed);

        if(!fnTaVazio(lsnItemPed))
            lstParam.add("psznItemPed" + D_CERQUILHA + lsnItemPed);

        if(!fnTaVazio(lsFrete))
            lstParam.add("pszvFrete" + D_CERQUILHA + lsFrete);

        if(!fnTaVazio(liIndTot))
            lstParam.add("pszindEscala" + D_CERQUILHA + liIndTot);

        if(!fnTaVazio(lsCNPJFab))
            lstParam.add("pszCNPJFab" + D_CERQUILHA +  lsCNPJFab);

        if(!fnTaVazio(cBenef))
            lstParam.add("pszcBenef" + D_CERQUILHA + cBenef);

        if(!fnTaVazio(lsuTrib))
            lstParam.add("pszuTrib" + D_CERQUILHA +  lsuTrib);

        if(!fnTaVazio(lsqTrib))
            lstParam.add("pszqTrib" + D_CERQUILHA + lsqTrib);

        if(!fnTaVazio(lsvUnTrib))
            lstParam.add("pszvUnTrib" + D_CERQUILHA +  lsvUnTrib);

        String[] lstParamFinal = lstParam.toArray(new String[lstParam.size()]);

        liRet = objPersistenciaAuxiliar.fnGerarPersistencia(lstParamFinal, 2, context);

        fnLimparPropriedadesVenda();

        // The item total is vProd plus surcharge minus discount, for example 7.50 + 0.00 − 0.75 =
        // 6.75.
        double ldVTotal = Double.valueOf(matParam[11]) + Double.valueOf(matParam[4]) - Double.valueOf(matParam[3]);

        setInfoEstendida(1, getContadorItens2String());
        setInfoEstendida(2, acPszTipoDescAcresc);
        setInfoEstendida(3, fnFormatarValor("%.2f",ldVTotal));

        // After every item the state is set to 2, which check code 2 accepts, so further items can
        // be sold.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2",1, context);

        return liRet;
    }

    public int fnVerificarEstadoNota(){

        // Throws NumberFormatException if the stored state is empty or not numeric.
        return Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe",1, context));

    }

    /**
     * Maps a check code to the states it allows. It returns 1 when the current state fits, a
     * negative code per check otherwise, 0 for check 6 outside states 1 to 5, and -1 for an
     * unknown check.
     */
    public int fnVerificarEstadoNota(int acParam) {

        int liEstadoCupom = fnVerificarEstadoNota();

        switch (acParam) {
            case 21: {

                if (liEstadoCupom == 1 || liEstadoCupom == 2)
                    return 1;
                else
                    return -100;

            }
            case 62:
            case 63:
            case 64:
            case 65: {

                if (liEstadoCupom == 2)
                    return 1;
                else
                    return -100;

            }
            case 1: {

                if (liEstadoCupom == 0 || liEstadoCupom == 5 || liEstadoCupom == 6)
                    return 1;
                else
                    return -130;

            }
            case 2: {

                if (liEstadoCupom == 1 || liEstadoCupom == 2)
                    return 1;
                else
                    return -132;

            }
            case 3: {

                if (liEstadoCupom == 2)
                    return 1;
                else
                    return -133;

            }
            case 4: {

                if (liEstadoCupom == 3)
                    return 1;
                else
                    return -134;

            }
            case 5: {

                if (liEstadoCupom == 4)
                    return 1;
                else
                    return -135;

            }
            case 6://Verificação de venda em andamento
            {

                if (liEstadoCupom >= 1 && liEstadoCupom <= 5)
                    return 1;
                else
                    return 0;

            }
            default: {

                return -1;

            }
        }
    }

    /**
     * Only the listed return codes are accepted. For those, the contingency file and its companion
     * parameter file are deleted; any other code throws before anything is deleted. Codes 105 and
     * 150 return 3 and the others return 1.
     */
    public int fnVerificarRetornoContingencia(String acMetodo, String acRetorno, String acXMLContingencia, int aiModeloNota){

        int liRetorno = verificaCodigo (aiModeloNota, acRetorno);

        if(liRetorno == 100 || liRetorno == 101 || liRetorno == 102 || liRetorno == 105 || liRetorno == 109 || liRetorno == 150){

            fnApagarLocalArquivo(acXMLContingencia, context);

            // The companion name replaces ".ctg" with ".ctgParam", for example "a.ctg" becomes
            // "a.ctgParam".
            fnApagarLocalArquivo(acXMLContingencia.replace(".ctg", ".ctgParam"), context);
        }else{
            throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
        }

        if(liRetorno == 105 || liRetorno == 150)
            liRetorno = 3;
        else
            liRetorno = 1;

        return liRetorno;
    }

    /**
     * RangeCtg has the form "start;end", for example "900;999". A regular series must lie outside
     * it (950 gives -124) and a contingency series inside it (1 gives -125). Non-numeric parts
     * throw NumberFormatException.
     */
    public int fnVerificarSeries(String acTipoSerie, String acNumeroSerieContingencia) {

        if(fnTaVazio(acNumeroSerieContingencia))
            throw new TelleviaException(-99, "Erro encontrado: Numero serie/serie contingencia invalido/nulo");

        String lsRangeCTG = pesquisarValor("NFCE\\RangeCtg",1, context);

        if(fnTaVazio(lsRangeCTG) || !lsRangeCTG.contains(";"))
            throw new TelleviaException(-99, "Erro encontrado: Tag RangeCtg com valor " + lsRangeCTG + " invalido/nulo");

        int liSerie = Integer.valueOf(acNumeroSerieContingencia);
        int liInicioRange = Integer.valueOf(lsRangeCTG.split("\\;")[0]);
        int liFinalRange = Integer.valueOf(lsRangeCTG.split("\\;")[1]);

        if(liInicioRange > liFinalRange)
            throw new TelleviaException(-99, "Erro encontrado: RangeCtg com valor inicial [" + liInicioRange + "] maior que valor final [" + liFinalRange + "]");

        if(acTipoSerie.equals("Serie")){

            if(liSerie >= liInicioRange && liSerie <= liFinalRange)
                throw new TelleviaException(-124, "Erro encontrado: Numero " + acNumeroSerieContingencia + " invalido para serie [Deve ser cofigurado fora do Range de " + liInicioRange + " a " + liFinalRange + "]");
        }else{

            if(liSerie < liInicioRange || liSerie > liFinalRange)
                throw new TelleviaException(-125, "Erro encontrado: Numero " + acNumeroSerieContingencia + " invalido para serie de contingencia [Range de " + liInicioRange + " a " + liFinalRange + "]");

        }

            return 1;
    }

    /**
     * Cancels using the data read from the input XML. The protocol is taken from nProt in the sale
     * response, or from DocProtocolo when nProt is missing. The access key falls back to
     * DocChaAcesso.
     */
    public int gerarArquivoFormatadoCancNFCe(String acEntrada, String acSaida, StringBuffer acRetorno, String acPszMotivo, boolean abSemProtocolo){

        Op_XmlCanc xmlCanc = new Op_XmlCanc();

        String cancNfceSeparado[] = xmlCanc.separarInfo(xmlCanc.fnLerXmlCanc(acEntrada,this.context));
        String lsProtocolo = null;

        if (acSaida != null) {

            // Line breaks are removed first, so a tag split across lines is still found.
            acSaida = acSaida.replace("\r\n", "").trim();

            int liStartProtocolo = acSaida.indexOf("<nProt>");
            int liEndProtocolo = acSaida.indexOf("</nProt>");

            if (liStartProtocolo == -1 || liEndProtocolo == -1) {
                lsProtocolo = "0";
            } else {
                // The substring starts at the opening tag, which is then stripped;
                // "<nProt>123</nProt>" gives "123".
                lsProtocolo = acSaida.substring(liStartProtocolo, liEndProtocolo).replace("<nProt>", "");
            }

            if (lsProtocolo.equals("0")) {

                fnPreencherInfoEstendida();

                lsProtocolo = Utils.fnRetornarValorTagXML(acSaida, "DocProtocolo");
            }

        }

        if (cancNfceSeparado[3] == null && acSaida!= null)
            cancNfceSeparado[3] = Utils.fnRetornarValorTagXML(acSaida, "DocChaAcesso");

        int liRetorno;

        if(!abSemProtocolo){
            liRetorno = cancelarNFCe(cancNfceSeparado[0], cancNfceSeparado[1], cancNfceSeparado[3], lsProtocolo, acRetorno, acPszMotivo, abSemProtocolo);
        }else {
            // Without a protocol, an empty one is passed whatever the response held.
            liRetorno = cancelarNFCe(cancNfceSeparado[0], cancNfceSeparado[1], cancNfceSeparado[3], "", acRetorno, acPszMotivo, abSemProtocolo);
        }

        // The response buffer is written to ultimaDanfe.bin whatever liRetorno is.
        Utils.gerarArquivo(String.valueOf(acRetorno), "ultimaDanfe.bin", this.context);

        return liRetorno;
    }

    public String gerarArquivoFormatadoPDF_Nfce(String acXmlEnvioVenda, String acXmlRetornoVenda, StringBuffer acDanfePDF){
            objlay = new Layout();

            int liInicializado = objlay.inicializaProcesso("TELLEVIA", acXmlEnvioVenda,"", acXmlRetornoVenda, context);

            String retorno = objlay.xmlVendaSemFormatacao(acDanfePDF, 1, liInicializado, parametrosAdicionais, context);

            // An empty layout result is reported as error -1.
            if(retorno.isEmpty()){
               throw new TelleviaException(-1, "Erro ao gerar PDF");
            }
            return retorno;
    }

}
