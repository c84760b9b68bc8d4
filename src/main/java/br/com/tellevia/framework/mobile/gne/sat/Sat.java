package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.StringBuilderFactory;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.webservice.ComunicacaoWS;
import br.com.norlatia.satserial.DLLSATSERIAL;

import com.gardera.gertec.sat.satger.SatGerLib;

import dimep.DimepSatChannel;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Picks the SAT driver from the configured brand and forwards status, sale and cancel calls to it.
 * Every forwarding method needs abrirComunicacao to have run first, since objSat starts as null.
 */
public class Sat extends Utils {

    private final Context context;
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(6);
    private SatCr satCr;
    private final ComunicacaoWS WS;
    private Interface_Sat objSat;
    private Layout objLayout;

    public Sat(Context context) {
        satCr = null;
        WS = new ComunicacaoWS();
        objSat = null;
        objLayout = null;
        this.context = context;
    }

    private void fnIdentificarSAT(
            Context paramContext,
            SatGerLib satDll,
            DLLSATSERIAL dll_satSerial,
            DimepSatChannel channel
    ) {
        // The brand comes from the marcaSAT setting. A value outside the five cases leaves objSat
        // unchanged, so it stays null until a listed brand is configured. No branch uses
        // dll_satSerial.
        String hardwareSat = pesquisarValor("CONFIGURACAO\\marcaSAT", 2, this.context);
        switch (hardwareSat) {
            case "DIMEP":
                setObjSat(new Dimep(paramContext, channel));
                break;
            case "SATCR":
                // SatCr only builds its session while its static comunicacaoAberta flag is false,
                // so a second SatCr created after the first open would have no session. Reusing
                // this instance keeps the one that was opened. The other brands get a new driver
                // on every open.
                if (this.satCr == null) {
                    this.satCr = new SatCr(this.context);
                }
                setObjSat(this.satCr);
                break;
            case "EPSON":
                setObjSat(new EPSON(paramContext, satDll));
                break;
            case "URANO":
                setObjSat(new Urano(this.context));
                break;
            case "TELLEVIA":
                setObjSat(new Tellevia(this.context));
                break;
        }
    }

    private ComunicacaoWS getComunicacaoWS() {
        return this.WS;
    }

    private Interface_Sat getObjSat() {
        return this.objSat;
    }

    private void setObjSat(Interface_Sat paramInterface_Sat) {
        this.objSat = paramInterface_Sat;
    }

    public int ConsultarStatusOperacional() {
        return getObjSat().ConsultarStatusOperacional();
    }

    public String ConsultarStatusOperacionalStr() {
        return getObjSat().ConsultarStatusOperacionalStr();
    }

