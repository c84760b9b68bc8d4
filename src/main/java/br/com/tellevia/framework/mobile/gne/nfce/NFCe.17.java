package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {

    private String[] pszCOFINS;
    private String[] pszCOFINSST;
    private String[] pszCombustivel;
    private String[] pszICMS;
    private String[] pszISS;
    private String[] pszLeiImposto;
    private String[] pszPIS;
    private String[] pszPISST;
    private String[] pszRastro;
    private String[] pszInfoEstendida = new String[13];
    ArrayList<String> listICMSvBC = new ArrayList<>();
    ArrayList<String> listPISvBC = new ArrayList<>();
    ArrayList<String> listCOFINSvBC = new ArrayList<>();
    ArrayList<String> listISSQNvBC = new ArrayList<>();
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    private String strNNFSubstituicao = null;
    private String strSerieSubstituicao = null;

    private void fnLimparParametrosSubstituicao() {

        this.strNNFSubstituicao = null;
        this.strSerieSubstituicao = null;
    }

    private void fnLimparPropriedadesVenda() {
        this.pszCOFINS = null;
        this.pszCOFINSST = null;
        this.pszICMS = null;
        this.pszISS = null;
        this.pszLeiImposto = null;
        this.pszPIS = null;
        this.pszPISST = null;
        this.pszCombustivel = null;
        this.pszRastro = null;
    }

    private void fnLimparvBC() {
        listICMSvBC.clear();
        listPISvBC.clear();
        listCOFINSvBC.clear();
        listISSQNvBC.clear();
    }

    // Maps the webservice status code to the library's return code
    public static int fnTrataRetornoNFCe(final String strCodRetorno) {

        int intCodRetorno = -1;
        int intRetCodAux;

        try {

            intRetCodAux = Integer.valueOf(strCodRetorno);

        } catch (Exception e) {

            throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
        }

        switch (intRetCodAux) {

            case 100:
            case 101:
            case 102:
            case 105:
            case 107:
            case 108:
            case 109:

            case 150:

                intCodRetorno = 1;
                break;

            case 27:
            case 28:
            case 29:
            case 30:

            case 205:

            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:

            case 307:

            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:

            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:

                intCodRetorno = -14;
                break;

            case 243:

                intCodRetorno = -4;
                break;

            case 176:

                intCodRetorno = -13;
                break;

            case 204:

            case 539:

                intCodRetorno = -6;
                break;

            case 174:

                intCodRetorno = -10;
                break;

            case 173:

            case 203:

                intCodRetorno = -2;

                break;

            case 215:

                intCodRetorno = -3;
                break;

            case 607:

                intCodRetorno = -9;
                break;

            case 606:

                intCodRetorno = -8;
                break;
        }

        return intCodRetorno;
    }

    private String[] fnTratarCOFINSNT(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarCOFINSSN(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarImpostoCOFINS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoCOFINS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("COFINSAliq")) {

            pszResposta = fnTratarCOFINSAliq(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSQtde")) {

            pszResposta = fnTratarCOFINSQtde(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSNT")) {

            pszResposta = fnTratarCOFINSNT(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSOutr")) {

            pszResposta = fnTratarCOFINSOutr(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("COFINSSN")) {

            pszResposta = fnTratarCOFINSSN(pszRet, pszRetorno);
        }

        return pszResposta;
    }

    private String[] fnTratarImpostoICMS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoICMS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("ICMS00")) {

            pszResposta = fnTratarICMS00(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS10")) {

            pszResposta = fnTratarICMS10(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS20")) {

            pszResposta = fnTratarICMS20(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS30")) {

            pszResposta = fnTratarICMS30(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS40")) {

            pszResposta = fnTratarICMS40(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS51")) {

            pszResposta = fnTratarICMS51(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS60")) {

            pszResposta = fnTratarICMS60(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS70")) {

            pszResposta = fnTratarICMS70(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMS90")) {

            pszResposta = fnTratarICMS90(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSPart")) {

            pszResposta = fnTratarICMSPart(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSST")) {

            pszResposta = fnTratarICMSST(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN101")) {

            pszResposta = fnTratarICMSSN101(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN102")) {

            pszResposta = fnTratarICMSSN102(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN201")) {

            pszResposta = fnTratarICMSSN201(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN202")) {

            pszResposta = fnTratarICMSSN202(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN500")) {

            pszResposta = fnTratarICMSSN500(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("ICMSSN900")) {

            pszResposta = fnTratarICMSSN900(pszRet, pszRetorno);
        }

        return pszResposta;

    }

    private String[] fnTratarImpostoISS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoISS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("ISSQN")) {

            pszResposta = fnTratarISSQN(pszRet, pszRetorno);
        }

        return pszResposta;
    }

    private String[] fnTratarImpostoPIS(final String[] pszRet, final String[] pszRetorno) {

        final String strTipoImposto = procurarTagPersistencia("pszImpostoPIS", pszRet);

        String[] pszResposta = null;

        if (strTipoImposto.equals("PISAliq")) {

            pszResposta = fnTratarPISAliq(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISQtde")) {

            pszResposta = fnTratarPISQtde(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISNT")) {

            pszResposta = fnTratarPISNT(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISOutr")) {

            pszResposta = fnTratarPISOutr(pszRet, pszRetorno);

        } else if (strTipoImposto.equals("PISSN")) {

            pszResposta = fnTratarPISSN(pszRet, pszRetorno);
        }

        return pszResposta;

    }

    private String[] fnTratarPISNT(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private String[] fnTratarPISSN(final String[] pszRet, final String[] pszRetorno) {

        return new String[]{

            pszRet[0],

            "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszRet)
        };
    }

    private boolean fnVerificarListvBC(ArrayList listvBC, int intPosicao) {

        if (listvBC.isEmpty()) {

            return false;
        }

        if (intPosicao > (listvBC.size() - 1)) {

            return false;

        } else {

            return true;
        }
    }

    private double fnVerificarValorPago() {

        double dblValorPago = 0;

        int intContPag = getContadorPagamento();

        if (intContPag > 0) {

            for (int i = 1; i <= intContPag; i++) {

                dblValorPago += Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia(
                        "05",
                        i + "",
                        "vPag"));
            }
        }

        return dblValorPago;
    }

    // Getters and Setters internos
    private String[] getCombustivel() {

        return pszCombustivel;
    }

    private String[] getImpostoCOFINS() {

        return pszCOFINS;

    }

    private String[] getImpostoCOFINSST() {

        return pszCOFINSST;

    }

    private String[] getImpostoICMS() {

        return pszICMS;

    }

    private String[] getImpostoISS() {

        return pszISS;
    }

    private String[] getImpostoPIS() {

        return pszPIS;
    }

    private String[] getImpostoPISST() {

        return pszPISST;
    }

    private String getInfoEstendida(int intPosicao) {

        return pszInfoEstendida[intPosicao];
    }

    private String[] getLeiImposto() {

        return pszLeiImposto;

    }

    private String getNNFSubstituicao() {

        return strNNFSubstituicao;
    }

    private String[] getRastro() {

        return pszRastro;
    }

    private String getSerieSubstituicao() {

        return strSerieSubstituicao;
    }

    private String getvBCCOFINS(int intItem) {

        if (fnVerificarListvBC(listCOFINSvBC, intItem)) {

            return listCOFINSvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCICMS(int intItem) {

        if (fnVerificarListvBC(listICMSvBC, intItem)) {

            return listICMSvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCISSQN(int intItem) {

        if (fnVerificarListvBC(listISSQNvBC, intItem)) {

            return listISSQNvBC.get(intItem);

        } else {

            return null;
        }
    }

    private String getvBCPIS(int intItem) {

        if (fnVerificarListvBC(listPISvBC, intItem)) {

            return listPISvBC.get(intItem);

        } else {

            return null;
        }
    }


    private int fnConfImpostoPISAliq(final String strCST, final String strValorBC, final String strAliquota, final String strValorLiquido) {

        String strValorBCAux = fnNormalizarDecimais(strValorBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[5];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

        if (fnTaVazio(strCST) || fnTaVazio(strAliquotaAux)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        setvBCPIS(strValorBCAux);

        if (!fnTaVazio(strValorBCAux)) {

            if (!strValorBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {

                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }

            pszImposto[2] = "pszvBC" + D_CERQUILHA + strValorBCAux;
        }

        if (!strAliquotaAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

            throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
        }

        pszImposto[3] = "pszpPIS" + D_CERQUILHA + strAliquotaAux;

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[4] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISNT(final String strCST) {

        final String[] pszImposto = new String[2];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

        if (fnTaVazio(strCST)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        setvBCPIS("");
        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISOutr(final String strCST,
            final String strValorBC,
            final String strAliquota,
            final String strQuantidadeBC,
            final String strAliquotaValor,
            final String strValorLiquido) {

        String strValorBCAux = fnNormalizarDecimais(strValorBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strQuantidadeBCAux = fnNormalizarDecimais(strQuantidadeBC);
        String strAliquotaValorAux = fnNormalizarDecimais(strAliquotaValor);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[7];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

        if (fnTaVazio(strCST)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        if (!fnTaVazio(strAliquotaAux)) {

            setvBCPIS(strValorBCAux);

            if (!fnTaVazio(strValorBCAux)) {

                if (!strValorBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {

                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }

                pszImposto[2] = "pszvBC" + D_CERQUILHA + strValorBCAux;
            }

            if (!strAliquotaAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }

            pszImposto[3] = "pszpPIS" + D_CERQUILHA + strAliquotaAux;
        }

        if (!fnTaVazio(strAliquotaValorAux)) {

            if (!fnTaVazio(strQuantidadeBCAux)) {

                if (!strQuantidadeBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {

                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }

                pszImposto[4] = "pszqBCProd" + D_CERQUILHA + strQuantidadeBCAux;
            }

            if (!strAliquotaValorAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }

            pszImposto[5] = "pszvAliqProd" + D_CERQUILHA + strAliquotaValorAux;
        }

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[6] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfImpostoPISQtde(final String strCST, final String strQuantidadeBC,
            final String strAliquota,
            final String strValorLiquido) {

        String strQuantidadeBCAux = fnNormalizarDecimais(strQuantidadeBC);
        String strAliquotaAux = fnNormalizarDecimais(strAliquota);
        String strValorLiquidoAux = fnNormalizarDecimais(strValorLiquido);

        final String[] pszImposto = new String[5];

        pszImposto[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

        if (fnTaVazio(strCST) || fnTaVazio(strAliquotaAux)) {

            throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");
        }

        if (!strCST.matches("^[0-9]{2}$")) {

            throw new TelleviaException(-99, "Erro encontrado: CST invalido");
        }

        pszImposto[1] = "pszCST" + D_CERQUILHA + strCST;

        if (!fnTaVazio(strQuantidadeBCAux)) {

            if (!strQuantidadeBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {

                throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
            }

            pszImposto[2] = "pszqBCProd" + D_CERQUILHA + strQuantidadeBCAux;

        }

        if (!strAliquotaAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {

            throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
        }

        pszImposto[3] = "pszvAliqProd" + D_CERQUILHA + strAliquotaAux;

        if (!fnTaVazio(strValorLiquidoAux)) {

            if (!(strValorLiquidoAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))) {

                throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            } else {

                pszImposto[4] = "pszvPIS" + D_CERQUILHA + strValorLiquidoAux;
            }
        }

        setvBCPIS("");
        setImpostoPIS(pszImposto);

        return 1;
    }

    private int fnConfRastro(final String strLote, final String strQuantidade,
            final String strFabricacao,
            final String strValidade,
            final String strAgregacao) {

        final String[] pszRastro = new String[6];

        pszRastro[0] = "ConfRastro" + D_CERQUILHA + "1";

        if (!fnValidarParametro(strLote, 1, 20)) {

            throw new TelleviaException(-99, "Erro encontrado: nLote invalido");
        }

        pszRastro[1] = "nLote" + D_CERQUILHA + strLote;

        if (!fnValidarParametro(strQuantidade, 1, 12)) {

            throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

        } else {

            String strCasasDecimais = null;

            if (strQuantidade.contains(".")) {

                strCasasDecimais = strQuantidade.split("\\.")[1];
            }


            if (strCasasDecimais != null) {

                if (strCasasDecimais.length() > 3) {

                    throw new TelleviaException(-99, "Erro encontrado: qLote invalido");
                }

            }

            pszRastro[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(strQuantidade));
        }

        if (!fnValidarParametro(strFabricacao, 10, 10)) {

            throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

        } else {

            if (!strFabricacao.contains("-")) {

                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");
            }
        }

        pszRastro[3] = "dFab" + D_CERQUILHA + strFabricacao;

        if (!fnValidarParametro(strValidade, 10, 10)) {

            throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

        } else {

            if (!strValidade.contains("-")) {

                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            }
        }

        pszRastro[4] = "dVal" + D_CERQUILHA + strValidade;

        if (!fnTaVazio(strAgregacao)) {

            if (!fnValidarParametro(strAgregacao, 1, 20)) {

                throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
            }

            pszRastro[5] = "cAgreg" + D_CERQUILHA + strAgregacao;
        }

        setRastro(pszRastro);

        return 1;
    }

    // Reverses the byte shift applied with the repeating key bytes and strips the XML header
    public static String fnDescriptografarContOff(final byte[] arrayBytes,
            final String strChave) {

        byte[] pszChaveBytes = strChave.getBytes();
        byte[] arrayBytesAuxiliar = new byte[(arrayBytes.length + 10)];
        int j = 0;

        for (int i = 0; i < arrayBytes.length; i++) {

            int intchave = arrayBytes[i];

            if (j == pszChaveBytes.length) {

                j = 0;
            }

            byte bytechaveAux = pszChaveBytes[j];
            j++;

            intchave -= 87;

            bytechaveAux -= 3;

            arrayBytesAuxiliar[i] = (byte) (intchave - bytechaveAux);
        }

        String strRetorno = null;

        try {

            strRetorno = new String(arrayBytesAuxiliar, "ISO-8859-1");

        } catch (Exception objEx) {

            objEx.getMessage();

        }

        strRetorno = strRetorno.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

        return strRetorno;
    }

    public static HashMap<String, String> retInfoNcm(final String strNCM,
            final String[][] pszInfoNCM,
            final String[] pszColunas) {

        HashMap<String, String> mapRetorno = new HashMap<>();

        int intColunaAux = Integer.valueOf(pszColunas[0]);

        for (int i = 1; i < pszInfoNCM.length; i++) {

            if (pszInfoNCM[i][intColunaAux].equals(strNCM)) {

                mapRetorno.put("ALIQNAC", pszInfoNCM[i][Integer.valueOf(pszColunas[1])]);

                mapRetorno.put("ALIQIMP", pszInfoNCM[i][Integer.valueOf(pszColunas[2])]);

                mapRetorno.put("ALIQEST", pszInfoNCM[i][Integer.valueOf(pszColunas[3])]);

                mapRetorno.put("ALIQMUN", pszInfoNCM[i][Integer.valueOf(pszColunas[4])]);

                break;
            }
        }

        return mapRetorno;
    }

    public static HashMap<String, String> retInfoNcm(final String[] pszInformacoes) {

        HashMap<String, String> mapRetorno = new HashMap<>();

        mapRetorno.put("ALIQNAC", procurarTagPersistencia("strNacionalFed", pszInformacoes));

        mapRetorno.put("ALIQIMP", procurarTagPersistencia("strImportadoFed", pszInformacoes));

        mapRetorno.put("ALIQEST", procurarTagPersistencia("strEstadual", pszInformacoes));

        mapRetorno.put("ALIQMUN", procurarTagPersistencia("strMun", pszInformacoes));

        return mapRetorno;
    }

    private void setCombistuvel(String[] pszCombustivel) {

        this.pszCombustivel = pszCombustivel;
    }

    private void setImpostoCOFINS(String[] pszCOFINS) {

        this.pszCOFINS = pszCOFINS;
    }

    private void setImpostoCOFINSST(String[] pszCOFINSST) {

        this.pszCOFINSST = pszCOFINSST;
    }

    private void setImpostoICMS(String[] pszICMS) {

        this.pszICMS = pszICMS;
    }

    private void setImpostoISS(String[] pszISS) {

        this.pszISS = pszISS;
    }

    private void setImpostoPIS(String[] pszPIS) {

        this.pszPIS = pszPIS;
    }

    private void setImpostoPISST(String[] pszPISST) {

        this.pszPISST = pszPISST;
    }

    // Position 12 may also be set to an empty value
    private void setInfoEstendida(int intPosicao, String strDado) {

        if (!fnTaVazio(strDado) || intPosicao == 12) {

            pszInfoEstendida[intPosicao] = strDado;
        }
    }

    private void setLeiImposto(String[] PszLeiImposto) {

        this.pszLeiImposto = PszLeiImposto;
    }

}
