package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe  extends Utils {

    private Context context;
    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    public int fnPagarCartaoNFCePersistencia(String[] parametros) {
        int codRetorno = 1;

        if (fnVerificarEstadoNota(4) != 1) {

            codRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(codRetorno, "NFCe fora do estado necessario para pagar com cartao");
        }

        String sTipoCartao = parametros[0],
               sTroco;

        double dValorPago;


        // A card type holding ';' must not start with it, must not contain ";;", must end with it
        // and must contain "99". Any other form is rejected before conversion.
        if (sTipoCartao.startsWith(";") || sTipoCartao.contains(";;") || (sTipoCartao.contains(";") && !sTipoCartao.endsWith(";")) || (sTipoCartao.contains(";") && !sTipoCartao.contains("99")))
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

        // Names go through indicesPagamento. Numeric codes are padded to two digits, so "3"
        // becomes "03".
        if (!sTipoCartao.matches("[0-9]*"))
            parametros[0] = fnFormatarValor("%02d", indicesPagamento(sTipoCartao));
        else
            parametros[0] = fnFormatarValor("%02d", Integer.valueOf(sTipoCartao));

        if (fnTaVazio(parametros[0]) || fnTaVazio(parametros[1]))
            throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // An empty integration type is accepted only while VersaoNT is below 400. A non-empty one
        // must be exactly "1" or "2".
        if (fnTaVazio(parametros[2])){

            if(Integer.parseInt(versaoNT) >= 400)
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

        }else if (!parametros[2].equals("1") && !parametros[2].equals("2"))
            throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");

        // The brand code is checked only for integration type "1", and only when it is given.
        if (parametros[2].equals("1")) {
            if (!fnTaVazio(parametros[4])){

                //Codigo de bandeira com um digito recebe zero a esquerda
                if(parametros[4].length() < 2)
                    parametros[4] = fnFormatarValor("%02d", Integer.valueOf(parametros[4]));

                String bandeiras[] = {"01", "02", "03", "04", "99"};
                int i = 0;

                for (; i < 5; i++) {
                    if (parametros[4].equals(bandeiras[i]))
                        break;
                }

                // i reaches 5 only when no entry in bandeiras matched.
                if (i == 5)
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");

            }
        }

        String sParametros[] = {"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
        // Sizes line up by index with sParametros. The CNPJ must have exactly 14 characters.
        int iTamMax[] = {20, 16, 1, 14, 2, 20};//TAMANHOS DOS PARAMETROS
        int iTamMin[] = {1, 1, 1, 14, 1, 1};

        if (fnValidarParametro(sParametros, parametros, iTamMin, iTamMax) != 1) {
            codRetorno = fnValidarParametro(sParametros, parametros, iTamMin, iTamMax);
            throw new TelleviaException(codRetorno, "Erro ao validar parametros do pagamento com cartao");
        }

        // The decimal separator is handled after validation, so the length limits apply to the
        // text as the caller passed it.
        for (int i = 0; i < parametros.length; i++)
            parametros[i] = fnTratarSeparadorDecimais(parametros[i]);

        double dValorPgto = Double.valueOf(parametros[1]);
        // The running amount is what was already paid plus this payment.
        dValorPago = fnVerificarValorPago() + dValorPgto;

        double dTotal = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

        // Rounding to two places happens before the comparison, so the total and the paid amount
        // are compared at cent precision.
        dValorPago = arredondarTruncar(dValorPago, 2, this.context);

        double dTroco;

        // Example: total 50.00, 30.00 already paid, 25.00 now gives dValorPago 55.00 and change
        // 5.00. With VersaoNT below 400 this payment is then recorded as 20.00, otherwise as
        // 25.00.
        if (dValorPago >= dTotal) {

            dTroco = dValorPago - dTotal;
            sTroco = fnFormatarValor("%.2f", dTroco);

            RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, this.context);

            double dValorSemTroco = Double.valueOf(parametros[1]) - dTroco;

            //Antes da NT 4.00 o valor do pagamento e gravado sem o troco
            if (Integer.parseInt(pesquisarValor("CONFIGURUCAO\\NT\\VersaoNT", 1, this.context)) < 400)
                dValorPgto = dValorSemTroco;

            // State 4 is set only once the paid amount covers the total.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, this.context);

            // Info 1 holds "-" and info 2 the change when the note is fully paid. Otherwise they
            // hold "+" and the amount still owed.
            setInfoEstendida(1, "-");
            setInfoEstendida(2, sTroco);

        } else {
            // Example: total 50.00 with 30.00 paid leaves "+" and "20.00".
            double dTotalFalta = dTotal - dValorPago;
            sTroco = fnFormatarValor("%.2f", dTotalFalta);

            setInfoEstendida(1, "+");
            setInfoEstendida(2, sTroco);

            // Change is cleared here so the stored record gets an empty pszTroco.
            sTroco = "";
            dTroco = 0.0d;
        }

        parametros[1] = fnFormatarValor("%.2f", dValorPgto);

        // The layout is the six named parameters, then pszTroco, then pszDescricao.
        String sBufferPersistencia[] = new String[8];

        for (int i = 0; i < 6; i++) {
            sBufferPersistencia[i] = sParametros[i] + D_CERQUILHA + parametros[i];
        }

        // pszTroco is also left empty on an exact payment, where the change is 0.
        if (!fnTaVazio(sTroco) && (dTroco > 0))
            sBufferPersistencia[6] = "pszTroco" + D_CERQUILHA + sTroco;
        else
            sBufferPersistencia[6] = "pszTroco" + D_CERQUILHA;

        // The description keeps the card type exactly as the caller passed it, before it was
        // turned into a two-digit code.
        sBufferPersistencia[7] = "pszDescricao" + D_CERQUILHA + sTipoCartao;

        // This uses the same record type 5 as fnPagarNFCePersistencia.
        int iRetornoPersistencia = objPersistenciaAuxiliar.fnGerarPersistencia(sBufferPersistencia, 5, this.context);

        return iRetornoPersistencia;
    }

    public int fnPagarNFCePersistencia(String[] parametros) {

        int codRetorno = 1;

        if (fnVerificarEstadoNota(4) != 1) {

            codRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(codRetorno, "NFCe fora do estado necessario para pagar");
        }


        String sFormaPgto = parametros[0],
               sTroco;

        double dValorPago;

        String sParametros[] = {"pszFormaPgto", "pszValor"};
        int iTamMax[] = {60, 15};//TAMANHOS DOS PARAMETROS
        int iTamMin[] = {1, 1};

        // Every parameter must be non-empty. There is no optional field here.
        for (String parametro : parametros) {
            if (fnTaVazio(parametro))
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
        }

        // This is the same ';' format rule as for card payments, without the "99" requirement.
        if (sFormaPgto.startsWith(";") || sFormaPgto.contains(";;") || (sFormaPgto.contains(";") && !sFormaPgto.endsWith(";")))
            throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

        if (fnValidarParametro(sParametros, parametros, iTamMin, iTamMax) != 1) {
            codRetorno = fnValidarParametro(sParametros, parametros, iTamMin, iTamMax);
            throw new TelleviaException(codRetorno, "Erro ao validar parametros do pagamento");
        }

        for (int i = 0; i < parametros.length; i++)
            parametros[i] = fnTratarSeparadorDecimais(parametros[i]);

        // Values longer than two characters are treated as names and mapped to a code. Shorter
        // values are kept as given.
        if (parametros[0].length() > 2)
            parametros[0] = fnFormatarValor("%02d", indicesPagamento(parametros[0]));

        double dValorPgto = Double.valueOf(parametros[1]);
        dValorPago = fnVerificarValorPago() + dValorPgto;

        double dTotal = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

        dValorPago = arredondarTruncar(dValorPago, 2, this.context);

        double dTroco;

        if (dValorPago >= dTotal) {

            dTroco = dValorPago - dTotal;
            sTroco = fnFormatarValor("%.2f", dTroco);

            RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, this.context);

            double dValorSemTroco = Double.valueOf(parametros[1]) - dTroco;

            //Antes da NT 4.00 o valor do pagamento e gravado sem o troco
            if (Integer.parseInt(pesquisarValor("CONFIGURUCAO\\NT\\VersaoNT", 1, this.context)) < 400)
                dValorPgto = dValorSemTroco;

            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, this.context);

            setInfoEstendida(1, "-");
            setInfoEstendida(2, sTroco);

        } else {
            double dTotalFalta = dTotal - dValorPago;
            sTroco = fnFormatarValor("%.2f", dTotalFalta);

            setInfoEstendida(1, "+");
            setInfoEstendida(2, sTroco);

            sTroco = "";
            dTroco = 0.0d;
        }

        parametros[1] = fnFormatarValor("%.2f", dValorPgto);

        // The layout is form of payment, value, pszTroco, then pszDescricao holding the raw form
        // text.
        String sBufferPersistencia[] = new String[4];

        sBufferPersistencia[0] = sParametros[0] + D_CERQUILHA + parametros[0];
        sBufferPersistencia[1] = sParametros[1] + D_CERQUILHA + parametros[1];

        if (!fnTaVazio(sTroco) && (dTroco > 0))
            sBufferPersistencia[2] = "pszTroco" + D_CERQUILHA + sTroco;
        else
            sBufferPersistencia[2] = "pszTroco" + D_CERQUILHA;

        sBufferPersistencia[3] = "pszDescricao" + D_CERQUILHA + sFormaPgto;

        int iRetornoPersistencia = objPersistenciaAuxiliar.fnGerarPersistencia(sBufferPersistencia, 5, this.context);

        return iRetornoPersistencia;
    }

    public int fnMensagemPromocional(String sMensagemFiscal, String sMensagemPromocional) {

        try {
            // Both texts empty is rejected. A text over 5000 characters is not stored, yet the
            // call still returns 1.
            if(sMensagemFiscal.equals("") && sMensagemPromocional.equals(""))
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");

            if (!sMensagemFiscal.equals("") && sMensagemFiscal.length() >= 1 && sMensagemFiscal.length() <= 5000) {
                parametrosAdicionais.put("MSGCONT", sMensagemFiscal);
            }

            if (!sMensagemPromocional.equals("") && sMensagemPromocional.length() >= 1 && sMensagemPromocional.length() <= 5000) {
                parametrosAdicionais.put("MSGPROMO", sMensagemPromocional);
            }

            return 1;

        }catch (TelleviaException ex){
            // Validation errors are passed on with code -100 and the same message.
            throw new TelleviaException(-100, ex.getMessage());
        }
    }

    public String fnRetornarDescarteSubstituicao() {

        ArrayList arrayReferencia = new ArrayList<>();
        String[] retornoArquivo = lerArquivosMesmaExt(".tmp", arrayReferencia, this.context);
        String XMLSubstituicao = "";
        String sCNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String pszNFNumero = getNNFSubstituicao();
        String pszSerie = getSerieSubstituicao();

        // A stored number and series take precedence. Failing that, the first .tmp file is
        // decrypted with the emitter CNPJ; with neither, the result is "".
        if(!fnTaVazio(pszNFNumero) && !fnTaVazio(pszSerie))
            XMLSubstituicao = "<SubstituirDocumento>"+
                                "<CNPJ_emit>" + sCNPJ + "</CNPJ_emit>"+
                                "<nNF>" + pszNFNumero + "</nNF>"+
                                "<serie>" + pszSerie + "</serie>"+
                              "</SubstituirDocumento>";
        else
            if (arrayReferencia.size() > 0)
                XMLSubstituicao = fnDescriptografarContOff((byte[]) arrayReferencia.get(0), sCNPJ).trim();
            else
                XMLSubstituicao = "";

        // The .tmp file is deleted after being read, so the same content is not found again
        // through it.
        if(!fnTaVazio(retornoArquivo[0])) {
            fnApagarLocalArquivo(retornoArquivo[0], context);
        }

        fnLimparParametrosSubstituicao();

        return XMLSubstituicao;
    }

    public int fnRetornarEstadoNFCe() {

        try{
            String resposta = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, this.context);
            return Integer.valueOf(resposta);

        }catch (TelleviaException e){
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }
    }

    public int fnRetornarInfoEstendida(String aIndice, char[] ret) {

        int retorno = 1;

        if (fnTaVazio(aIndice)) {
            throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
        }

        try {
            // Only indices 1 to 12 are accepted. Non-numeric text gets the same -99 error.
            if ((Integer.parseInt(aIndice) < 1) || (Integer.parseInt(aIndice) > 12)) {
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }
        } catch (NumberFormatException nfe) {
            throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");

        } catch (TelleviaException da) {
            throw da;
        }

        int iIndice = Integer.valueOf(aIndice);
        String infoEstendida = getInfoEstendida(iIndice);

        // Index 12 is always refreshed. The other indices are filled only when nothing is stored
        // yet.
        if (infoEstendida == null || iIndice == 12)
            fnPreencherInfoEstendida();

        infoEstendida = getInfoEstendida(iIndice);

        if (!fnTaVazio(infoEstendida)) {
            fnStringToChar(infoEstendida, ret);
        } else {
            // Index 12 may be empty and then writes an empty string. Any other empty index is an
            // error.
            if (iIndice == 12) {
                fnStringToChar("", ret);
            } else {
                throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
            }
        }

        return retorno;
    }

    public String fnRetornarInformacao(String sXmlInfo, String sIndice) {

        String sXml = "";
        // A non-numeric index throws NumberFormatException instead of the -11 error below.
        int iIndice = Integer.valueOf(sIndice);

        if (iIndice == 1)
            sXml = "<DocSitDescricao>" + fnRetornarValorTagXML(sXmlInfo, "DocSitDescricao") + "</DocSitDescricao>";
        else if (iIndice == 2)
            sXml = "<DocSitCodigo>" + fnRetornarValorTagXML(sXmlInfo, "DocSitCodigo") + "</DocSitCodigo>";
        else if (iIndice == 3)
            sXml = "<DocXMLLink>" + fnRetornarValorTagXML(sXmlInfo, "DocXMLLink") + "</DocXMLLink>";
        else if (iIndice == 4)
            sXml = "<DocDataEmissao>" + fnRetornarValorTagXML(sXmlInfo, "DocDataEmissao") + "</DocDataEmissao>";
        else if (iIndice == 5)
            sXml = "<DocCNPJDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocCNPJDestinatario") + "</DocCNPJDestinatario>";
        else if (iIndice == 6)
            sXml = "<DocNomeDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocNomeDestinatario") + "</DocNomeDestinatario>";
        else if (iIndice == 7)
            sXml = "<DocVlrTotal>" + fnRetornarValorTagXML(sXmlInfo, "DocVlrTotal") + "</DocVlrTotal>";
        else if (iIndice == 8)
            sXml = "<DocModelo>" + fnRetornarValorTagXML(sXmlInfo, "DocModelo") + "</DocModelo>";
        else if (iIndice == 9)
            sXml = "<DocNumero>" + fnRetornarValorTagXML(sXmlInfo, "DocNumero") + "</DocNumero>";
        else if (iIndice == 10)
            sXml = "<DocSerie>" + fnRetornarValorTagXML(sXmlInfo, "DocSerie") + "</DocSerie>";
        else if (iIndice == 11)
            sXml = "<DocChaAcesso>" + fnRetornarValorTagXML(sXmlInfo, "DocChaAcesso") + "</DocChaAcesso>";
        else if (iIndice == 12) {
            sXml = "<dhRecbto>" + fnRetornarValorTagXML(sXmlInfo, "dhRecbto") + "</dhRecbto>";
        } else if (iIndice == 13) {

            // Index 13 returns indices 1 to 12 together, in the same order.
            sXml = "<DocSitDescricao>" + fnRetornarValorTagXML(sXmlInfo, "DocSitDescricao") + "</DocSitDescricao>" +
                    "<DocSitCodigo>" + fnRetornarValorTagXML(sXmlInfo, "DocSitCodigo") + "</DocSitCodigo>" +
                    "<DocXMLLink>" + fnRetornarValorTagXML(sXmlInfo, "DocXMLLink") + "</DocXMLLink>" +
                    "<DocDataEmissao>" + fnRetornarValorTagXML(sXmlInfo, "DocDataEmissao") + "</DocDataEmissao>" +
                    "<DocCNPJDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocCNPJDestinatario") + "</DocCNPJDestinatario>" +
                    "<DocNomeDestinatario>" + fnRetornarValorTagXML(sXmlInfo, "DocNomeDestinatario") + "</DocNomeDestinatario>" +
                    "<DocVlrTotal>" + fnRetornarValorTagXML(sXmlInfo, "DocVlrTotal") + "</DocVlrTotal>" +
                    "<DocModelo>" + fnRetornarValorTagXML(sXmlInfo, "DocModelo") + "</DocModelo>" +
                    "<DocNumero>" + fnRetornarValorTagXML(sXmlInfo, "DocNumero") + "</DocNumero>" +
                    "<DocSerie>" + fnRetornarValorTagXML(sXmlInfo, "DocSerie") + "</DocSerie>" +
                    "<DocChaAcesso>" + fnRetornarValorTagXML(sXmlInfo, "DocChaAcesso") + "</DocChaAcesso>" +
                    "<dhRecbto>" + fnRetornarValorTagXML(sXmlInfo, "dhRecbto") + "</dhRecbto>";
        } else if (iIndice == 14) {

            // Indices 14 and 15 write files and return an empty string.
            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);
            gerarPdf(expEnvWS[0], expEnvWS[2] + "_XML", context);

        } else if (iIndice == 15) {

            StringBuffer bufferCarregarImagem = new StringBuffer();
            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);


            //Deleta o EnvioWS
            apagarArquivo("EnvioWSConsulta.xml", this.context);

            //Cria novamente o EnvioWS
            gerarArquivo(expEnvWS[0].trim(), "EnvioWSConsulta.xml", this.context);

            // gerarArquivoFormatadoPDF_Nfce fills bufferCarregarImagem, which is only read after
            // this call.
            String xmlPath = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", expEnvWS[1].trim(), bufferCarregarImagem);

            gerarPdf(bufferCarregarImagem.toString(), expEnvWS[2].trim() + "_DANFE", xmlPath, 1, this.context);

        } else if (iIndice == 16) {
            sXml = "<DocProtocolo>" + fnRetornarValorTagXML(sXmlInfo, "DocProtocolo") + "</DocProtocolo>";

        } else if (iIndice == 17) {

            String[] expEnvWS = separarXmlRet64(sXmlInfo, this.context);
            String qrCodePath = expEnvWS[2];

            // When expEnvWS[4] is "101", expEnvWS[3] is appended after three blank lines.
            String conteudo = expEnvWS[4].equals("101") ? expEnvWS[0] + "\n\n\n" + expEnvWS[3] : expEnvWS[0];

            // The result is the content and the QR code path joined by D_PIPE.
            return conteudo + D_PIPE + qrCodePath;

        } else
            throw new TelleviaException(-11, "Erro ao procurar indice e/ou indice inexistente");

        return sXml;
    }

    public int fnSeparaInformacaoCancelamento(String sXmlCancelamento, String sXmlDocFiscal, int iIndiceCancelamento, char[] cnpj, char[] numeroSerie, char[] numeroCFe, char[] chaveAcesso, char[] numeroProtocolo, char[] codigoSituacao) {

        // The index is only checked to be 1 or 2. It does not change what is extracted.
        if (!(iIndiceCancelamento == 1 || iIndiceCancelamento == 2))
            throw new TelleviaException(-1, "Erro ao efetuar leitura do XML de cancelamento");

        String sDocCnpjEmitente = fnRetornarValorTagXML(sXmlCancelamento, "NtfCnpjEmissor");
        String sDocChaveAcesso = fnRetornarValorTagXML(sXmlCancelamento, "ChaAcesso");

        String sDocFiscalNumeroSerie = fnRetornarValorTagXML(sXmlDocFiscal, "DocNumero");
        String sDocFiscalNumeroCFe = fnRetornarValorTagXML(sXmlDocFiscal, "DocSerie");

        String sDocFiscalNumeroProtocolo = fnRetornarValorTagXML(sXmlDocFiscal, "DocProtocolo");
        String sDocFiscalCodSituacao = fnRetornarValorTagXML(sXmlDocFiscal, "SitCodigo");

        fnStringToChar(sDocCnpjEmitente, cnpj);
        fnStringToChar(sDocChaveAcesso, chaveAcesso);
        // numeroSerie receives DocSerie and numeroCFe receives DocNumero, whatever the local names
        // say.
        fnStringToChar(sDocFiscalNumeroCFe, numeroSerie);
        fnStringToChar(sDocFiscalNumeroSerie, numeroCFe);
        fnStringToChar(sDocFiscalNumeroProtocolo, numeroProtocolo);
        fnStringToChar(sDocFiscalCodSituacao, codigoSituacao);

        return 1;
    }

    public int fnSepararInfoContingenciaUnit(String buffer, char[] CNPJ, char[] numeroSerie, char[] NumInicial, char[] modelo, char[] tipoEmissao, char[] situacao) {

        // The CNPJ comes from configuration, not from the buffer.
        String sDocCNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String sDocNumeroSerie = fnRetornarValorTagXML(buffer, "DocSerie");
        String sDocModelo = fnRetornarValorTagXML(buffer, "DocNumero");
        String sDocNumeroProtocolo = fnRetornarValorTagXML(buffer, "DocProtocolo");
        String sNumInicial = fnRetornarValorTagXML(buffer, "DocChaAcesso");
        String sTipoEmissao = fnRetornarValorTagXML(buffer, "SitCodigo");

        // Each output is written only when its tag is non-empty. Otherwise the caller's array
        // keeps its previous content.
        if (!fnTaVazio(sDocCNPJ))
            fnStringToChar(sDocCNPJ, CNPJ);

        if (!fnTaVazio(sDocNumeroSerie))
            fnStringToChar(sDocNumeroSerie, numeroSerie);

        if (!fnTaVazio(sDocModelo))
            fnStringToChar(sDocModelo, NumInicial);

        if (!fnTaVazio(sDocNumeroProtocolo))
            fnStringToChar(sDocNumeroProtocolo, modelo);

        if (!fnTaVazio(sNumInicial))
            fnStringToChar(sNumInicial, tipoEmissao);

        if (!fnTaVazio(sTipoEmissao))
            fnStringToChar(sTipoEmissao, situacao);

        return 1;
    }

    public int fnStatusImpressora(String sBlucoImp, String modeloECF) {

        // Escolhe o fabricante pelo modelo informado; modelo desconhecido resulta em null
        HashMap<String, String> status = (modeloECF.equals("TELLEVIA") ? new Tellevia(context)
                : !modeloECF.equals("DATEC250") && !modeloECF.equals("DATEC350")
                ? modeloECF.equals("DARUMADR2100") ? new Tellevia_2100(context) : null
                : new Datec_350(context))
                .identificaStatus(sBlucoImp);

        // Return values: 1 means operational, -49 means low paper and is set only when
        // operational, -51 means no paper and wins in every case, and 0 covers everything else.
        int retorno = 0;

        if (status.get("IMP").equals("OPERACIONAL"))
            retorno = 1;

        if ((status.get("PAPEL") != null) && (status.get("PAPEL").equals("POUCO")) && retorno == 1)
            retorno = -49;

        if ((status.get("PAPEL") != null) && (status.get("PAPEL").equals("SEM")))
            retorno = -51;

        return retorno;
    }

}