    private int fnEnviarXML(String paramString, Context paramContext, int cfeNFe) {
        fnAbrirFuncao("fnEnviarXML_SAT", paramString, "" + paramContext, TextConcat.concat("", cfeNFe));
        fnAuditar("Verificando XML de envio");
        String xmlParaEnviar = paramString;
        if (fnTaVazio(paramString)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
        }
        // Input without "><" is taken as a file reference, not inline XML. A path with "/" is
        // split into directory and file name, a bare name must contain ".xml", and anything else
        // is rejected with -99. For example, "dir/sub/venda.xml" reads "venda.xml" from
        // "dir/sub/".
        if (!paramString.contains("><")) {
            if (paramString.contains("/")) {
                String[] str = paramString.split("/");
                String str1 = str[str.length - 1];
                xmlParaEnviar = fnLerLocalArquivo(str1, paramString.replace(str1, ""), 2, this.context);
                if (fnTaVazio(xmlParaEnviar)) {
                    throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + paramString + " ]");
                }
            } else if (paramString.contains(".xml")) {
                xmlParaEnviar = fnLerLocalArquivo(paramString, "", 2, this.context);
                if (fnTaVazio(xmlParaEnviar)) {
                    throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + paramString + " ]");
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
            }
            // Only XML read from a file loses its declaration, and only when CRLF follows it;
            // inline XML keeps any declaration it carries.
            xmlParaEnviar = xmlParaEnviar.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
        }
        // Every CRLF pair is removed so the payload becomes a single line; lone LF characters are
        // left in place.
        xmlParaEnviar = xmlParaEnviar.replace("\r\n", "");
        return fnSairFuncao("fnEnviarXML_SAT", getComunicacaoWS().fnEnviarXmlSat(xmlParaEnviar, paramContext, cfeNFe));
    }

    public int fnEnviarXML_SAT(String paramString, Context paramContext, int paramInt) {
        return fnEnviarXML(paramString, paramContext, paramInt);
    }

    /*
        Método que valida todos os retornos no contingencia
     */
    public void fnVerificaRetornoCont_SAT(int tamanho, int retorno, String[] chaves) {
        // Failed keys are packed at the front of chavesNaoEnviadas, with posicao counting them.
        // The array is sized to tamanho so every key can fail, and chaves must hold at least
        // tamanho entries.
        String[] chavesNaoEnviadas = new String[tamanho];
        int posicao = 0;
        for (int cont = 0; cont < tamanho; cont++) {
            try {
                retorno = Integer.parseInt(retWS[9].toString());
                // Success codes (100, 101, 102, 109, 150) delete the stored file for that key, and
                // null keys are skipped. Any other code sets erro to -1 but does not add the key
                // to the failure list; only a TelleviaException does.
                switch (retorno) {
                    case 100:
                    case 101:
                    case 102:
                    case 109:
                    case 150:
                        if (chaves[cont] != null) {
                            fnApagarLocalArquivo(chaves[cont], this.context);
                        }
                        break;
                    default:
                        erro = -1;// Caso não seja um retorno com sucesso, sera gerado um erro.
                }
            } catch (TelleviaException e) {
                chavesNaoEnviadas[posicao] = ErrorMessageBuilder.build(e, new StringBuilder().append(chaves[cont]).append("-"));
                posicao++;
            }
        }
        //Verificado se houve alguma falha ao enviar chaves.
        if (posicao > 0) {
            String msgRet = "";
            for (int cont1 = 0; cont1 < posicao; cont1++) { //pega todas as chaves que estavam com erro.
                msgRet = TextConcat.concat(StringBuilderFactory.create(msgRet), chavesNaoEnviadas[cont1], "|");
            }
            throw new TelleviaException("Alguma(s) nota(s) nao foram autorizada(s). Chave(s) de acesso(s) e retorno WS: " + msgRet);
        }
    }

    /*
        Método que retorna alguns indices
    */
    public int fnInfoEstendida_SAT(String numero, char[] destino) {
        // Only "1" to "6" map to a configuration key; any other value, "0" and "7" included,
        // throws -99.
        String indice;
        if (numero.equals("1")) {
            indice = "IDENTIFICACAO_CFE\\nNF";
        } else if (numero.equals("2")) {
            indice = "IDENTIFICACAO_CFE\\nSerie";
        } else if (numero.equals("3")) {
            indice = "IDENTIFICACAO_CFE\\DataHoraEmissao";
        } else if (numero.equals("4")) {
            indice = "CONFIGURACAO\\chaveConsulta";
        } else if (numero.equals("5")) {
            indice = "PROD\\urlQRCode";
        } else if (numero.equals("6")) {
            indice = "IDENTIFICACAO_CFE\\vTotalCfe";
        } else {
            throw new TelleviaException(-99, "Erro encontrado: Indice invalido/nulo para InfoEstendida");
        }
        String conteudoIndice = Utils.pesquisarValor(indice, 2, this.context);

        int existeIndice;
        // Returns 1 and copies the value into destino when the lookup returns non-null.
        // An empty string still counts as present. A null lookup returns 0.
        if (conteudoIndice != null) {
            Utils.fnStringToChar(conteudoIndice, destino);
            existeIndice = 1;
        } else {
            existeIndice = 0;
        }
        return existeIndice;
    }

    /*
        Consulta o status operacional quando a versão dos dados de entrada não está definida
    */
    public void fnVersaoDadosEnt_SAT_Tellevia() {
        String valorChave;
        valorChave = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
        // Queries status when the version is empty or the placeholder "xx.xx". With SatCr that
        // query writes the version reported by the device back into VersaoDadosEnt.
        if (fnTaVazio(valorChave) || valorChave.equals("xx.xx")) {
            ConsultarStatusOperacional();
        }
    }

    /**
     * Método para gerar o arquivo em formato gerencial para impressão.
     */
    public void gerarArquivoFormatado_Sat(String paramString, StringBuffer paramStringBuffer) {
        // A new Layout is created on each call, so sale formatting starts from fresh state. The
        // mode argument is 0 here and 1 in the cancellation variant.
        setObjLayout(new Layout());
        String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
        getObjLayout().inicializaProcesso(impressora, paramString, 0, this.context);
        getObjLayout().xmlVenda(paramStringBuffer, this.context);
    }

    // Extended information of the last CF-e by index, as fnInfoEstendida_SAT numbers it: 1 nNF,
    // 2 nSerie, 3 DataHoraEmissao, 4 chaveConsulta, 5 urlQRCode, 6 vTotalCfe.
    private final String[] indicesInfoEstSAT = new String[8];

    private void preencherInfoRetSAT(Context context) {
        String[] chaves = {"IDENTIFICACAO_CFE\\nNF", "IDENTIFICACAO_CFE\\nSerie", "IDENTIFICACAO_CFE\\DataHoraEmissao",
                "CONFIGURACAO\\chaveConsulta", "PROD\\urlQRCode", "IDENTIFICACAO_CFE\\vTotalCfe"};
        for (int i = 0; i < chaves.length; i++) {
            indicesInfoEstSAT[i + 1] = Utils.pesquisarValor(chaves[i], 2, context);
        }
    }

    /**
     * Método para retornar os indices do InfoExtendida.
     */
    public String retornarInfoEstendida(String indiceTexto) {
        String retorno;
        // Integer.valueOf throws NumberFormatException for non-numeric text, including "", and the
        // TelleviaException handler does not catch it. Indices up to 7 refresh indicesInfoEstSAT
        // before the read; higher indices read whatever it already holds.
        int indice = Integer.valueOf(indiceTexto);
        try {
            if (indice <= 7) {
                preencherInfoRetSAT(this.context);
            }
            retorno = indicesInfoEstSAT[indice];
        } catch (TelleviaException | ArrayIndexOutOfBoundsException e) {
            if (indice >= 0 && indice < 8 && !indiceTexto.equals("")) {
                erro = 0;
                throw new TelleviaException("Erro encontrado durante a execucao do metodo.");
            }
            erro = -99;
            throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
        }

        return retorno;
    }

    /**
     * Salva o xml auxiliar no arquivo.
     */
    public void GerarXmlAuxiliar() {
        xmlAuxi.GerarXmlAuxiliar(context);
    }

    public Layout getObjLayout() {
        return this.objLayout;
    }

    public void setObjLayout(Layout layout) {
        this.objLayout = layout;
    }

    /*
        Gera arquivo formatado de canelamento
     */
    public void gerarArquivoFormatadoCanc_Sat(String paramString, StringBuffer paramStringBuffer) {
        setObjLayout(new Layout());
        String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
        getObjLayout().inicializaProcesso(impressora, paramString, 1, this.context);
        getObjLayout().xmlCancelamento(paramStringBuffer, this.context);
    }

    /*
        Geração do arquivo .xml para cancelamento da última venda
     */
    public String gerarXmlCancelamentoUltimaVenda(String chaveConsulta) {
        // A non-empty key gets the "CFe" prefix if it lacks it and is stored as the new
        // chaveConsulta, which the drivers send, so "1234" becomes "CFe1234". An empty key is
        // replaced by the stored key.
        if (!chaveConsulta.isEmpty()) {
            if (!chaveConsulta.contains("CFe"))
                chaveConsulta = "CFe" + chaveConsulta;
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveConsulta, 2, this.context);
        } else {
            chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
        }
        //Instancia dos objeto para o xml "CANCELAR A ULTIMA VENDA"
        Document document = new Document();
        Element CFe = new Element("CFeCanc");
        Element infCfe = new Element("infCFe");
        Element ide = new Element("ide");
        Element CNPJ = new Element("CNPJ");
        Element signAC = new Element("signAC");
        Element numeroCaixa = new Element("numeroCaixa");
        Element emit = new Element("emit");
        Element dest = new Element("dest");
        Element CPF = new Element("CPF");
        Element CNPJDest = new Element("CNPJ");
        Element total = new Element("total");
        Element infAdic = new Element("infAdic");
        //Montagem do xml "CANCELAR A ULTIMA VENDA"
        CFe.addContent(infCfe);

        Namespace ns = Namespace.NO_NAMESPACE;
        // Updates an existing chCanc with no namespace instead of adding a second one, so infCFe
        // carries a single chCanc.
        Attribute chCanc = infCfe.getAttribute("chCanc", ns);

        if (chCanc == null) {
            Attribute attr = new Attribute("chCanc", chaveConsulta, ns);
            infCfe.setAttribute(attr);
        } else {
            chCanc.setValue(chaveConsulta);
        }
        infCfe.addContent(ide);
        ide.addContent(CNPJ);
        ide.addContent(signAC);
        ide.addContent(numeroCaixa);

        infCfe.addContent(emit);
        infCfe.addContent(dest);

        //Se a versão for a 0.06 é verificado para adicionar o CPF na TAG.
        String versaoEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
        // dest is filled or dropped only for input version 0.06. An 11-character value goes in as
        // CPF, 14 characters as CNPJ, and "NAO INFORMADO" removes dest. Any other length, or any
        // other version, leaves dest present but empty.
        if (versaoEnt.equals("0.06")) {
            String CPFvalor = Utils.pesquisarValor("CONFIGURACAO\\CPF", 2, this.context);
            if (!CPFvalor.equals("NAO INFORMADO")) {//Caso contrario será deletado o elemento Dest e nao será enviado o CPF.
                if (CPFvalor.length() == 11) {//Verifica se é CPF.
                    dest.addContent(CPF);
                    CPF.setText(CPFvalor);
                } else if (CPFvalor.length() == 14) {//Verifica se é CNPJ
                    dest.addContent(CNPJDest);
                    CPF = CNPJDest;
                    CPF.setText(CPFvalor);
                }
            } else {
                infCfe.removeContent(dest);
            }
        }

        CNPJ.setText(pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2, this.context));
        signAC.setText(pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2, this.context));
        numeroCaixa.setText(pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, this.context));
        // Children are added in document order: ide, emit, dest, total, infAdic. The serialized
        // XML follows this order.
        infCfe.addContent(total);
        infCfe.addContent(infAdic);
        document.setRootElement(CFe);
        Format format = Format.getRawFormat();
        format.setTextMode(Format.TextMode.NORMALIZE);
        // Sem separador de linha; vazio vira null
        LineSeparator lineEnding = LineSeparator.NONE;
        String separator;
        // lineEnding is assigned a non-null constant just above, so the separator always comes
        // from its value.
        if (lineEnding == null) {
            separator = LineSeparator.DEFAULT.value();
        } else {
            separator = lineEnding.value();
        }
        format.setLineSeparator("".equals(separator) ? null : separator);
        XMLOutputter serializer = new XMLOutputter(format);
        String xmlCancelamento = serializer.outputString(document);
        return xmlCancelamento;
    }

    /**
     * Método para enviar os dados ao SAT.
     */
    public String enviarDados(String paramString, int tipoXml) {
        return getObjSat().enviaDados(paramString, tipoXml);
    }

    /**
     * Método para abrir a comunicação do SAT.
     */
    public boolean abrirComunicacao(Context paramContext, SatGerLib satDll, DLLSATSERIAL dll_satSerial, DimepSatChannel
            channel) {
        // The driver is chosen again on every open, so a brand change in configuration takes
        // effect at the next abrirComunicacao.
        fnIdentificarSAT(paramContext, satDll, dll_satSerial, channel);
        return getObjSat().abreComunicacao(paramContext);
    }

    /**
     * Gera o xml de cancelamento e realiza o cancelamento da última venda.
     */
    public String cancelarUltimaVenda(String chaveConsulta) {
        String xmlCancelamento = gerarXmlCancelamentoUltimaVenda(chaveConsulta);
        // Removes the declaration only when CRLF follows it. The same text is saved to
        // EnvioSAT.xml and passed to the driver.
        xmlCancelamento = xmlCancelamento.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
        /*Salva o xml que gerado para cancelamento*/
        String nomeArquivoXmlCanc = "EnvioSAT.xml";
        this.apagarArquivo(nomeArquivoXmlCanc, this.context);//deleta o xml para gravar um novo.
        Utils.gerarArquivo(xmlCancelamento, nomeArquivoXmlCanc, this.context);
        /*Fim de salvar o xml que gerado para cancelamento*/
        return getObjSat().cancelaUltimaVenda(xmlCancelamento);
    }

    public String getCodAvisoErro() {
        return getObjSat().getCodAvisoErro();
    }

    public String getMsgAvisoErro() {
        return getObjSat().getMsgAvisoErro();
    }

}
