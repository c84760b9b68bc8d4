package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NFCe extends Utils {

    //Armazena os dados de geracao da NFCe
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private Context context;

    //-------------------------TOTALIZAR---------------------------------//

    public int fnTotalizarNFCePersistencia(String[] pszNumParcelas) {
        // Totals the NFC-e from the items in PersistenciaAuxiliar block "02". pszNumParcelas[0] is
        // the discount/surcharge type and pszNumParcelas[1] its value, so at least two entries are
        // read. It spreads a positive value over the items, recalculates their taxes, writes the
        // totals and sets EstadoCFe to 3. It returns the result of fnGerarPersistencia, or of the
        // SAT routine when SAT is enabled.
        int retorno;

        // The note must be in the state checked here; on failure the check runs again to obtain
        // the error code to throw.
        if (fnVerificarEstadoNota(3) != 1)
            throw new TelleviaException(fnVerificarEstadoNota(3), "NFCe fora do estado necessario para totalizar");

        if (getTotalItens() < 1)
            throw new TelleviaException(-133, "Nao ha itens a serem totalizados");

        // This is the caller's array, not a copy. The separator normalization below changes the
        // caller's strings, and the SAT path receives them already normalized.
        String[] param = pszNumParcelas;

        // An empty entry in any position is rejected, not only in the two positions used.
        for (String i : param)
            if (fnTaVazio(i))
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

        for (int i = 0; i < param.length; i++) {
            param[i] = fnTratarSeparadorDecimais(param[i]);
        }

        // Double.valueOf throws NumberFormatException for a non-numeric value, so this parse also
        // acts as a format check. It runs after the separator is normalized.
        if (Double.valueOf(param[1]) < 0)
            throw new TelleviaException(-99, "Parametro com valor negativo");

        String[] nomeParam = {
                "pszTipoDescAcresc",
                "pszValorDescAcresc"
        };

        int[] tamanhoParam = {
                2,
                15
        };

        int[] tipoParam = {
                2,
                1
        };

        // On failure the validation runs a second time only to obtain the code for the exception.
        if (fnValidarParametro(nomeParam, param, tipoParam, tamanhoParam) != 1) {
            throw new TelleviaException(fnValidarParametro(nomeParam, param, tipoParam, tamanhoParam), "Erro ao validar parametros da totalizacao");
        }

        // SAT totalization takes over only after the shared checks, and before any item in the
        // persistence is changed.
        if(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))
            return fnTotalizarSATPersistencia(pszNumParcelas);

        int numItens = getContadorItens();
        int item;
        double ValorTotal = 0, Desconto = 0, Acrescimo = 0;

        // Net value of the note: the sum of vProd + vOutro - vDesc per item, where a missing field
        // counts as 0. Example: 100 + 0 - 10 and 50 + 5 - 0 give 145.
        for (item = 1; item <= numItens; item++) {
            String tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
            double ValorProd = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
            Desconto = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            tempVal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
            Acrescimo = (fnTaVazio(tempVal) ? 0 : Double.valueOf(tempVal));

            ValorTotal += ValorProd + Acrescimo - Desconto;
        }

        double ValorPassado = Double.valueOf(param[1]);
        // Sign of the value. Only a positive value distributes anything; zero skips straight to
        // the cleanup and totals.
        int TDA = ValorPassado > 0 ? 1 : ValorPassado == 0 ? 0 : -1;

        if (TDA > 0) {
            // Without "%" the value is an amount and is turned into a percentage of the net total.
            // Example: 10.00 on a total of 200.00 becomes 5%.
            if (!param[0].trim().contains("%"))
                ValorPassado = ValorPassado * 100.0 / ValorTotal;
            // Percentages above 100 are rejected before any item is touched.
            if (ValorPassado > 100.0) {
                throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
            }

            // ValorRestante is the amount still to be spread. Example: 5% of 200.00 gives 10.00.
            double Porcentagem = ValorPassado / 100.0, ValorRestante = ValorTotal * Porcentagem;

            ValorRestante = arredondarTruncar(ValorRestante, 2, context);

            double maiorParcela = 0.0;
            // 0 means no item has received a share yet; item numbers start at 1.
            int indiceMaiorParcela = 0;

            // Each item gets its net value times the percentage, rounded to 2 places. The shares
            // are capped at what remains, so their sum never exceeds ValorRestante.
            for (item = 1; item <= numItens; item++) {
                String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                double ValorProd = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                Desconto = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                Acrescimo = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

                double ValorParcela = ValorProd + Acrescimo - Desconto;
                ValorParcela = ValorParcela * Porcentagem;

                ValorParcela = arredondarTruncar(ValorParcela, 2, context);
                // Once less than a cent remains, later items get nothing.
                if (ValorRestante < 0.01)
                    break;
                if (ValorParcela > ValorRestante)
                    ValorParcela = arredondarTruncar(ValorRestante, 2, context);

                // "A" is tested before "D", so a type containing both acts as a surcharge. With
                // neither letter, no item changes and the compensation below writes nothing.
                if (param[0].trim().contains("A")) {
                    ValorRestante -= ValorParcela;
                    temp = fnFormatarValor("%.2f", Acrescimo + ValorParcela);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item + "", "vOutro", temp);
                } else if (param[0].trim().contains("D")) {
                    ValorRestante -= ValorParcela;
                    Desconto += ValorParcela;
                    temp = fnFormatarValor("%.2f", Desconto);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item + "", "vDesc", temp);
                }

                // Strict comparison: among equal shares, the first item keeps the role of
                // absorbing the rounding leftover.
                if (ValorParcela > maiorParcela) {
                    maiorParcela = ValorParcela;
                    indiceMaiorParcela = item;
                }
            }

            // The rounding leftover goes to a single item. Example: three items of 10.00 with 1.00
            // to spread get 0.33 each, and the remaining 0.01 lands on item 1.
            if (ValorRestante > 0.0) {

                int itemCompensador = indiceMaiorParcela;
                // Only used when no item received a positive share.
                if (itemCompensador < 1) {
                    // fallback: primeiro item com vProd > restante
                    for (int x = 1; x <= numItens; x++) {
                        String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", x + "", "vProd");
                        double vProd = fnTaVazio(temp) ? 0.0 : Double.valueOf(temp);
                        if (vProd > ValorRestante) { itemCompensador = x; break; }
                    }
                }

                String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vProd");
                double ValorProdCompensador = fnTaVazio(temp) ? 0 : Double.valueOf(temp);

                // sem vDesc no item, mantem o ultimo desconto lido
                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vDesc");
                double DescontoCompensador = fnTaVazio(temp) ? Desconto : Double.valueOf(temp);

                temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", itemCompensador + "", "vOutro");
                double AcrescimoCompensador = fnTaVazio(temp) ? 0 : Double.valueOf(temp);

                // For a discount, the leftover is added to the compensating item's vDesc, so the
                // item discounts add up to the rounded ValorRestante.
                if (param[0].trim().contains("D")) {
                    DescontoCompensador += ValorRestante;
                    temp = fnFormatarValor("%.2f", DescontoCompensador);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", itemCompensador + "", "vDesc", temp);
                } else if (param[0].trim().contains("A")) {
                    temp = fnFormatarValor("%.2f", DescontoCompensador);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", itemCompensador + "", "vDesc", temp);
                }
            }

        }

        // vDesc and vOutro fields equal to zero are removed, whether or not a value was
        // distributed.
        for (item = 1; item <= numItens; item++) {
            String temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
            Desconto = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

            temp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
            Acrescimo = (fnTaVazio(temp) ? 0 : Double.valueOf(temp));

            if (Desconto == 0)
                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", item + "", "vDesc");

            if (Acrescimo == 0)
                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", item + "", "vOutro");
        }

        //Recalcula os impostos de cada item com o valor liquido (vProd + vOutro - vDesc)
        if (TDA > 0) {
            // Taxes are recalculated on the net item value only when a discount or surcharge was
            // applied. A failure throws before fnAtualizarPersistencia is called below.
            for (item = 1; item <= numItens; item++) {
                String sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                double vProd = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                double vDesc = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                sStrV = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                double vOutro = fnTaVazio(sStrV) ? 0 : Double.valueOf(sStrV);

                vProd = vProd + vOutro - vDesc;

                int retorno2 = fnAtualizarImpostos(item + "", vProd);

                if (retorno2 != 1) {
                    throw new TelleviaException(-133,
                            "Erro ao atualizar impostos do item " + (item));
                }
            }
        }

        //Remove os campos leiImposto dos itens
        for (int nIdx = 1; nIdx <= numItens; nIdx++) {
            // The leiImposto fields are removed from every item before the update is saved.
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoFederal");
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoEstadual");
            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", nIdx + "", "leiImpostoMunicipal");
        }

        //Fazer o UPDATE de todas as atualizações realizadas na persistência
        objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        double vProdTotal = 0, vDescTotal = 0, vDesonTotal = 0, vSTTotal = 0,
                vFreteTotal = 0, vICMSTotal = 0;
        double vProdItem, vOutro, vBCIss = 0, vPISIss = 0, vCOFINSIss = 0;
        String dCompet = "";

        double vNFTotal, vTotTribTotal = 0, vPISTotal = 0, vCOFINSTotal = 0, vBCTotal = 0, vBCSTTotal = 0, vISSTotal = 0, vServTotal = 0, vSegTotal = 0, vIITotal = 0,
                vIPITotal = 0, qBCMonoRetTotal = 0,
                vDeducaoTotal = 0, vOutroTotal = 0, vDescIncondTotal = 0, vDescCondTotal = 0, vISSRetTotal = 0, vFCPTotal = 0, vFCPSTTotal = 0, vFCPSTRetTotal = 0,
                vIPIDevolTotal = 0, vDescIssqn = 0, vOutroIssqn = 0, vICMSMonoTotal = 0, vICMSMonoRetenTotal = 0, vICMSMonoRetTotal = 0;
        String CampoEnvio = Utils.D_CERQUILHA;
        String vFCPInfoEstendida;

        // Integer.parseInt throws if VersaoNT is not numeric. Versions 400 and above enable the
        // FCP, IPIDevol and monophase totals.
        String nVP = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // An item line containing "ICMS" is counted as goods even if it also contains "ISSQN".
        // Only lines without "ICMS" are tested for "ISSQN".
        for (item = 1; item <= numItens; item++) {
            String cBenef = "";
            String sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", item + "");

            if (sStrImpostoIcms.contains("ICMS")) {

                sStrImpostoIcms = fnRetornarValorTagXML(sStrImpostoIcms, "ICMS");

                // Items whose ICMS group is in this list add nothing to vBC. The others add their
                // own vBC, or their net value when vBC is empty.
                if (!sStrImpostoIcms.contains("ICMS30") &&
                        !sStrImpostoIcms.contains("ICMS40") &&
                        !sStrImpostoIcms.contains("ICMS60") &&
                        !sStrImpostoIcms.contains("ICMSSN102") &&
                        !sStrImpostoIcms.contains("ICMS02") &&
                        !sStrImpostoIcms.contains("ICMS15") &&
                        !sStrImpostoIcms.contains("ICMS53") &&
                        !sStrImpostoIcms.contains("ICMS61") &&
                        !sStrImpostoIcms.contains("ICMSSN500")) {

                    cBenef = sStrImpostoIcms;

                    sStrImpostoIcms = fnRetornarValorTagXML(cBenef, "vBC");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vBCTotal += Double.valueOf(sStrImpostoIcms);
                    else {
                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                        vProdItem = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                        Desconto = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                        vOutro = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                        vBCTotal += vProdItem + vOutro - Desconto;
                    }
                }

                //Impostos ICMS especiais
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMono");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMonoReten");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoRetenTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "qBCMonoRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    qBCMonoRetTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSMonoRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSMonoRetTotal += Double.valueOf(sStrImpostoIcms);

                //Recalcular totais
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vICMSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSDeson");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDesonTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vBCST");
                if (!fnTaVazio(sStrImpostoIcms))
                    vBCSTTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vICMSST");
                if (!fnTaVazio(sStrImpostoIcms))
                    vSTTotal += Double.valueOf(sStrImpostoIcms);

                // vProd is summed only for ICMS items; ISSQN items go to vServTotal instead.
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                if (!fnTaVazio(sStrImpostoIcms))
                    vProdTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFrete");
                if (!fnTaVazio(sStrImpostoIcms))
                    vFreteTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vPIS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vPISTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vCOFINS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vCOFINSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                if (!fnTaVazio(sStrImpostoIcms))
                    vOutroTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vTotTrib");
                if (!fnTaVazio(sStrImpostoIcms))
                    vTotTribTotal += Double.valueOf(sStrImpostoIcms);

                //Verifica Versao para outros impostos
                if (Integer.parseInt(nVP) >= 400) {
                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCP");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCPST");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPSTTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vFCPSTRet");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vFCPSTRetTotal += Double.valueOf(sStrImpostoIcms);

                    sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vIPIDevol");
                    if (!fnTaVazio(sStrImpostoIcms))
                        vIPIDevolTotal += Double.valueOf(sStrImpostoIcms);
                }
            } else if (sStrImpostoIcms.contains("ISSQN")) {

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                if (!fnTaVazio(sStrImpostoIcms))
                    vServTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vProd");
                vProdItem = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDesc");
                Desconto = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                vOutro = fnTaVazio(sStrImpostoIcms) ? 0 : Double.valueOf(sStrImpostoIcms);

                // getvBCISSQN takes a zero-based index, while the persistence keys start at 1.
                sStrImpostoIcms = getvBCISSQN(item - 1);
                if (!fnTaVazio(sStrImpostoIcms))
                    vBCIss += Double.valueOf(sStrImpostoIcms);
                else
                    vBCIss += vProdItem + vOutro - Desconto;

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vISSQN");
                if (!fnTaVazio(sStrImpostoIcms))
                    vISSTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vPIS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vPISIss += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vCOFINS");
                if (!fnTaVazio(sStrImpostoIcms))
                    vCOFINSIss += Double.valueOf(sStrImpostoIcms);

                // Each ISSQN item sets dCompet to the current date. Without ISSQN items, dCompet
                // stays an empty string.
                SimpleDateFormat formatadata = new SimpleDateFormat("yyyy-MM-dd");
                dCompet = formatadata.format(new Date(System.currentTimeMillis()));

                //Outras TAGS ISSQN
                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDeducao");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDeducaoTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vOutro");
                if (!fnTaVazio(sStrImpostoIcms))
                    Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDescIncond");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescIncondTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vDescCond");
                if (!fnTaVazio(sStrImpostoIcms))
                    vDescCondTotal += Double.valueOf(sStrImpostoIcms);

                sStrImpostoIcms = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item + "", "vISSRet");
                if (!fnTaVazio(sStrImpostoIcms))
                    vISSRetTotal += Double.valueOf(sStrImpostoIcms);

                // Discounts and surcharges on ISSQN items are kept apart. They are added to the
                // ICMSTot vDesc and vOutro fields and enter vNF separately.
                vDescIssqn += Desconto;
                vOutroIssqn += vOutro;
            }
        }

        // Example: vProd 100, vDesc 10, vServ 50 and vDescIssqn 5 give a vNF of 135.
        vNFTotal = vProdTotal - vDescTotal - vDesonTotal
                + vSTTotal + vFCPSTTotal + vFreteTotal
                + vSegTotal + vOutroTotal
                + vIITotal + vIPITotal
                + vServTotal
                - vDescIssqn + vOutroIssqn
                + vICMSMonoRetenTotal;

        // Slots 28 to 35 are filled only when VersaoNT is 400 or above; otherwise they stay null.
        String[] info = new String[36];

        info[0] = "ICMSTotvBC" + CampoEnvio + fnFormatarValor("%.2f", vBCTotal);
        info[1] = "ICMSTotvICMS" + CampoEnvio + fnFormatarValor("%.2f", vICMSTotal);
        info[2] = "ICMSTotvICMSDeson" + CampoEnvio + fnFormatarValor("%.2f", vDesonTotal);
        info[3] = "ICMSTotvBCST" + CampoEnvio + fnFormatarValor("%.2f", vBCSTTotal);
        info[4] = "ICMSTotvST" + CampoEnvio + fnFormatarValor("%.2f", vSTTotal);
        info[5] = "ICMSTotvProd" + CampoEnvio + fnFormatarValor("%.2f", vProdTotal);
        info[6] = "ICMSTotvFrete" + CampoEnvio + fnFormatarValor("%.2f", vFreteTotal);
        info[7] = "ICMSTotvSeg" + CampoEnvio + fnFormatarValor("%.2f", vSegTotal);
        info[8] = "ICMSTotvDesc" + CampoEnvio + fnFormatarValor("%.2f", vDescTotal + vDescIssqn);
        info[9] = "ICMSTotvII" + CampoEnvio + fnFormatarValor("%.2f", vIITotal);
        info[10] = "ICMSTotvIPI" + CampoEnvio + fnFormatarValor("%.2f", vIPITotal);
        info[11] = "ICMSTotvPIS" + CampoEnvio + fnFormatarValor("%.2f", vPISTotal);
        info[12] = "ICMSTotvCOFINS" + CampoEnvio + fnFormatarValor("%.2f", vCOFINSTotal);
        info[13] = "ICMSTotvOutro" + CampoEnvio + fnFormatarValor("%.2f", vOutroTotal + vOutroIssqn);
        info[14] = "ICMSTotvNF" + CampoEnvio + fnFormatarValor("%.2f", vNFTotal);
        info[15] = "ICMSTotvTotTrib" + CampoEnvio + fnFormatarValor("%.2f", vTotTribTotal);

        info[16] = "ISSQNTotvServ" + CampoEnvio + fnFormatarValor("%.2f", vServTotal);
        info[17] = "ISSQNTotvBC" + CampoEnvio + fnFormatarValor("%.2f", vBCIss);
        info[18] = "ISSQNTotvISS" + CampoEnvio + fnFormatarValor("%.2f", vISSTotal);
        info[19] = "ISSQNTotvPIS" + CampoEnvio + fnFormatarValor("%.2f", vPISIss);
        info[20] = "ISSQNTotvCOFINS" + CampoEnvio + fnFormatarValor("%.2f", vCOFINSIss);
        info[21] = "ISSQNTotdCompet" + CampoEnvio + dCompet;

        //Outras TAGS OPCIONAIS ISSQN
        info[22] = "ISSQNTotvDeducao" + CampoEnvio + fnFormatarValor("%.2f", vDeducaoTotal);
        // ISSQN surcharges appear in ICMSTotvOutro, and this field is always written as zero.
        info[23] = "ISSQNTotvOutro" + CampoEnvio + fnFormatarValor("%.2f", 0.00);
        info[24] = "ISSQNTotvDescIncond" + CampoEnvio + fnFormatarValor("%.2f", vDescIncondTotal);
        info[25] = "ISSQNTotvDescCond" + CampoEnvio + fnFormatarValor("%.2f", vDescCondTotal);
        info[26] = "ISSQNTotvISSRet" + CampoEnvio + fnFormatarValor("%.2f", vISSRetTotal);
        info[27] = "ISSQNTotcRegTrib" + CampoEnvio + fnFormatarValor("%.2f", 0.00);

        //VERIFICAR VP para novas tags
        if (Integer.parseInt(nVP) >= 400) {
            info[28] = "ICMSTotvFCP" + CampoEnvio + fnFormatarValor("%.2f", vFCPTotal);
            info[29] = "ICMSTotvFCPST" + CampoEnvio + fnFormatarValor("%.2f", vFCPSTTotal);
            info[30] = "ICMSTotvFCPSTRet" + CampoEnvio + fnFormatarValor("%.2f", vFCPSTRetTotal);
            info[31] = "ICMSTotvIPIDevol" + CampoEnvio + fnFormatarValor("%.2f", vIPIDevolTotal);
            info[32] = "ICMSTotvICMSMono" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoTotal);
            info[33] = "ICMSTotvICMSMonoReten" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoRetenTotal);
            info[34] = "ICMSTotvICMSMonoRet" + CampoEnvio + fnFormatarValor("%.2f", vICMSMonoRetTotal);
            info[35] = "ICMSTotqBCMonoRet" + CampoEnvio + fnFormatarValor("%.2f", qBCMonoRetTotal);
        }

        // The totals are written only after the item changes above have been saved.
        retorno = objPersistenciaAuxiliar.fnGerarPersistencia(info, 3, context);

        // Extended info slot 8 holds vBC;vICMS;vPIS;vCOFINS in this order, separated by ";".
        vFCPInfoEstendida = fnFormatarValor("%.2f", vBCTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vICMSTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vPISTotal) + ";";
        vFCPInfoEstendida += fnFormatarValor("%.2f", vCOFINSTotal);

        setInfoEstendida(8, vFCPInfoEstendida);

        vFCPInfoEstendida = fnFormatarValor("%.2f", vNFTotal);

        // Slot 1 holds vNF.
        setInfoEstendida(1, vFCPInfoEstendida);

        vFCPInfoEstendida = fnFormatarValor("%.2f", vTotTribTotal);

        // Slot 9 holds vTotTrib.
        setInfoEstendida(9, vFCPInfoEstendida);

        // Runs only after the loop that read getvBCISSQN.
        fnLimparvBC();

        // Reached only when every step above succeeded. Any exception leaves EstadoCFe unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);

        return retorno;
    }
}
