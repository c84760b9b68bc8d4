package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

public class NFCe extends Utils {

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    /**
     * This is only filled by fnValidarParamentrosImpressao. Each call overwrites keys it finds but
     * keeps keys from earlier calls.
     */
    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

    private Context context;

    //
    // TAG: fnTotalizarSATPersistencia<br></br>
    // DESCRIC: Totaliza a venda utilizando as informac da persistencia<br></br>
    // PARAMETROS:<br></br>
    // sMensagem[0] - (D)Desconto ou acrescimo; com % indica percentual<br></br>
    // sMensagem[1] - Valor ou Percentual<br></br>
    //
    public int fnTotalizarSATPersistencia(String[] sMensagem) {
        // Normalises the caller's array in place before any value is parsed.
        for (int iCont = 0; iCont < sMensagem.length; iCont++) {
            sMensagem[iCont] = fnTratarSeparadorDecimais(sMensagem[iCont]);
        }

        int iCont;
        String sRetorno = "";
        double dValorTotal = 0;
        double dValorProduto = 0;
        double dValorDesconto = 0;
        double dValorAcrescimo = 0;
        int iTotalItens = getContadorItens();
        double dValorTotalFinal = 0;
        double dValorImpostoTotal = 0;

        // Primeiro laco para Arrendodar cada item antes de somar
        for (iCont = 1; iCont <= iTotalItens; iCont++) {
            // Adiciona vProd
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
            dValorProduto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorProduto = Double.valueOf(sRetorno);
            }

            // Subtrai vDesc
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
            dValorDesconto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorDesconto = Double.valueOf(sRetorno);
            }

