/*
 * Turns a sale's NFS-e data into a printable extract for one of several receipt printers.
 * inicializaProcesso must run first: it picks the Formatacao subclass for the named printer and
 * then reads the sale XML through the inherited lerXMlVendaTellevia. xmlVenda then reads the
 * prestador, servicos, NFSe and tomador maps inherited from Op_XmlRetorno and appends each section
 * to the caller's StringBuffer through the chosen formatter. Every xmlVenda step depends on format
 * being set.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlRetorno;
import br.com.tellevia.framework.mobile.StringBuilderFactory;
import br.com.tellevia.framework.mobile.TextConcat;

public class Layout extends Op_XmlRetorno {

    /**
     * Stays null until inicializaProcesso assigns it, so calling xmlVenda first fails with a
     * NullPointerException at reiniciarParam.
     */
    public Formatacao format = null;
    /**
     * Holds a code from 0 to 6 that records which printer name inicializaProcesso matched.
     */
    int impressora;

    public void xmlVenda(StringBuffer buffer, Context context)
    {
        // The formatter is reset on the buffer before anything is written, so a reused buffer
        // starts from the formatter's initial state.
        format.reiniciarParam(buffer);

        // The header is issuer name, CNPJ and IM, then street, number, district and UF on one
        // line. A missing map key is appended as the text "null".
        String cabecalho = TextConcat.concat(new StringBuilder()
                .append(retPrestador.get("xNome")).append("\nCNPJ-")
                .append(retPrestador.get("CNPJ_prest")).append(", IM-")
                .append(retPrestador.get("IM")).append("\n")
                .append(retPrestador.get("xLgr")).append(",")
                .append(retPrestador.get("nro")).append(",")
                .append(retPrestador.get("xBairro")).append(","), retPrestador.get("UF"), "\n");
        format.escreverPadrao(cabecalho, buffer);

        format.linhaDivisoria(buffer);

          // The title is printed with bold turned on, and the following call with false comes
          // after the bold text.
          format.negrito(buffer, TextConcat.concat(new StringBuilder(), Utils.D_ASTERISCO, "Extrato da NFS-e", Utils.D_ASTERISCO), true);
            format.negrito(buffer, "", false);


        //Fim do cabeçalho

        format.linhaDivisoria(buffer);





        //  descrição   /*/*/Valor

        String tituloServicos = "Discriminacao do Servico" + Utils.D_ASTERISCO + "Valor";
        format.escreverPadrao(tituloServicos, buffer);
        format.linhaDivisoria(buffer);



        String servico="",SplitServico, preco ="";
        String[] Itens;
        int index;

      

        servico = retServicos.get("Discriminacao");
        // Discriminacao holds every service in one string, with items separated by the marker
        // "!CHR13!". Each piece is one printed line.
        Itens  = servico.split("!CHR13!");
       
        //Cada servico termina com "-valor"; os hifens sao retirados da descricao e do valor
        for(int i = 0; i < Itens.length; i++) {


                    // The price starts at the last hyphen. For "Consultoria-tecnica-150.00", preco
                    // becomes "150.00" and the description becomes "Consultoriatecnica". An item
                    // without any hyphen gives index -1, so substring throws, and a non-numeric
                    // price makes Double.valueOf throw.
                    index = Itens[i].lastIndexOf("-");
                    preco = Itens[i].substring(index).replace("-", "");
                    double d = Double.valueOf(preco);
                    preco = formatarValor(d);
                    SplitServico = Itens[i].substring(0, index).replace("-", "");

                                      format.escreverPadrao(SplitServico
                                                              + Utils.D_ASTERISCO + preco + "\n", buffer);
        }

        format.linhaDivisoria(buffer);


        // The label is plural only when Discriminacao split into more than one item.
        StringBuilder rotuloServicos = StringBuilderFactory.create(Itens.length > 1 ? "Valor Servicos" : "Valor Servico").append(Utils.D_ASTERISCO);
        String linha = TextConcat.concat(rotuloServicos, retServicos.get("ValServicos"), "\n");
        format.escreverPadrao(linha, buffer);

        // The printed discount is the sum of the conditional and unconditional discounts. For
        // example, 1.50 and 2.00 print as the formatted value of 3.50. A missing key makes
        // Double.valueOf fail.
        double ValDescCond  = Double.valueOf(retServicos.get("ValDescCond"));
        double ValDescIncond= Double.valueOf(retServicos.get("ValDescIncond"));
        double ValTotDesc= ValDescCond + ValDescIncond ;

        StringBuilder linhaDesconto = StringBuilderFactory.create("Desconto", Utils.D_ASTERISCO);

        //Corrijo a virgula para ponto.
        linhaDesconto.append(formatarValor(ValTotDesc).replace(",", "."));

        linhaDesconto.append("\n");
        format.escreverPadrao(linhaDesconto.toString(), buffer);

        StringBuilder rotuloLiquido = new StringBuilder("Valor liquido").append(Utils.D_ASTERISCO);
        linha = TextConcat.concat(rotuloLiquido, retServicos.get("ValLiquido"), "\n");
        format.escreverPadrao(linha, buffer);

        // Each optional tax line is printed only when its text is neither "0.00" nor empty. A
        // value such as "0" still prints, and a missing key makes equals throw.
        if(!retServicos.get("ValISS").equals("0.00") && !retServicos.get("ValISS").equals("")){

            StringBuilder rotuloIss = StringBuilderFactory.create("Valor ISS", Utils.D_ASTERISCO);
            linha = TextConcat.concat(rotuloIss, retServicos.get("ValISS"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        if(!retServicos.get("ValDeducoes").equals("0.00") && !retServicos.get("ValDeducoes").equals("")){

            StringBuilder rotuloDeducoes = StringBuilderFactory.create("Valor deducoes", Utils.D_ASTERISCO);

            linha = TextConcat.concat(rotuloDeducoes, retServicos.get("ValDeducoes"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        if(!retServicos.get("ValorIssRetido").equals("0.00") && !retServicos.get("ValorIssRetido").equals("")){

            StringBuilder rotuloIssRetido = StringBuilderFactory.create("Valor Iss Retido", Utils.D_ASTERISCO);
            linha = TextConcat.concat(rotuloIssRetido, retServicos.get("ValorIssRetido"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        if(!retServicos.get("ValorPis").equals("0.00") && !retServicos.get("ValorPis").equals("")){

            StringBuilder rotuloPis = StringBuilderFactory.create("Valor Pis", Utils.D_ASTERISCO);
            linha = TextConcat.concat(rotuloPis, retServicos.get("ValorPis"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        if(!retServicos.get("ValorCofins").equals("0.00") && !retServicos.get("ValorCofins").equals("")){

            StringBuilder rotuloCofins = StringBuilderFactory.create("Valor Cofins", Utils.D_ASTERISCO);
            linha = TextConcat.concat(rotuloCofins, retServicos.get("ValorCofins"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        if(!retServicos.get("ValorInss").equals("0.00") && !retServicos.get("ValorInss").equals("")){

            StringBuilder rotuloInss = StringBuilderFactory.create("Valor Inss", Utils.D_ASTERISCO);
            linha = TextConcat.concat(rotuloInss, retServicos.get("ValorInss"), "\n");
            format.escreverPadrao(linha, buffer);

        }
        format.linhaDivisoria(buffer);

        // The sequence below expects dEmis in the form AAAA-MM-DDTHH:MM:SS with a -03:00 or -02:00
        // offset. A -03:00 offset is replaced by a space, while a -02:00 offset is removed, and
        // then all hyphens and the T are dropped.
        String data = retNFse.get("dEmis");

        data = data.replace("-03:00"," ");
        data = data.replace("-02:00", "");
        data = data.replace("-","");
        data = data.replace("T","");
        // The first eight digits are passed to RecorteTexto.anexar as three slices (0-4, 4-6, 6-8)
        // with "/" and " " separators. Everything from index 8 on is appended after them. A date
        // shorter than eight characters makes substring throw.
        data = RecorteTexto.anexar(data, 0, 4, RecorteTexto.anexar(data, 4, 6, RecorteTexto.anexar(data, 6, 8, new StringBuilder(), "/"), "/"), " ")
                .append(data.substring(8, data.length()))
                .toString();

        format.escreverPadrao(TextConcat.concat(
                new StringBuilder("Numero: ").append(retNFse.get("RPSNumero")).append(Utils.D_ASTERISCO).append(" Serie: "),
                retNFse.get("RPSSerie"),
                "\nData emissao: ", data,
                "\n"), buffer);


        format.linhaDivisoria(buffer);

        // The whole tomador block, including its closing divider, is printed only when a company
        // name is present.
        if ((retTomador.get("TomaRazaoSocial") != null)) {

            format.negrito(buffer, TextConcat.concat(Utils.D_ASTERISCO, "Tomador" , Utils.D_ASTERISCO), true);
            format.negrito(buffer, "", false);

            // A CPF takes priority, and the CNPJ is used only when no CPF is present.
            String cnpj = retTomador.get("TomaCPF") == null ? retTomador.get("TomaCNPJ") : retTomador.get("TomaCPF");

            format.escreverPadrao(TextConcat.concat(
                    new StringBuilder("CPF/CPNJ: ").append(cnpj).append("\nRazao Social: "),
                    retTomador.get("TomaRazaoSocial"),
                    "\n"), buffer);

            // The address line is skipped when Endereco is null or empty, even if number, district
            // or UF are present.
            if (((retTomador.get("Endereco") != null) && !(retTomador.get("Endereco").isEmpty())))
                format.escreverPadrao(TextConcat.concat(
                        new StringBuilder()
                                .append(retTomador.get("Endereco"))
                                .append(",").append(retTomador.get("Numero")).append(",").append(retTomador.get("Bairro"))
                                .append("-")
                         , retTomador.get("Uf"),
                        "\n"), buffer);


            format.linhaDivisoria(buffer);

        }
        // Centering is switched on around the QR section and switched off after it. As a result,
        // only the caption and the code are centered.
        format.centralizar(buffer, true);
            buffer.append("Consulte xml pelo QR-Code:\n");
            // The QR content is the value stored under NFSe\xml rather than anything read from the
            // sale XML.
            String stringJoin = Utils.pesquisarValor(("NFSe\\xml"), 0,context);

            //we generate the qrCode for the image
            format.gerarQrCode(stringJoin, buffer);
            format.centralizar(buffer, false);

                // Condensed mode is set and six newlines close the buffer, so the extract ends
                // with blank lines after the QR code.
                format.condensado(buffer, true, true);
        buffer.append("\n");
      buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");


    }

    public Layout(){}

    String qrCodeGeral  = "";

    /**
     * Metodo que inicializa o processamento.
     *
     * @param Impressora Modo de operacao apra que serão utilizados os métodos da formatacao da impressoras
     *
     * @param Dados Esse parâmetro é repassado para a leitura do xml de venda.
     *
     * @param xmlVenda Esse parâmetro recebe o xml de venda em questão.
     **/
    public void inicializaProcesso(final String Impressora,
                                   final String Dados,
                                   String xmlVenda, Context context) {

        // Printer names are compared case-sensitively, and a null Impressora throws a
        // NullPointerException here. Both DATEC350 and DATEC250 build a Datec_350 formatter; only
        // the recorded code differs, 1 versus 2.
        if (Impressora.equals("TELLEVIA")) {
            this.format = new Tellevia(context);
            this.impressora = 0;
        } else if (Impressora.equals("DATEC350")) {
            this.format = new Datec_350(context);
            this.impressora = 1;
        } else if (Impressora.equals("DATEC250")) {
            this.format = new Datec_350(context);
            this.impressora = 2;
        } else if (Impressora.equals("NONUS")) {
            this.format = new Nonus(context);
            this.impressora = 3;
        } else if (Impressora.equals("TELLEVIA250")) {
            this.format = new Tellevia_250(context);
            this.impressora = 4;
        } else if (Impressora.equals("DASCOM")) {
            this.format = new Dascom(context);
            this.impressora = 5;
        } else if (Impressora.equals("TELLEVIA350")) {
            this.format = new Tellevia_350(context);
            this.impressora = 6;
        } else {
            // An unrecognised name stops the process before any XML is read, leaving format
            // unchanged.
            throw new TelleviaException(0, "Impressora nao reconhecida, impossivel gerar layout de impressao");
        }

        // This runs only after a formatter was chosen, so the read follows printer selection. NFSe
        // calls it with the file name EnvioWSNS.xml as Dados and an empty xmlVenda.
        this.lerXMlVendaTellevia(Dados, xmlVenda,context);

    }



}
