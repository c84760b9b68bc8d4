package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the NFSe envio: Envio/RPS with the RPS header, Prestador (from GSE_Framework.xml),
 * Servico (the services sold and their totals) and Tomador (from the opening line), the tree
 * Op_XmlRetorno reads back. One instance builds one note: vinculaAbertura, vinculaVenda once per
 * service, then vinculaTot.
 */
public class Xml_ElementosEnvioNFSe extends Utils {

    public Element envio = new Element("Envio");

    Element rps = new Element("RPS");
    Element prestador = new Element("Prestador");

    /** Service values summed over the sale lines, in the order of the Valores tags. */
    static final String[] TAGS_VALORES = {"valServ", "valDed", "valPis", "valCofins", "valINSS", "valIR", "valCSLL",
            "valIss", "ValISSRetido", "descInc", "descCond"};
    static final String[] ELEMENTOS_VALORES = {"ValServicos", "ValDeducoes", "ValPIS", "ValCOFINS", "ValINSS", "ValIR",
            "ValCSLL", "ValISS", "ValISSRetido", "ValDescIncond", "ValDescCond"};
    private final BigDecimal[] valores = new BigDecimal[TAGS_VALORES.length];
    private final StringBuilder discriminacao = new StringBuilder();
    private boolean issRetido = false;

    public Xml_ElementosEnvioNFSe() {
        java.util.Arrays.fill(valores, BigDecimal.ZERO);
    }

