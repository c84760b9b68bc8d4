/*
 * Holds one sold item's product data as strings, which Simple XML writes in the order given by
 * @Order. The constructor first validates and stores the item fields. setDescAcresc then turns the
 * discount or surcharge input into vDesc or vOutro, and it needs qCom and vUnCom to be set
 * already. setRateio later adds a shared discount or surcharge portion in vRatDesc or vRatAcr and
 * recomputes vItem. limpaAuxiliares clears those three fields so that a new portion can be
 * applied. Percentage amounts pass through arredondarTruncar, which rounds when indRegra is "A"
 * and truncates otherwise.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.text.NumberFormat;
import java.util.Locale;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Every field is optional, so a field left null, such as vDesc on an item with a surcharge, is
 * left out of the written element.
 */
@Root
@Order(elements = {"cProd","cEAN","xProd","NCM","CEST","CFOP","uCom","qCom","vUnCom","indRegra",
        "vDesc","vOutro","vItem","vRatDesc","vRatAcr"})
public class Prod {

    @Element(required = false)
    private String cProd;
    @Element(required = false)
    private String cEAN;
    @Element(required = false)
    private String xProd;
    @Element(required = false)
    private String NCM;
    @Element(required = false)
    private String CEST;
    @Element(required = false)
    private String CFOP;
    @Element(required = false)
    private String uCom;
    @Element(required = false)
    private String qCom;
    @Element(required = false)
    private String vUnCom;
    @Element(required = false)
    private String indRegra;
    @Element(required = false)
    private String vDesc;
    @Element(required = false)
    private String vOutro;
    @Element(required = false)
    private String vItem;
    // vRatDesc and vRatAcr are filled only by setRateio and cleared by limpaAuxiliares;
    // getValorTotalComRateio reads them.
    @Element(required = false)
    private String vRatDesc;
    @Element(required = false)
    private String vRatAcr;


    // "a" arredonda; qualquer outro valor trunca
    private double arredondarTruncar(double valor, int casas, String trucar) {
        if(trucar.equalsIgnoreCase("a")){
            // NumberFormat rounds to exactly casas decimals. Locale.ROOT uses '.' for decimals and
            // ',' for grouping, so 1234.5 with two places formats as "1,234.50".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ROOT);
            numberFormat.setMinimumFractionDigits(casas);
            numberFormat.setMaximumFractionDigits(casas);
            String temp = "";
            String valTemp = numberFormat.format(valor);
            int ponto = 0;

            //converte "," em "."
            if(valTemp.contains(",")){
                valTemp = valTemp.replace(",",".");
            }

            // After the comma replacement, more than one dot means grouping was present:
            // "1.234.50" has two.
            for(int i = 0; i < valTemp.length() - 1; i++){
                if(valTemp.charAt(i) == '.'){
                    ponto++;
                }
            }

            // Walks from the end and keeps only the first dot it meets, which is the decimal
            // point, building the text reversed. The next loop reverses it back, so "1.234.50"
            // becomes "05.4321" and then "1234.50".
            if(ponto > 1){
                int pontoControle = 1;
                for(int i = valTemp.length() - 1; i >= 0; i--){
                    if(valTemp.charAt(i) == '.'){
                        if(pontoControle == 1){
                            temp = temp.concat(valTemp.charAt(i) + "");
                            pontoControle--;
                        }
                    }else{
                        temp = temp.concat(valTemp.charAt(i) + "");
                    }
                }
                String valFinal = "";
                for(int i = temp.length() - 1; i >= 0; i--){
                    valFinal = valFinal.concat(temp.charAt(i) + "");
                }
                temp = valFinal;
            }else{
                temp = valTemp;
            }
            return Double.valueOf(temp.trim());
        }else{
            // fator ends as 10 to the power casas when casas is one or more, for example 100 for
            // two places.
            int fator = 10;
            for(int i = 1; i < casas; i++){
                fator*=10;
            }
            // Formatting to nine places first absorbs float error (0.29 * 100 = 28.999999999999996
            // becomes 29.000000000) before the int cast drops the fraction: 12.3456 with two places gives
            // 1234.56, then 1234, then 12.34.
            double temp = (int)Double.parseDouble(String.format("%.9f",(valor * fator)).replace(",","."))/(double) fator;
            return temp;
        }
    }

