package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.CancelSatMessageBuilder;
import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.StringBuilderFactory;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.XmlTextUtils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;

import d1.h_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * NFCe return handling. Every file read, configuration lookup and PDF generation goes through the
 * context given to the constructor.
 */
public class NFCe extends Utils {

    private Context context;

    public int fnPreencherInfoEstendida() {
        String textoArquivoRetorno = Utils.fnLerArquivoTexto("RetornoWS.xml", context);
        // The discard message is checked before the emptiness check and returns 1 without setting
        // any extended info.
        if (textoArquivoRetorno.contains("Solicitação de descarte de documento recebido"))
            return 1;
        if (fnTaVazio(textoArquivoRetorno))
            throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

        String codigo = fnRetornarValorTagXML(textoArquivoRetorno, "SitCodigo");
        if (codigo.isEmpty())
            codigo = fnRetornarValorTagXML(textoArquivoRetorno, "cStat");
        if (codigo.equals("100")) {
            String numeroNota = fnRetornarValorTagXML(textoArquivoRetorno, "DocNumero");
            if (numeroNota.isEmpty())
                numeroNota = fnRetornarValorTagXML(textoArquivoRetorno, "nNF");
            setInfoEstendida(2, numeroNota);
            String chaveAcesso = fnRetornarValorTagXML(textoArquivoRetorno, "DocChaAcesso");
            if (chaveAcesso.isEmpty())
                chaveAcesso = fnRetornarValorTagXML(textoArquivoRetorno, "chNFe");
            setInfoEstendida(3, chaveAcesso);
            String protocoloAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "DocProtocolo");
            if (protocoloAutorizacao.isEmpty())
                protocoloAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "nProt");
            // The authorization protocol is also stored in configuration before being set as
            // extended info 4.
            Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", protocoloAutorizacao, 1, context);
            setInfoEstendida(4, protocoloAutorizacao);
            String serie = fnRetornarValorTagXML(textoArquivoRetorno, "DocSerie");
            if (serie.isEmpty())
                serie = fnRetornarValorTagXML(textoArquivoRetorno, "serie");
            setInfoEstendida(5, serie);
            String dataHoraAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "DocDhAut");
            if (dataHoraAutorizacao.isEmpty())
                dataHoraAutorizacao = fnRetornarValorTagXML(textoArquivoRetorno, "dhRecbto");
            setInfoEstendida(6, dataHoraAutorizacao);
            String digestValue = fnRetornarValorTagXML(textoArquivoRetorno, "DocDigestValue");
            if (digestValue.isEmpty())
                digestValue = fnRetornarValorTagXML(textoArquivoRetorno, "digVal");
            setInfoEstendida(7, digestValue);
            String mensagem = fnRetornarValorTagXML(textoArquivoRetorno, "DscMsg");
            if (mensagem.isEmpty())
                mensagem = fnRetornarValorTagXML(textoArquivoRetorno, "digVal");
            setInfoEstendida(12, mensagem);

            String textoArquivoEnvio = Utils.fnLerArquivoTexto("EnvioWS.xml", context);
            if (fnTaVazio(textoArquivoEnvio))
                throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

            // Narrowing to the total block makes vNF and vTotTrib come from the totals.
            textoArquivoEnvio = fnRetornarValorTagXML(textoArquivoEnvio, "total");
            String valorOriginalCFe = fnRetornarValorTagXML(textoArquivoEnvio, "vNF");
            setInfoEstendida(1, valorOriginalCFe);

            String vTotTrib = fnRetornarValorTagXML(textoArquivoEnvio, "vTotTrib");
            setInfoEstendida(9, vTotTrib);

        } else if (codigo.equals("101")) {
            // Code 101 clears every slot except 9, which receives DocProtocolo.
            setInfoEstendida(1, "");
            setInfoEstendida(2, "");
            setInfoEstendida(3, "");
            setInfoEstendida(4, "");
            setInfoEstendida(5, "");
            setInfoEstendida(6, "");
            setInfoEstendida(7, "");
            setInfoEstendida(8, "");
            setInfoEstendida(10, "");
            setInfoEstendida(11, "");
            setInfoEstendida(12, "");
            String vTotTrib = fnRetornarValorTagXML(textoArquivoRetorno, "DocProtocolo");
            setInfoEstendida(9, vTotTrib);
        } else {
            // Error text must hold "Codigo=...;Descricao=...;". 7 and 10 are the lengths of
            // "Codigo=" and "Descricao=", so "Codigo=539;Descricao=Duplicidade;" gives code "539"
            // and message "Duplicidade". If either marker is missing, nothing is thrown and the
            // method still returns 1.
            int iCod = textoArquivoRetorno.indexOf("Codigo=");
            int fCod = textoArquivoRetorno.indexOf(";");
            if (iCod != -1 && fCod != -1) {
                int codigoErro = fnTrataRetornoNFCe(textoArquivoRetorno.substring(iCod + 7, fCod));
                int iDescricao = textoArquivoRetorno.indexOf("Descricao=");
                int fDescricao = textoArquivoRetorno.indexOf(";", iDescricao);
                if (iDescricao != -1 && fDescricao != -1) {
                    String errorMessage = textoArquivoRetorno.substring(iDescricao + 10, fDescricao);
                    throw new TelleviaException(codigoErro, errorMessage);
                }
            }
        }

        // Runs for every path that reaches here, including code 101. When dados[2] is null, no PDF
        // is written.
        String salvarPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context);
        if (salvarPDF.equals("1")) {
            String xmlNota = fnRetornarValorTagXML(textoArquivoRetorno, "DocXMLBase64");
            String[] dados = XmlBase64ParaUtf_Completo(xmlNota, context);
            if (dados[2] != null) {
                Utils.gerarPdf(dados[0], dados[2] + "_XML", context);
            }
        }
        return 1;
    }

    private String fnAtualizarCOFINSAliq(double vBC, String xmlNFCe) {
        // There is no emptiness check here, so a blank or non-numeric pCOFINS makes Double.valueOf
        // throw NumberFormatException.
        double pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
        // A rate above 1 is read as a percentage, otherwise as a fraction. With vBC 100, both 7.6
        // and 0.076 give 7.60, and a rate of exactly 1 gives 100.00.
        double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
        vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
        String s_vBC = fnFormatarValor("%.2f", vBC);
        String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
        return xmlNFCe;
    }

    private String fnAtualizarCOFINSST(double vBC, String xmlNFCe) {
        // A blank pCOFINS returns "" rather than the input XML, so the caller receives an empty
        // document.
        if (!fnTaVazio(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"))) {
            double pCofins = 0;
            pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
            double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
            vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
            String s_vBC = fnFormatarValor("%.2f", vBC);
            String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
            return xmlNFCe;
        } else
            return "";
    }

    private String fnAtualizarCOFINSOutr(double vBC, String xmlNFCe) {
        if (!fnTaVazio(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"))) {
            double pCofins = 0;
            pCofins = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pCOFINS"));
            double vCOFINS = pCofins > 1 ? vBC * (pCofins / 100) : vBC * pCofins;
            vCOFINS = Utils.arredondarTruncar(vCOFINS, 2, this.context);
            String s_vBC = fnFormatarValor("%.2f", vBC);
            String s_vCofins = fnFormatarValor("%.2f", vCOFINS);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
            xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vCOFINS", s_vCofins);
            return xmlNFCe;
        } else
            return "";
    }

    private String fnAtualizarICMS00(double vBC, String xmlNFCe) {
        double pICMS = Double.valueOf(fnRetornarValorTagXML(xmlNFCe, "pICMS"));
        // pICMS is always taken as a percentage. vBC 50 with pICMS 18 gives 9.00.
        double vICMS = vBC * (pICMS / 100);
        vICMS = Utils.arredondarTruncar(vICMS, 2, this.context);
        String s_vBC = fnFormatarValor("%.2f", vBC);
        String s_vICMS = fnFormatarValor("%.2f", vICMS);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vBC", s_vBC);
        xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vICMS", s_vICMS);
        // vFCP is recalculated only when VersaoNT is 400 or higher. A non-numeric VersaoNT makes
        // parseInt throw. vBC 50 with pFCP 2 gives 1.00.
        if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            String pFCP = fnRetornarValorTagXML(xmlNFCe, "pFCP");
            if (!fnTaVazio(pFCP)) {
                double vFCP = vBC * (Double.valueOf(pFCP) / 100);
                vFCP = Utils.arredondarTruncar(vFCP, 2, this.context);
                String s_vFCP = fnFormatarValor("%.2f", vFCP);
                xmlNFCe = fnAlterarValorTagXML(xmlNFCe, "vFCP", s_vFCP);
            }
        }
        return xmlNFCe;
    }

    public int fnVerificarRetornoContingencia(int numeroArquivos, int tipoContingencia, String[] xmlContingencia, String[] ucArquivoRetorno, StringBuffer ucDescricao) {

        // Stays -1 when no file is accepted. Otherwise the last accepted file decides: 3 for 105
        // or 150, 1 for the other accepted codes.
        int indice = -1, erro, qtErros = 0;
        String cod = "";
        // At most one error per file, so numeroArquivos slots always suffice. xmlContingencia and
        // ucArquivoRetorno need at least numeroArquivos entries.
        String[] erros = new String[numeroArquivos];
        for (int i = 0; i < numeroArquivos; i++) {
            try {
                erro = verificaCodigo(tipoContingencia, xmlContingencia[i]);
                if (erro == 100 || erro == 101 || erro == 102 || erro == 105 || erro == 109 || erro == 150) {
                    // Accepted codes delete both the return file and its matching .ctgParam file.
                    Utils.fnApagarLocalArquivo(ucArquivoRetorno[i], context);
                    Utils.fnApagarLocalArquivo(ucArquivoRetorno[i].replace(".ctg", ".ctgParam"), context);
                    if (erro == 105 || erro == 150)
                      indice = 3;
                    else
                        indice = 1;
                } else {
                    // Any other code is recorded as an error for this file. Only TelleviaException
                    // is caught here; other exceptions propagate.
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
                }
            } catch (TelleviaException de) {
                erros[qtErros] = ErrorMessageBuilder.build(de, new StringBuilder().append(ucArquivoRetorno[i]).append("-"));
                qtErros++;
            }
        }
        if (qtErros > 0) {

            for (int j = 0; j < qtErros; j++) {
              // Errors are joined with "|" and the result ends in a newline. ucDescricao is left
              // untouched when there are no errors.
              cod = CancelSatMessageBuilder.join(StringBuilderFactory.create(cod), erros[j], "|");
            }

            ucDescricao.append(cod);
            ucDescricao.append("\n");
        }
        return  indice;
    }

    public String geraLayoutTef(String arquivo, int numeroCopias) {
        String arquivocompleto = fnLerArquivoTexto(arquivo, context);
        String[] linhas = arquivocompleto.split("\n");
        StringBuffer arquivoSemComando = new StringBuffer();
        String nfceRetorno = "";
        for (int i = 0; i < linhas.length; i++) {
            // Only lines holding a double quote are kept, from the first quote on. The quotes
            // themselves are removed at the end.
            if (linhas[i].contains("\"")) {
                int index = linhas[i].indexOf("\"");
                arquivoSemComando.append(linhas[i].substring(index, linhas[i].length()));
            }
        }

        // numeroCopias of zero or less gives an empty result even after the fallback below.
        for (int i = 0; i < numeroCopias; i++) {
          nfceRetorno = StringBuilderFactory.create(nfceRetorno).append(arquivoSemComando).toString();
        }

        // no quoted lines found: repeat the whole file instead
        if (nfceRetorno.equals("")) {
            for (int i = 0; i < numeroCopias; i++) {
                nfceRetorno = XmlTextUtils.append(XmlTextUtils.append(nfceRetorno, arquivocompleto), "\n\n\n\n");
            }
        }
        // Lines were joined without "\n", so only lines that ended in "\r" get a line break back.
        // "X\"abc\"\r" becomes "abc\r\n", and lines without "\r" run together.
        nfceRetorno = nfceRetorno.replace("\r", "\r\n");
        nfceRetorno = nfceRetorno.replace("\"", "");
        return nfceRetorno;
    }

    public void retornaConfHora(String cf_pf, char[] paramout) {
        int a1[] = new int[5];
        int a2[] = new int[5];
        // Local time at minute precision, in the same field order as the parsed stamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String hora = sdf.format(new Date(System.currentTimeMillis()));
        String diferenca = "";
        try {
            b_2 parser = new b_2(0);
            l_2 nodoCFe = parser.a(new StringReader(cf_pf)).c();
            h_2.c_2 rootNodes = nodoCFe.g();

            // Needs element 11 of nodoCFe.g() to hold at least 19 characters, e.g.
            // yyyy-MM-ddTHH:mm:ss, which reduces to yyyyMMddHHmmss.
            String data = ((l_2) rootNodes.get(11)).m();
            data = data.substring(0, 19);
            data = data.replace("-", "");
            data = data.replace(":", "");
            data = data.replace(" ", "");
            data = data.replace("T", "");

            // Only the first 12 digits are used, so seconds are ignored.
            a1[0] = Integer.valueOf(data.substring(0, 4));
            a1[1] = Integer.valueOf(data.substring(4, 6));
            a1[2] = Integer.valueOf(data.substring(6, 8));
            a1[3] = Integer.valueOf(data.substring(8, 10));
            a1[4] = Integer.valueOf(data.substring(10, 12));

            a2[0] = Integer.valueOf(hora.substring(0, 4));
            a2[1] = Integer.valueOf(hora.substring(4, 6));
            a2[2] = Integer.valueOf(hora.substring(6, 8));
            a2[3] = Integer.valueOf(hora.substring(8, 10));
            a2[4] = Integer.valueOf(hora.substring(10, 12));

            // signed difference per field: year, month, day, hour, minute
            int tmp = 0;
            // Fields are subtracted one by one with no borrowing. Stamp 10:59 against now 11:01
            // gives "+0+0+0+1-58".
            for (int i = 0; i < 5; i++) {
                tmp = a2[i] - a1[i];
                if (tmp > 0)
                  diferenca = StringBuilderFactory.create(diferenca + "+").append(tmp).toString();
                else if (tmp < 0)
                  diferenca = StringBuilderFactory.create(diferenca).append(tmp).toString();
                else
                  diferenca = diferenca + "+0";
            }

            char[] retorno = diferenca.toCharArray();

            // paramout must be at least as long as the result. It is not terminated, and trailing
            // characters keep their old values.
            for (int i = 0; i < retorno.length; i++) {
                paramout[i] = retorno[i];

            }
        } catch (Exception ex) {
            // Every failure, including bad substrings or a short paramout, becomes code -2
            // carrying the original message.
            throw new TelleviaException(-2, ex.getMessage());
        }
    }

    public String separarCod(int separa, String cf_pf) {
        try {
            b_2 parser = new b_2(0);
            l_2 root = parser.a(new StringReader(cf_pf)).c();
            String retorno = "";

            // Each case wraps the value in its own tag. Cases 4, 6 and 7 read from Resumo, and
            // case 5 has no branch and returns "".
            switch (separa) {
                case 1:
                    retorno = "<DocSitDescricao>";
                    retorno = retorno + root.c("DocSitDescricao");
                    return retorno + "</DocSitDescricao>";
                case 2:
                    retorno = "<DocSitCodigo>";
                    retorno = retorno + root.c("DocSitCodigo");
                    return retorno + "</DocSitCodigo>";
                case 3:
                    retorno = "<DocXML>";
                    retorno = retorno + root.c("DocXML");
                    return retorno + "</DocXML>";
                case 4:
                    retorno = "<DocDataEmissao>";
                    l_2 data = root.a("Resumo", s_2.d);
                    String dataEmissao = data.c("DocDataEmissao");
                    retorno = retorno + dataEmissao;
                    return retorno + "</DocDataEmissao>";
                case 6:
                    retorno = "<DocCNPJDestinatario>";
                    l_2 CNPJ = root.a("Resumo", s_2.d);
                    String docCNPJDestinatario = CNPJ.c("DocCNPJDestinatario");
                    retorno = retorno + docCNPJDestinatario;
                    return retorno + "</DocCNPJDestinatario>";
                case 7:
                    retorno = "<DocVlrTotal>";
                    l_2 resumo1 = root.a("Resumo", s_2.d);
                    String totalCFe = resumo1.c("DocVlrTotal");
                    retorno = retorno + totalCFe;
                    return retorno + "</DocVlrTotal>";
                case 8:
                    retorno = "<DocModelo>";
                    retorno = retorno + root.c("DocModelo");
                    return retorno + "</DocModelo>";
                case 9:
                    retorno = "<DocNumero>";
                    retorno = retorno + root.c("DocNumero");
                    return retorno + "</DocNumero>";
                case 10:
                    retorno = "<DocSerie>";
                    retorno = retorno + root.c("DocSerie");
                    return retorno + "</DocSerie>";
                case 11:
                    retorno = "<DocChaAcesso>";
                    retorno = retorno + root.c("DocChaAcesso");
                    return retorno + "</DocChaAcesso>";
                case 12:
                    retorno = "<dhRecbto>";
                    retorno = retorno + root.c("dhRecbto");
                    return retorno + "</dhRecbto>";
                case 13:
                    retorno = "<DocProtocolo>";
                    retorno = retorno + root.c("DocProtocolo");
                    return retorno + "</DocProtocolo>";
                case 14:
                    // writes the DANFE and XML files, then falls through to return an empty string
                    StringBuffer arquivoPDF = new StringBuffer();
                    // Uses infNF entries 0 (XML), 1 and 2 (file name base).
                    String[] infoNF = separarXmlRet64(cf_pf, this.context);
                    gerarArquivo(infoNF[0], "EnvioWSConsulta.xml", this.context);
                    String scr = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", infoNF[1], arquivoPDF);
                    gerarPdf(arquivoPDF.toString(), infoNF[2] + "_DANFE", scr, 1, this.context);
                    gerarPdf(infoNF[0], infoNF[2] + "_XML", this.context);

                default:
                    return "";
            }
        } catch (Exception ucErro) {
            // Any failure, including a TelleviaException raised inside, is reported as -1 with a
            // generic message.
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }
    
    public String separarCodCont(int separa, String retornoContingencia) {
        try {
            b_2 parser = new b_2(0);
            l_2 root = parser.a(new StringReader(retornoContingencia)).c();

            l_2 infNFe = root.a("infNFe", root.d);
            String retorno = "";

            switch (separa) {
                case 1:
                    retorno = "<DocChaAcesso>";
                    // Strips every "NFe" and the "[Attribute: Id=\"...\"]" wrapper, so a bare Id
                    // value and its wrapped text both reduce to the access key alone.
                    retorno = StringBuilderFactory.create(retorno).append(infNFe.a("Id").replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "")).toString();
                    return retorno + "</DocChaAcesso>";
                case 2:
                    retorno = "<DocNumero>";
                    l_2 ide = infNFe.a("ide", root.d);
                    String nNFe = ide.b("nNF", root.d);
                    retorno = retorno + nNFe;
                    return retorno + "</DocNumero>";
                case 3:
                    retorno = "<DocSerie>";
                    ide = infNFe.a("ide", root.d);
                    String serie = ide.b("serie", root.d);
                    retorno = retorno + serie;
                    return retorno + "</DocSerie>";
                case 4:
                    retorno = "<DocDataEmissao>";
                    ide = infNFe.a("ide", root.d);
                    String dhEmi = ide.b("dhEmi", root.d);
                    retorno = retorno + dhEmi;
                    return retorno + "</DocDataEmissao>";
                case 5:
                    // Only cases 5 and 6 test infNFe for null. In the others a null makes the call
                    // throw, which ends as -1.
                    if (infNFe != null) {
                        l_2 dest = infNFe.a("dest", root.d);
                        String cpf = dest.b("CPF", root.d);
                        String cnpj = dest.b("CNPJ", root.d);
                        String nNFe2 = dest.b("idEstrangeiro", root.d);
                        // When several identifiers are present, DestID wins, then CNPJ over CPF.
                        // With none, "" is returned.
                        if (cpf != null)
                            retorno = "<DestCPF>" + cpf + "</DestCPF>";
                        if (cnpj != null)
                            retorno = "<DestCNPJ>" + cnpj + "</DestCNPJ>";
                        if (nNFe2 != null)
                            return "<DestID>" + nNFe2 + "</DestID>";
                        else
                            return retorno;
                    } else {
                        return retorno;
                    }
                case 6:
                    if (infNFe != null) {
                        l_2 destinatario = infNFe.a("dest", root.d);
                        String xNome = destinatario.b("xNome", root.d);
                        if (xNome != null) {
                            retorno = "<DestxNome>";
                            retorno = StringBuilderFactory.create(retorno).append(xNome).toString();
                            return retorno + "</DestxNome>";
                        } else
                            return retorno;
                    } else {
                        return retorno;
                    }
                case 7:
                    retorno = "<DocVlrTotal>";
                    // vNF is read from the first child of the first total element.
                    l_2 total = (l_2) infNFe.c("total", root.d).get(0);
                    h_2.c_2 vlrTotalList = total.g();
                    l_2 vlr = (l_2) vlrTotalList.get(0);
                    String vNF = vlr.b("vNF", root.d);
                    retorno = retorno + vNF;
                    return retorno + "</DocVlrTotal>";
                case 8:
                    retorno = "<LinkQRCode>";
                    // Reads the raw text, not the parsed tree.
                    String qrCode = fnRetornarValorTagXML(retornoContingencia, "qrCode");
                    retorno = StringBuilderFactory.create(retorno).append(qrCode).toString();
                    return retorno + "</LinkQRCode>";
                default:
                    return "";
            }
        } catch (Exception ucErro) {
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    public void separarInfoCont(String retornoContingenciaInfo, String retornoContingencia, int opcao, char[] quantTransRestantes, char[] reqResTransAtual, char[] totResTransAtual, char[] protocoloNota, char[] chaveNota, char[] codigoNota) {
        b_2 parser = new b_2(0);
        // Runs outside the try, so its failures propagate. Failures after it are swallowed and can
        // leave the output arrays partly filled.
        new Op_XmlContingencia(this.context).sepraraInfoXML(retornoContingenciaInfo, quantTransRestantes, reqResTransAtual, totResTransAtual);
        try {
            l_2 nodoCFe;
            char[] resposta;
            // Options 1 and 2 parse the text as is and take the key from DocChaAcesso. Any other
            // option wraps it in <migrate> for a single enclosing element and takes the key from
            // configuration.
            if (opcao == 1 || opcao == 2) {
                nodoCFe = parser.a(new StringReader(retornoContingencia)).c();
                resposta = nodoCFe.c("DocChaAcesso").toCharArray();

            } else {
                nodoCFe = parser.a(new StringReader("<migrate>" + retornoContingencia + "</migrate>")).c();
                String chaveSat = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
                chaveSat = chaveSat.trim();
                resposta = chaveSat.toCharArray();
            }

            l_2 nodoResumo = nodoCFe.a("Situacao", s_2.d);
            String codigo = nodoResumo.c("SitCodigo");
            char[] protocolo = nodoCFe.c("DocProtocolo").toCharArray();

            String s_codigo = String.valueOf(codigo.toCharArray());

            // The protocol is copied only for 100, 101, 102 and 150. Code and key are always
            // copied.
            if (s_codigo.equals("100") || s_codigo.equals("101") || s_codigo.equals("102") || s_codigo.equals("150"))
                Utils.fnCharToChar(protocolo, protocoloNota);

            Utils.fnCharToChar(codigo.toCharArray(), codigoNota);
            Utils.fnCharToChar(resposta, chaveNota);

        } catch (Exception ex) {
        }
    }

    public int verificaCodigo(int separa, String cf_pf) {

        try {
            b_2 parser;
            String codigo = "";
            int resultadoFinal = -1;
            l_2 root;
            parser = new b_2(0);
            // Same option rule as separarInfoCont: 1 and 2 parse as is, anything else is wrapped
            // in <migrate>.
            if (separa == 1 || separa == 2) {
                root = parser.a(new StringReader(cf_pf)).c();

            } else {
                root = parser.a(new StringReader("<migrate>" + cf_pf + "</migrate>")).c();
            }
            l_2 situacao = root.a("Situacao", s_2.d);
            codigo = situacao.c("SitCodigo");
            // A blank or non-numeric SitCodigo throws and is reported as -1.
            resultadoFinal = Integer.valueOf(codigo);

            return resultadoFinal;
        } catch (Exception ucErro) {
            throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
        }
    }

    public NFCe(Context context) {
        this.context = context;
    }

}