    /** RPS header and Prestador from the settings read by Op_XmlAuxiliar.lerXmlAuxiliar. */
    public void vinculaAbertura() {
        NfseAuxiliar nfse = (NfseAuxiliar) Objetos.getInstance(1);
        Prestador p = (Prestador) Objetos.getInstance(3);
        EnderPrest ep = (EnderPrest) Objetos.getInstance(4);

        filho(rps, "RPSNumero", nfse.getRpsNumero());
        filho(rps, "RPSSerie", nfse.getRpsSerie());
        filho(rps, "RPSTipo", nfse.getRpsTipo());
        filho(rps, "dEmis", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        filho(rps, "natOp", nfse.getNatOp());
        filho(rps, "Operacao", nfse.getOperacao());
        filho(rps, "OptSN", nfse.getOPtSn());
        filho(rps, "IncCult", nfse.getIncCult());
        filho(rps, "Status", nfse.getStatus());
        filho(rps, "tpAmb", nfse.getTpAmb());

        filho(prestador, "CNPJ_prest", p.getCnpj());
        filho(prestador, "xNome", p.getxNome());
        filho(prestador, "xFant", p.getxFant());
        filho(prestador, "IM", p.getIm());
        filho(prestador, "IE", p.getIe());
        Element ender = new Element("enderPrest");
        filho(ender, "TPEnd", ep.getTpEnd());
        filho(ender, "xLgr", ep.getxLgr());
        filho(ender, "nro", ep.getNro());
        filho(ender, "xBairro", ep.getxBairro());
        filho(ender, "cMun", ep.getcMun());
        filho(ender, "UF", ep.getUf());
        filho(ender, "CEP", ep.getCep());
        filho(ender, "Email", ep.getEmail());
        prestador.addContent(ender);
        rps.addContent(prestador);
    }

    /**
     * Adds one service: its values to the totals and "disc-valServ" to the discrimination, the
     * services separated by !CHR13!, as Layout splits them.
     */
    public void vinculaVenda(String[] venda) {
        for (int i = 0; i < TAGS_VALORES.length; i++) {
            valores[i] = valores[i].add(valor(procurarTagPersistencia(TAGS_VALORES[i], venda)));
        }
        if (discriminacao.length() > 0) {
            discriminacao.append("!CHR13!");
        }
        discriminacao.append(procurarTagPersistencia("disc", venda)).append("-")
                .append(texto(valor(procurarTagPersistencia("valServ", venda))));
        issRetido |= procurarTagPersistencia("issRetido", venda).equals("1");
    }

    /**
     * Closes the RPS: Servico with the totals of the services added, then Tomador from the opening
     * line (abertura) and the retention responsible from the closing line (encerra).
     */
    public void vinculaTot(String[] abertura, String[] encerra) {
        NfseAuxiliar nfse = (NfseAuxiliar) Objetos.getInstance(1);

        // A name given at the opening replaces the one in the settings.
        if (!fnTaVazio(procurarTagPersistencia("cnpjPrest", abertura)))
            prestador.getChild("CNPJ_prest").setText(procurarTagPersistencia("cnpjPrest", abertura));
        if (!fnTaVazio(procurarTagPersistencia("razaoPrest", abertura)))
            prestador.getChild("xNome").setText(procurarTagPersistencia("razaoPrest", abertura));

        Element servico = new Element("Servico");
        Element valoresEl = new Element("Valores");
        for (int i = 0; i < ELEMENTOS_VALORES.length; i++) {
            filho(valoresEl, ELEMENTOS_VALORES[i], texto(valores[i]));
        }
        // Net value: services less the federal retentions, the retained ISS and both discounts.
        BigDecimal liquido = total("valServ");
        for (String retido : new String[]{"valPis", "valCofins", "valINSS", "valIR", "valCSLL", "ValISSRetido", "descInc", "descCond"}) {
            liquido = liquido.subtract(total(retido));
        }
        filho(valoresEl, "ValLiquido", texto(liquido));
        filho(valoresEl, "ISSRetido", issRetido ? "1" : "2");
        filho(valoresEl, "ValAliqISS", nfse.getAliqIss());
        servico.addContent(valoresEl);

        String respRet = procurarTagPersistencia("respRet", encerra);
        filho(servico, "RespRetencao", fnTaVazio(respRet) ? nfse.getRespRet() : respRet);
        filho(servico, "Tributavel", nfse.getTributavel());
        filho(servico, "IteListServico", nfse.getIteListServ());
        filho(servico, "Cnae", nfse.getCnae());
        filho(servico, "TributMunicipio", nfse.getTributMun());
        filho(servico, "Discriminacao", discriminacao.toString());
        rps.addContent(servico);

        // Only the customer data given is written, so Layout leaves out what is missing.
        Element tomador = new Element("Tomador");
        String doc = procurarTagPersistencia("cpfCnpjEst", abertura);
        opcional(tomador, doc.trim().length() == 11 ? "TomaCPF" : "TomaCNPJ", doc);
        opcional(tomador, "TomaRazaoSocial", procurarTagPersistencia("razao", abertura));
        opcional(tomador, "TomaEndereco", procurarTagPersistencia("lgr", abertura));
        opcional(tomador, "TomaNumero", procurarTagPersistencia("nro", abertura));
        opcional(tomador, "TomaComplemento", procurarTagPersistencia("cpl", abertura));
        opcional(tomador, "TomaBairro", procurarTagPersistencia("bairro", abertura));
        opcional(tomador, "TomaxMun", procurarTagPersistencia("xMun", abertura));
        opcional(tomador, "TomaUF", procurarTagPersistencia("uf", abertura));
        opcional(tomador, "TomaEmail", procurarTagPersistencia("email", abertura));
        rps.addContent(tomador);

        envio.addContent(rps);
    }

    private BigDecimal total(String tag) {
        return valores[java.util.Arrays.asList(TAGS_VALORES).indexOf(tag)];
    }

    private static void filho(Element pai, String nome, String valor) {
        pai.addContent(new Element(nome).setText(valor == null ? "" : valor));
    }

    private static void opcional(Element pai, String nome, String valor) {
        if (!fnTaVazio(valor)) {
            filho(pai, nome, valor.trim());
        }
    }

    private static BigDecimal valor(String texto) {
        return fnTaVazio(texto) ? BigDecimal.ZERO : new BigDecimal(texto.trim());
    }

    private static String texto(BigDecimal valor) {
        return valor.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