    // Validation must run first because setDescAcresc reads qCom and vUnCom. A failed check throws
    // TelleviaCheckedException, with code -99 for a bad format and -35 when a fixed amount is not
    // below the item total.
    public Prod(String quantidade, String valorUnitario, String descontoAcrescimo, String valorDescontoAcrescimo, String codigoItem, String unidadeMedida, String descricaoItem, String NCM,String CFOP, String indRegra, String aliquotaICMS) throws TelleviaCheckedException {
        validaParametros(quantidade, valorUnitario, descontoAcrescimo, valorDescontoAcrescimo, codigoItem, unidadeMedida, descricaoItem, NCM, CFOP, indRegra,aliquotaICMS);
        setDescAcresc(descontoAcrescimo, valorDescontoAcrescimo,indRegra);
    }

    // Adds the surcharge portion to the total before portions, or subtracts the discount portion;
    // if both are set, vRatAcr is used. Example: 21.00 with vRatDesc "1.05" gives 19.95.
    private double getValorTotalComRateio(){
        double valorTotalSemRateio = getValorTotalSemRateio();
        if(vRatAcr != null){
            return Double.parseDouble(vRatAcr) + valorTotalSemRateio;
        }else if(vRatDesc != null){
            return valorTotalSemRateio - Double.parseDouble(vRatDesc);
        }else{
            return valorTotalSemRateio;
        }

    }