            // Adiciona vOutro
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
            dValorAcrescimo = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorAcrescimo = Double.valueOf(sRetorno);
            }

            // Each item is truncated to 2 places before it is added, so the base total is the sum
            // of the per-item values. It is not a truncation of the raw sum.
            dValorTotalFinal += arredondarTruncar(dValorProduto + dValorAcrescimo - dValorDesconto, 2, context);
        }

        for (iCont = 1; iCont <= iTotalItens; iCont++) {
        	// Subtrai vDesc
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
            dValorDesconto = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorDesconto = Double.valueOf(sRetorno);
            }
            
            // An empty or zero vDesc/vOutro tag is removed, so items without an adjustment carry
            // no such tag. The first loop has already read these values, so removing them does not
            // change dValorTotalFinal.
            if (dValorDesconto == 0) {
            	objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", iCont + "", "vDesc");
            }
            
            // Adiciona vOutro
            sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
            dValorAcrescimo = 0;
            if (!fnTaVazio(sRetorno)) {
                dValorAcrescimo = Double.valueOf(sRetorno);
            }
            
            if (dValorAcrescimo == 0) {
            	objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", iCont + "", "vOutro");
            }
        }

        // sMensagem must have at least two entries. A non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        double dPercentual = Double.valueOf(sMensagem[1]);
        double totalDesconto = 0;
        double totalAcrescimo = 0;
        double dValorTotalNota = 0;

        // A zero or negative value skips the split entirely, and the total discount and surcharge
        // stay 0.00.
        if (dPercentual > 0) {
        	if (!sMensagem[0].contains("%")) {
        		// Converts an absolute value into a percentage of the total, so 5.00 on a 50.00
        		// sale becomes 10. A zero total gives Infinity here, which the next check then
        		// rejects.
        		dPercentual = (dPercentual * 100 / dValorTotalFinal);
        	}
            
            // Applies to both discount and surcharge, and to percentage and absolute input alike,
            // after the conversion above.
            if (dPercentual > 100) {
                throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor " +
                		"total");
            }

            // Any type text containing "D" means a discount, and anything else means a surcharge.
            if (sMensagem[0].contains("D")) {
                totalDesconto = arredondarTruncar((dPercentual / 100) * dValorTotalFinal, 2, context);
            } else {
                totalAcrescimo = arredondarTruncar((dPercentual / 100) * dValorTotalFinal, 2, context);
            }
            dValorTotalNota = dValorTotalFinal - totalDesconto + totalAcrescimo;

            // Segundo laco para realizar a quebra de proporcionalidade entre
            // os itens.
            for (iCont = 1; iCont <= iTotalItens; iCont++) {
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
                dValorProduto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorProduto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
                dValorDesconto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorDesconto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
                dValorAcrescimo = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorAcrescimo = Double.valueOf(sRetorno);
                }

                // O valor total do item deve ser arredondado antes de subtrair
                // o desconto ou somar o outros
                dValorTotal = dValorProduto - dValorDesconto + dValorAcrescimo;
                dValorTotal = arredondarTruncar(dValorTotal, 2, context);

                double dPercentualRateio = dPercentual;

                if (sMensagem[0].contains("D")) {
                    // Each item gets the same percentage of its own rounded total, and each share
                    // is truncated on its own. With 10% on an item of 12.35, the share is 1.23 and
                    // the item becomes 11.12.
                    dValorDesconto = dPercentualRateio / 100 * dValorTotal;
                    dValorDesconto = arredondarTruncar(dValorDesconto, 2, context);
                    dValorTotal -= dValorDesconto;
                } else {
                    dValorAcrescimo = dPercentualRateio / 100 * dValorTotal;
                    dValorAcrescimo = arredondarTruncar(dValorAcrescimo, 2, context);
                    dValorTotal += dValorAcrescimo;
                }

                // Ao fim do laco, dValorTotalFinal guarda o total do ultimo item
                dValorTotalFinal = dValorTotal;

                // Setar a TAG de desconto/acrescimo rateado
                if (fnAtualizarImpostos(iCont + "", dValorTotalFinal) != 1) {
                    throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + iCont);
                }

                // This is read after fnAtualizarImpostos, so the tax sum uses whatever value that
                // call left for the item.
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vTotTrib");
                if (!fnTaVazio(sRetorno)) {
                    dValorImpostoTotal += arredondarTruncar(Double.valueOf(sRetorno), 2, context);
                }
            }
        } else {
            // Sem desconto. Apenas soma
            for (iCont = 1; iCont <= iTotalItens; iCont++) {
                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vProd");
                dValorProduto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorProduto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vDesc");
                dValorDesconto = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorDesconto = Double.valueOf(sRetorno);
                }

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vOutro");
                dValorAcrescimo = 0;
                if (!fnTaVazio(sRetorno)) {
                    dValorAcrescimo = Double.valueOf(sRetorno);
                }

                // O valor total do item deve ser arredondado antes de subtrair
                // o desconto ou somar o outros
                dValorTotal = dValorProduto - dValorDesconto + dValorAcrescimo;
                dValorTotal = arredondarTruncar(dValorTotal, 2, context);

                sRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iCont + "", "vTotTrib");
                if (!fnTaVazio(sRetorno)) {
                    dValorImpostoTotal += arredondarTruncar(Double.valueOf(sRetorno), 2, context);
                }

                dValorTotalNota += dValorTotal;
            }
        }

        objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        // Each entry is a tag name and its value joined by D_CERQUILHA. Only the discount,
        // surcharge, note total and tax total are computed here.
        String sGerarPersistencia[] = new String[28];
        sGerarPersistencia[0]  = "ICMSTotvBC"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[1]  = "ICMSTotvICMS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[2]  = "ICMSTotvICMSDeson"  + D_CERQUILHA + "0.00";
        sGerarPersistencia[3]  = "ICMSTotvBCST"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[4]  = "ICMSTotvST"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[5]  = "ICMSTotvProd"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[6]  = "ICMSTotvFrete"      + D_CERQUILHA + "0.00";
        sGerarPersistencia[7]  = "ICMSTotvSeg"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[8]  = "ICMSTotvDesc"       + D_CERQUILHA + fnFormatarValor("%.2f", totalDesconto);
        sGerarPersistencia[9]  = "ICMSTotvII"         + D_CERQUILHA + "0.00";
        sGerarPersistencia[10] = "ICMSTotvIPI"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[11] = "ICMSTotvPIS"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[12] = "ICMSTotvCOFINS"     + D_CERQUILHA + "0.00";
        sGerarPersistencia[13] = "ICMSTotvOutro"      + D_CERQUILHA + fnFormatarValor("%.2f", totalAcrescimo);
        sGerarPersistencia[14] = "ICMSTotvNF"         + D_CERQUILHA + fnFormatarValor("%.2f", dValorTotalNota);
        sGerarPersistencia[15] = "ICMSTotvTotTrib"    + D_CERQUILHA + fnFormatarValor("%.2f", dValorImpostoTotal);
        sGerarPersistencia[16] = "ISSQNTotvServ"      + D_CERQUILHA + "0.00";
        sGerarPersistencia[17] = "ISSQNTotvBC"        + D_CERQUILHA + "0.00";
        sGerarPersistencia[18] = "ISSQNTotvISS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[19] = "ISSQNTotvPIS"       + D_CERQUILHA + "0.00";
        sGerarPersistencia[20] = "ISSQNTotvCOFINS"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[21] = "ISSQNTotdCompet"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[22] = "ISSQNTotvDeducao"   + D_CERQUILHA + "0.00";
        sGerarPersistencia[23] = "ISSQNTotvOutro"     + D_CERQUILHA + "0.00";
        sGerarPersistencia[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00";
        sGerarPersistencia[25] = "ISSQNTotvDescCond"  + D_CERQUILHA + "0.00";
        sGerarPersistencia[26] = "ISSQNTotvISSRet"    + D_CERQUILHA + "0.00";
        sGerarPersistencia[27] = "ISSQNTotcRegTrib"   + D_CERQUILHA + "0.00";

        int iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(sGerarPersistencia, 3, context);
        setInfoEstendida(8, fnFormatarValor("%.2f", dValorTotalFinal) + ";0.00;0.00;0.00;");
        // Registra informac adicional
        setInfoEstendida(1, fnFormatarValor("%.2f", dValorTotalFinal));
        setInfoEstendida(9, fnFormatarValor("%.2f", dValorImpostoTotal));

        // Altera estado da venda para apos a totalizac da venda
        Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        
        return iRetorno;
    }
    
    //
    // TAG: fnTratarTabelaNCM<br></br>
    // DESCRIC: Trata o arquivo de tabela de ncm considerando que contenha
    //12 colunas<br></br>
    // PARAMETROS:<br></br>
    // Nenhum<br></br>
    //
    public String[][] fnTratarTabelaNCM() {
        String sRetorno = Utils.fnLerArquivoIBPTAX(Utils.pesquisarValor(
        		"NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context), context);
    
        // Divide a string em vetores
        String[] saNCM = sRetorno.split("\r\n");
        // There is one row per line, including the header line. Row 0 is never filled and keeps
        // nulls.
        String[][] saFinalNCM = new String[saNCM.length][12];

        // An empty file gives a single empty line, so the result is a 1x12 array of nulls.
        if (fnTaVazio(saNCM[0])) {
            return saFinalNCM;
        }

        for (int iCont = 1; iCont < saNCM.length; iCont++) {
            String saTmp = saNCM[iCont];

            // A column is text up to its ';'. Once no ';' is left, indexOf gives -1, the position
            // becomes 0, and every remaining column in the row is "". Text after the twelfth ';'
            // is ignored.
            for (int iCont2 = 0; iCont2 < 12; iCont2++) {
                int iPosicao = saTmp.indexOf(";");
                iPosicao++;
    
                if (iPosicao > saTmp.length()) {
                    iPosicao--;
                }
    
                saFinalNCM[iCont][iCont2] = saTmp.substring(0, iPosicao);
                saFinalNCM[iCont][iCont2] = saFinalNCM[iCont][iCont2].replace(";", "");

                saTmp = saTmp.substring(iPosicao);
            }
        }
        
        return saFinalNCM;
    }
    
    //
    // TAG: fnUrlQrCode<br></br>
    // DESCRIC: Metodo especifico, NFC-E<br></br>
    // OBSERVAC: Retorna a URL do QRCode configurada<br></br>
    // PARAMETROS:<br></br>
    // sInform - recebe a URL do QRCode<br></br>
    //
    public int fnUrlQrCode(char[] sInform) {
        int iRetorno = 0;
        iRetorno = retornarValorTag("NFCE\\urlQRCode", sInform, 1, context);

        // Any code other than 1 throws, so a normal return is always 1.
        if (iRetorno != 1) {
            throw new TelleviaException(iRetorno, "Erro ao retornar URL do QRCODE");
        }

        return iRetorno;
    }// Fim fnUrlQrCode

    //
    // TAG: fnValidarParamentrosImpressao<br></br>
    // DESCRIC: Tratar e validar os parametros de impress<br></br>
    // PARAMETROS:<br></br>
    // Parametros do NFCe<br></br>
    //
    public String fnValidarParamentrosImpressao(String idTrasacao, String caminhoArquivo,
    String informacDoLayout, int iCodigoQRCode, String sTipoContribuinte, int iTipoNF, 
    String sParametrosAdicionais) {

        // The digit checks count the decimal text, so -9 and 99 both pass the length test. iTipoNF
        // is then range-checked separately. iCodigoQRCode gets no further check.
        if (informacDoLayout.length() > 500 || sParametrosAdicionais.length() > 500 ||
                String.valueOf(iTipoNF).length() > 2 || String.valueOf(iCodigoQRCode).length() > 2 || 
                	idTrasacao.trim().equals("")) {
            throw new TelleviaException("Erro no preenchimento dos parametros.");
        }
        
        // Verifica o tipo da NF
        if (!(iTipoNF >= 1 && iTipoNF <= 5)) {
            throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
        }

        // Preenche os parametros adicionais
        if (!sParametrosAdicionais.trim().equals("")) {
            String[] sTmp = sParametrosAdicionais.split("\\;");
    
            for (int iCont = 0; iCont < sTmp.length; iCont++) {
                // Keys match by case-insensitive substring in this order, so an entry containing
                // both VALORPGTO and TROCO is stored as VALORPGTO. The value is the text between
                // the first and second '='. An entry with no '=' throws
                // ArrayIndexOutOfBoundsException.
                if (sTmp[iCont].toUpperCase().contains("VALORPGTO")) {
                    parametrosAdicionais.put("VALORPGTO", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("TROCO")) {
                    parametrosAdicionais.put("TROCO", sTmp[iCont].split("\\=")[1]);
                    
                    // The change amount is also written to the configuration, so it outlives this
                    // call.
                    Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTmp[iCont].split("\\=")[1], 1, context);
                } else if (sTmp[iCont].toUpperCase().contains("TXTLIVRE")) {
                    parametrosAdicionais.put("TXTLIVRE", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("QTDLINHAS")) {
                    parametrosAdicionais.put("QTDLINHAS", sTmp[iCont].split("\\=")[1]);
                } else if (sTmp[iCont].toUpperCase().contains("LEIIMP")) {
                    parametrosAdicionais.put("LEIIMP", sTmp[iCont].split("\\=")[1]);
                }
            }
        }

        // Verificac se o caminho do XML deve ser o retornado do metodo
        //Transmitir
        if (caminhoArquivo.trim().contains("><") || caminhoArquivo.trim().equals("") || 
        		caminhoArquivo.trim().equals("OFFLINE")) {
            return caminhoArquivo;
        } else {
            return fnVerificarPathArquivoXML(caminhoArquivo, 1, context);
        }
    } // Fim fnValidarParamentrosImpressao

    //
    // TAG: fnValidarParametro<br></br>
    // DESCRIC: Verificar dados do parametro<br></br>
    // OBSERVAC: Metodo unico, verificar tamanho do parametro definido por
    //cada parametro<br></br>
    // PARAMETROS:<br></br>
    // iaTamMin - minimo de caracteres<br></br>
    // iaTamMax - maximo de caracteres<br></br>
    //
    public int fnValidarParametro(String[] sNomes, String[] sData, int[] iaTamMin, int[] iaTamMax) {
        String sMascara = "";
        int iRetorno = -99;

        // sData, iaTamMin and iaTamMax are indexed by the position in sNomes, so they must be at
        // least as long.
        for (int iCont = 0; iCont < sNomes.length; iCont++) {
            if (!fnTaVazio(sNomes[iCont])) {
                // Empty data is accepted without a length check.
                if (!fnTaVazio(sData[iCont])) {
                    // The range counts characters, so min 1 and max 3 accept "abc" and reject
                    // "abcd". '.' does not match line terminators, so data containing a newline
                    // fails.
                    sMascara = ".{" + iaTamMin[iCont] + "," + iaTamMax[iCont] + "}";
    
                    if (!sData[iCont].matches(sMascara)) {
                        throw new TelleviaException(-99, "Parametro fora da especificacao: " + sNomes[iCont]);
                    }
                }
                // The result is 1 if at least one name is non-empty. If every name is empty, the
                // method returns -99 without throwing.
                iRetorno = 1;
            }
        }

        return iRetorno;
    } // Fim fnValidarParametro
}