    private void setvItem() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale.
        this.vItem = String.format(Locale.US,"%.2f",getValorTotalComRateio());
    }

    private void validaParametros(String quantidade, String valorUnitario, String descontoAcrescimo, String valorDescontoAcrescimo,
                                  String codigoItem, String unidadeMedida, String descricaoItem, String NCM,String CFOP, String indRegra, String aliquotaICMS)
            throws TelleviaCheckedException {

        // The quantity needs exactly four decimals: "2.0000" passes, while "2" and "2.00" throw.
        if (!quantidade.matches("\\d{1,11}\\.\\d{4}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (Qtd).");
        }
        this.qCom = quantidade;

        if (!valorUnitario.matches("\\d{1,13}\\.\\d{2,3}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (PrecoUnit).");
        }
        this.vUnCom = valorUnitario;

        // Only the shape D or A followed by % or $ is checked here. The type is not stored, and
        // setDescAcresc applies it.
        if (!descontoAcrescimo.matches("[AD][%$]")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (TipoDescAcresc).");
        }

       if (!valorDescontoAcrescimo.matches("\\d{1,13}\\.\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (ValorDescAcresc).");
        }

        // A fixed amount must stay below unit price times quantity. With 10.50 × 2.0000 = 21.0,
        // "20.99" passes and "21.00" throws code -35.
        if (descontoAcrescimo.matches("[AD]\\$")) {
            double valor = Double.parseDouble(valorDescontoAcrescimo);
            double total = Double.parseDouble(valorUnitario) * Double.parseDouble(quantidade);
            if (valor >= total) {
                throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto ou Acrescimo n\u00e3o pode ser maior ou igual ao valor do item.");
            }
        }else {
            // aceita os parametros %
           if (!valorDescontoAcrescimo.matches("\\d{1,2}\\.\\d{2}")){
               // A percentage needs one or two integer digits and two decimals, so the highest
               // accepted value is 99.99.
               throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (DescAcresc).");
           }
        }

        // Text fields are checked by length only: the code from 1 to 60 characters, the unit from
        // 1 to 6 and the description from 1 to 120.
        if ((codigoItem.length() < 1) || (codigoItem.length() > 60)) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (CodItem).");
        }
        this.cProd = codigoItem;

        if ((unidadeMedida.length() < 1) || (unidadeMedida.length() > 6)) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (UnMedida).");
        }
        this.uCom = unidadeMedida;

        if ((descricaoItem.length() < 1) || (descricaoItem.length() > 120)) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (DescricaoItem).");
        }
        this.xProd = descricaoItem;

        // An empty NCM is accepted and leaves the field null, so the element is omitted; otherwise
        // it must be 2 or 8 characters long.
        if (!NCM.isEmpty() ) {
            if(NCM.length() != 2 && NCM.length() != 8 ) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (NCM).");
            }
            this.NCM = NCM;
        }

        if (CFOP.length() != 4)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (CFOP).");
        this.CFOP = CFOP;

        // indRegra must be A or T, and it later selects rounding or truncation in
        // arredondarTruncar.
        if (!indRegra.matches("[AT]"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Par\u00e2metros inv\u00e1lidos (indRegra).");
        this.indRegra = indRegra;
    }


    // Returns "Desconto" only when vDesc is set; when neither field is set it still returns the
    // surcharge label.
    public String getTipoDescAcr(){
        return this.vDesc != null ? "Desconto" : "Acr\u00e9scimo";
    }

    // Multiplies unit price by quantity, then subtracts vDesc or adds vOutro; setDescAcresc keeps
    // at most one of them set. Example: 10.50 × 2.0000 = 21.0, which vDesc "2.10" reduces to 18.9.
    public double getValorTotalSemRateio(){
        double quantidade = Double.parseDouble(this.qCom);
        double valor = Double.parseDouble(this.vUnCom) * quantidade;

        if(this.vDesc != null || this.vOutro != null) {

            if (this.vDesc != null) {
                return valor - Double.parseDouble(this.vDesc);
            } else {
                return valor + Double.parseDouble(this.vOutro);
            }
        }else{
            return valor;
        }
    }

    public String getqCom(){
        return this.qCom;
    }

    public String getvDesc(){
        return this.vDesc;
    }

    public String getvItem(){
        return this.vItem;
    }


    public String getvOutro(){
        return this.vOutro;
    }

    public String getvUnCom(){
        return this.vUnCom;
    }

    // Without this reset, a discount portion from one setRateio call and a surcharge portion from
    // another could both remain set.
    public void limpaAuxiliares(){
        this.vItem = null;
        this.vRatAcr = null;
        this.vRatDesc = null;
    }

    // Fixed amounts are stored as given. Percentages are applied to unit price times quantity and
    // formatted with two decimals. Any type other than D$, D% or A$ is handled as a percentage
    // surcharge, and a null type or value clears both fields. Example: D% "10.00" on 21.0 gives
    // 2.1, stored as "2.10".
    public void setDescAcresc(String tipoValor, String valor, String indRegra){
        if(tipoValor != null && valor != null) {
            double quantidade = Double.parseDouble(this.qCom);
            double valorTotal = Double.parseDouble(this.vUnCom) * quantidade;

            if (tipoValor.equals("D$")) {
                this.vDesc = valor;
                this.vOutro = null;
            } else if (tipoValor.equals("D%")) {
                double valorPorcentagem = Double.parseDouble(valor) / 100;
                valor = String.format(Locale.US, "%.2f", arredondarTruncar(valorTotal * valorPorcentagem, 2, indRegra));
                this.vDesc = valor;
                this.vOutro = null;
            } else {
                if (tipoValor.equals("A$")) {
                    this.vOutro = valor;
                } else {
                    double valorPorcentagem = Double.parseDouble(valor) / 100;
                    valor = String.format(Locale.US, "%.2f", arredondarTruncar(valorTotal * valorPorcentagem, 2, indRegra));
                    this.vOutro = valor;
                }
                this.vDesc = null;
            }
        }else{
            this.vDesc = null;
            this.vOutro = null;
        }
    }

    // porcentagem is a fraction of the item's total before portions, for example 0.05 on 21.0
    // gives 1.05. Type "D" fills vRatDesc and any other type fills vRatAcr, then vItem is
    // recomputed.
    public void setRateio(double porcentagem, String tipo, String indRegra){

        if(tipo.equals("D")){
            this.vRatDesc = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * porcentagem,2, indRegra));
        }else{
            this.vRatAcr = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * porcentagem,2, indRegra));
        }

        setvItem();

    }
}
