package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.ExceptionTraceFormatter;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Parent;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the fiscal framework (NFC-e, NFS-e, SAT, printers, web service). Holds the sale state
 * shared by the document classes, and the file, text, number, print and log helpers they use.
 * Files live in one app-writable folder (external storage, or the configured LocalArquivos).
 */
public class Utils {

    // ------------------------------------------------------------------ separators
    /** Separates a tag name from its value in a persistence line ("pszCST#00"). */
    public static final String D_CERQUILHA = "#";
    /** Separates the fields of a persistence line and of a printed line. */
    public static final String D_ASTERISCO = "*";
    /** Separates the tag/value pairs of a persistence record. */
    public static final String D_PIPE = "|";

    // ------------------------------------------------------------------ sale state
    public static int erro = 0;
    public static String textoPersistencia = "";
    public static boolean persistenciaMemoria_flag = false;
    public static ArrayList<String> valoresConfCombustivel = new ArrayList<String>();

    public static int contadorItens = 0;
    public static int contadorPagamento = 0;
    public static int totalItens = 0;

    /** Fields of the last web-service return (key, protocol, status, message...). */
    public static String[] retWS = novoRetWS();

    public static String pszRetornoSAT = "";
    public static String pszTipoDescAcres = "";
    public static String pszValorImpostoMemoria = "";
    public static String pszGuardaValorpICMS = "";
    public static String pszImpostoICMS = "";
    public static String pszImpostoCOFINS = "";
    public static String pszImpostoPIS = "";
    public static String pszLeiImposto = "";
    public static String pszConfiguracaoCombustivel = "";

    public static boolean bImpostoICMS = false;
    public static boolean bImpostoCOFINS = false;
    public static boolean bImpostoPIS = false;
    public static boolean bLeiImposto = false;
    public static boolean bConfiguracaoCombistivel = false;
    public static boolean bConfiguradoImpostoMetodoEspecificoICMS = false;
    public static boolean bConfiguradoImpostoMetodoEspecificoCOFINS = false;
    public static boolean bConfiguradoImpostoMetodoEspecificoPIS = false;

    /** Printer models answer their status here (set by each model's constructor). */
    public String status = "";

    private static String[] novoRetWS() {
        String[] ret = new String[20];
        java.util.Arrays.fill(ret, "");
        return ret;
    }

    // ================================================================== settings registry
    // The settings live in one XML file per kind (tipo 0 NFS-e, 1 NFC-e, 2 SAT), read and written
    // through each kind's Op_XmlAuxiliar / Objetos holders. A path names the holder's group in its
    // next-to-last part and the tag in its last ("IMPOSTO\\ICMS\\ICMS10\\CST": group ICMS10).
    // With the native SAT in use, the SAT's settings (tipo 2) are the native ones (SatNativo, the
    // whole SAT_Framework.xml), whose paths name every level ("IMPOSTO\\PIS\\PISALIQ\\pPIS").

    /** Whether each kind's file was already read into its holders in this process. */
    private static final boolean[] registroCarregado = new boolean[3];

    /** Value of "GRUPO\\tag" in the settings of the given kind. */
    public static String pesquisarValor(String caminho, int tipo, Context context) {
        if (tipo == 2 && TelleviaMobile.isSatNativo()) {
            return TelleviaMobile.satNativo.RegRetornarValor_SAT(caminho).trim();
        }
        return new String(registroObjeto(caminho, tipo, context).pesquisarTag(registroTag(caminho))).trim();
    }

    /** Sets "GRUPO\\tag" in the settings of the given kind and writes the file. */
    public static int RegAlterarValor(String caminho, String valor, int tipo, Context context) {
        return RegAlterarValor(caminho, valor, tipo, true, context);
    }

    /** Sets "GRUPO\\tag"; with gravar false the file is written later by RegPersistirXML. */
    public static int RegAlterarValor(String caminho, String valor, int tipo, boolean gravar, Context context) {
        if (tipo == 2 && TelleviaMobile.isSatNativo()) {
            TelleviaMobile.satNativo.RegAlterarValor_SAT(caminho, valor);
            return 1;
        }
        registroObjeto(caminho, tipo, context).inserirTag(registroTag(caminho), valor);
        if (gravar) {
            registroGravar(tipo, context);
        }
        return 1;
    }

    /** Writes the settings held in memory to their files. */
    public static int RegPersistirXML(Context context) {
        for (int tipo = 0; tipo < registroCarregado.length; tipo++) {
            if (registroCarregado[tipo]) {
                registroGravar(tipo, context);
            }
        }
        return 1;
    }

    /** Copies the value of "GRUPO\\tag" into the caller's buffer; returns 1 when found. */
    public static int retornarValorTag(String caminho, char[] retorno, int tipo, Context context) {
        fnStringToChar(pesquisarValor(caminho, tipo, context), retorno);
        return 1;
    }

    /** Checks, through the kind's maquinaStatus, that its EstadoCFe is one of the states listed ("1,2"). */
    public static void verificarMaquinStatus(String estados, int tipo, Context context) {
        registroCarregar(tipo, context);
        if (tipo == 0) {
            ((br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar)
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5)).maquinaStatus(estados);
        } else if (tipo == 1) {
            ((br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar)
                    br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos.getInstance(74)).maquinaStatus(estados);
        } else {
            throw new TelleviaException(-8, "O SAT nao tem estado de documento");
        }
    }

    /** The holder of the path's group; an unknown group gives -121 as the holders do for a tag. */
    private static Tags registroObjeto(String caminho, int tipo, Context context) {
        registroCarregar(tipo, context);
        String[] partes = caminho.split("\\\\");
        Tags obj = null;
        if (partes.length >= 2) {
            String grupo = partes[partes.length - 2];
            if (tipo == 0) {
                obj = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(grupo);
            } else if (tipo == 1) {
                obj = br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.escolherObj(grupo);
            } else {
                obj = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(grupo);
            }
        }
        if (obj == null) {
            throw new TelleviaException(-121, "Erro encontrado: Tag " + caminho + " nao encontrada");
        }
        return obj;
    }

    private static String registroTag(String caminho) {
        return caminho.substring(caminho.lastIndexOf('\\') + 1);
    }

    /** On a kind's first use, writes its default file if it has none, then reads it into the holders. */
    private static void registroCarregar(int tipo, Context context) {
        if (tipo < 0 || tipo > 2) {
            throw new TelleviaException(-1, "Tipo de documento invalido: " + tipo);
        }
        if (registroCarregado[tipo]) {
            return;
        }
        if (tipo == 0) {
            ((br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar)
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5)).GerarXmlAuxiliar(context);
            br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
        } else if (tipo == 1) {
            br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.GerarXmlAuxiliar(context);
            br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
        } else {
            ((br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar)
                    br.com.tellevia.framework.mobile.gne.sat.xml.Objetos.getInstance(6)).GerarXmlAuxiliar(context);
            br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
        }
        registroCarregado[tipo] = true;
    }

    private static void registroGravar(int tipo, Context context) {
        if (tipo == 0) {
            br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar(context);
        } else if (tipo == 1) {
            br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar.fnGravarValorXML(context);
        } else {
            br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(context);
        }
    }
    // ================================================================== end settings registry

    // ------------------------------------------------------------------ logging
    public void log(int nivel, String mensagem) {
        TelleviaLogger.getReference().log(nivel, getClass().getSimpleName(), mensagem);
    }

    public void fnAuditar(String mensagem) {
        log(256, mensagem);
    }

    public void fnAbrirFuncao(String funcao, String... parametros) {
        log(1, funcao + "(" + String.join(", ", parametros) + ")");
    }

    public <T> T fnSairFuncao(String funcao, T retorno) {
        log(16, funcao + "(" + retorno + ")");
        return retorno;
    }

    public static String logEx(Exception ex) {
        return ExceptionLogFormatter.describe(ex);
    }

    public static String logTrace(Exception ex) {
        return ExceptionTraceFormatter.trace(ex);
    }

    // ------------------------------------------------------------------ counters
    public void fnIncrementarContadorItens() {
        contadorItens++;
    }

    public void fnIncrementarTotalItens() {
        totalItens++;
    }

    public void fnSubtrairTotalItens() {
        totalItens--;
    }

    public void fnIncrementarContadorPagamentos() {
        contadorPagamento++;
    }

    public void fnZerarContadorItem() {
        contadorItens = 0;
        totalItens = 0;
    }

    public void fnZerarContadorPagamento() {
        contadorPagamento = 0;
    }

    public int getContadorItens() {
        return contadorItens;
    }

    public int getTotalItens() {
        return totalItens;
    }

    public int getContadorPagamento() {
        return contadorPagamento;
    }

    /** The item counter as the three digits of a persistence key ("007"). */
    public String getContadorItens2String() {
        return fnFormatarValor("%03d", contadorItens);
    }

    public String getContadorPagamento2String() {
        return fnFormatarValor("%03d", contadorPagamento);
    }

    // ------------------------------------------------------------------ text
    public static boolean fnTaVazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    /** Formats with '.' as decimal separator, whatever the device's language. */
    public static String fnFormatarValor(String formato, Object valor) {
        return String.format(Locale.US, formato, valor);
    }

    /** Amount with the given decimals and "," as decimal separator, for printing ("1.234,50"). */
    public static String fnFormatarMoeda(int casas, double valor) {
        java.text.NumberFormat formato = java.text.NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        formato.setMinimumFractionDigits(casas);
        formato.setMaximumFractionDigits(casas);
        formato.setRoundingMode(RoundingMode.HALF_UP);
        return formato.format(valor);
    }

    public static String formatarValor(double valor) {
        return fnFormatarMoeda(2, valor);
    }

    /**
     * Rounds (indRegra "A", the default) or truncates (indRegra "T") to the given places. The rule
     * is the PROD\indRegra setting; without settings the value is rounded.
     */
    public static double arredondarTruncar(double valor, int casas, Context context) {
        String regra = "A";
        try {
            regra = pesquisarValor("PROD\\indRegra", 2, context);
        } catch (RuntimeException semRegistro) {
            // no settings loaded: keep rounding
        }
        RoundingMode modo = "T".equalsIgnoreCase(regra == null ? "" : regra.trim()) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
        return BigDecimal.valueOf(valor).setScale(casas, modo).doubleValue();
    }

    /** Decimal text with "." as separator: "1.234,56" and "1234,56" give "1234.56". */
    public static String fnTratarSeparadorDecimais(String valor) {
        if (valor == null) {
            return null;
        }
        String v = valor.trim();
        if (v.contains(",")) {
            v = v.replace(".", "").replace(",", ".");
        }
        return v;
    }

    /** Decimal text as the XML expects it: "." separator and at least two decimals ("5" gives "5.00"). */
    public static String fnNormalizarDecimais(String valor) {
        String v = fnTratarSeparadorDecimais(valor);
        if (fnTaVazio(v)) {
            return v;
        }
        int ponto = v.indexOf('.');
        if (ponto < 0) {
            return v + ".00";
        }
        int casas = v.length() - ponto - 1;
        return casas >= 2 ? v : v + "00".substring(casas);
    }

    /** True when the value's length is within [minimo, maximo]. */
    public static boolean fnValidarParametro(String valor, int minimo, int maximo) {
        return valor != null && valor.length() >= minimo && valor.length() <= maximo;
    }

    public static String retirarAcentuacao(String texto) {
        if (texto == null) {
            return null;
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** Keeps letters, digits, spaces and common punctuation, without accents. */
    public static String fnRetiraCaracteresEspeciais(String texto) {
        if (texto == null) {
            return null;
        }
        return retirarAcentuacao(texto).replaceAll("[^A-Za-z0-9 .,;:/()\\-+%$]", "");
    }

    /**
     * Mode 0 escapes the XML special characters of a value (&amp; &lt; &gt; &quot; &#39;); any
     * other mode turns the entities back into characters.
     */
    public static String fnTratarCaracteresEspeciais(String texto, int modo) {
        if (texto == null) {
            return null;
        }
        if (modo == 0) {
            return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&#39;");
        }
        return texto.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Text of a C-style buffer: up to the first '\0'. */
    public static String fnCharToString(char[] buffer) {
        if (buffer == null) {
            return "";
        }
        int fim = 0;
        while (fim < buffer.length && buffer[fim] != '\0') {
            fim++;
        }
        return new String(buffer, 0, fim);
    }

    /** Copies the text into the caller's buffer, '\0'-terminated when there is room. */
    public static void fnStringToChar(String texto, char[] destino) {
        fnCharToChar(texto == null ? new char[0] : texto.toCharArray(), destino);
    }

    /** Copies a buffer into the caller's buffer and clears the rest. */
    public static void fnCharToChar(char[] origem, char[] destino) {
        int n = Math.min(origem.length, destino.length);
        System.arraycopy(origem, 0, destino, 0, n);
        java.util.Arrays.fill(destino, n, destino.length, '\0');
    }

    /** Folder and file name of a path: "a/b/c.xml" gives {"a/b", "c.xml"}; without "/" both stay empty. */
    public static String[] fnTratarStringCaminhoNomeArquivo(String caminho) {
        String[] ret = {"", ""};
        if (caminho != null) {
            int barra = caminho.lastIndexOf('/');
            if (barra >= 0) {
                ret[0] = caminho.substring(0, barra);
                ret[1] = caminho.substring(barra + 1);
            }
        }
        return ret;
    }

    // ------------------------------------------------------------------ tags
    /**
     * Content of the first &lt;tag&gt; (attributes allowed) in the XML, "" when absent. A
     * self-closed &lt;tag/&gt; gives "".
     */
    public static String fnRetornarValorTagXML(String xml, String tag) {
        if (xml == null) {
            return "";
        }
        Matcher m = padraoTag(tag).matcher(xml);
        return m.find() ? (m.group(2) == null ? "" : m.group(2)) : "";
    }

    /** The XML with the content of every &lt;tag&gt; replaced by the value; unchanged when absent. */
    public static String fnAlterarValorTagXML(String xml, String tag, String valor) {
        if (xml == null) {
            return null;
        }
        Matcher m = padraoTag(tag).matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String abre = m.group(1).endsWith("/>") ? m.group(1).substring(0, m.group(1).length() - 2) + ">" : m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement(abre + valor + "</" + tag + ">"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static Pattern padraoTag(String tag) {
        String t = Pattern.quote(tag);
        return Pattern.compile("(<" + t + "(?:\\s[^>]*?)?(?:/>|>))(?:(?<=/>)|([\\s\\S]*?)</" + t + ">)");
    }

    /** Value of "tag#value" in a persistence record split into its pairs; "" when absent. */
    public static String procurarTagPersistencia(String tag, String[] registro) {
        if (registro == null) {
            return "";
        }
        String prefixo = tag + D_CERQUILHA;
        for (String par : registro) {
            if (par != null && par.startsWith(prefixo)) {
                return par.substring(prefixo.length());
            }
        }
        return "";
    }

    /** Value of nome in a metaparameter list "descANP=x;pGLP=y;"; "" when absent. */
    public static String fnRetornarMetaparametro(String metaparametros, String nome) {
        for (String par : metaparametros.split(";")) {
            int igual = par.indexOf('=');
            if (igual > 0 && par.substring(0, igual).trim().equals(nome)) {
                return par.substring(igual + 1);
            }
        }
        return "";
    }

    /**
     * The DigestValue of a signed XML. The framework sends its notes unsigned, so for one without
     * a signature it is the digest that signature would carry: Base64 of the SHA-1 of the
     * infNFe element, written with the namespace it inherits (its canonical form).
     */
    public static String tratarDigValue(String xml) {
        String digest = fnRetornarValorTagXML(xml, "DigestValue");
        Matcher inf = Pattern.compile("<infNFe( [^>]*>.*</infNFe>)", Pattern.DOTALL).matcher(xml);
        if (!digest.isEmpty() || !inf.find()) {
            return digest;
        }
        String canonico = inf.group(1).startsWith(" xmlns=") ? "<infNFe" + inf.group(1)
                : "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"" + inf.group(1);
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(canonico.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sha1, Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new TelleviaException(-1, "SHA-1 indisponivel");
        }
    }

    // ------------------------------------------------------------------ payments
    private static final String[][] FORMAS_PAGAMENTO = {
            {"1", "Dinheiro"}, {"2", "Cheque"}, {"3", "Cartão de Crédito"}, {"4", "Cartão de Débito"},
            {"5", "Crédito Loja"}, {"10", "Vale Alimentação"}, {"11", "Vale Refeição"},
            {"12", "Vale Presente"}, {"13", "Vale Combustível"}, {"15", "Boleto Bancário"},
            {"16", "Depósito Bancário"}, {"17", "PIX"}, {"18", "Transferência bancária"},
            {"19", "Programa de fidelidade"}, {"90", "Sem pagamento"}, {"99", "Outros"}};

    /** Payment code of a method name (case and accents ignored) or of a numeric code; 99 when unknown. */
    public static int indicesPagamento(String forma) {
        String f = forma == null ? "" : forma.trim();
        if (f.matches("\\d{1,2}")) {
            return Integer.parseInt(f);
        }
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        for (String[] par : FORMAS_PAGAMENTO) {
            if (collator.compare(f, par[1]) == 0) {
                return Integer.parseInt(par[0]);
            }
        }
        return 99;
    }

    /** Method name of a payment code; "Outros" when unknown. */
    public static String indicesPagamento(int codigo) {
        for (String[] par : FORMAS_PAGAMENTO) {
            if (Integer.parseInt(par[0]) == codigo) {
                return par[1];
            }
        }
        return "Outros";
    }

    // ------------------------------------------------------------------ files
    /**
     * The app-writable folder where the framework keeps its files: the app's IT4R folder from
     * Android 11 (API 30) on, as the settings readers expect, else the external storage root.
     */
    public static File fnPastaArquivos(Context context) {
        File dir = Build.VERSION.SDK_INT >= 30 ? new File(context.getExternalFilesDir(null).getPath() + "//IT4R")
                : Environment.getExternalStorageDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File arquivo(String nome, Context context) {
        return nome.startsWith("/") ? new File(nome) : new File(fnPastaArquivos(context), nome);
    }

    private static void gravar(File arquivo, byte[] dados) {
        gravar(arquivo, dados, false);
    }

    private static void gravar(File arquivo, byte[] dados, boolean acrescentar) {
        File dir = arquivo.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(arquivo, acrescentar)) {
            out.write(dados);
        } catch (IOException e) {
            throw new TelleviaException(-52, "Erro ao gravar arquivo " + arquivo + ": " + e.getMessage());
        }
    }

    private static byte[] ler(File arquivo) {
        try {
            return Files.readAllBytes(arquivo.toPath());
        } catch (IOException e) {
            throw new TelleviaException(-52, "Erro ao ler arquivo " + arquivo + ": " + e.getMessage());
        }
    }

    /**
     * Appends the text to the file (creating it), as the persistence records are written one by
     * one; callers that want only the new text delete the file first.
     */
    public static void gerarArquivo(String conteudo, String nome, Context context) {
        gravar(arquivo(nome, context), String.valueOf(conteudo).getBytes(StandardCharsets.UTF_8), true);
    }

    /** Writes (replaces) a file named by the CF-e key. */
    public static void gerarArquivoSAT(String conteudo, String nome, Context context) {
        gravar(arquivo(nome, context), String.valueOf(conteudo).getBytes(StandardCharsets.UTF_8));
    }

    public static void gerarArquivoBytes(byte[] dados, String nome, Context context) {
        gravar(arquivo(nome, context), dados);
    }

    /** Writes the text as a file; interno true keeps it in the framework's folder, otherwise in LocalArquivos. */
    public static void gravarArquivoTXTXml(String conteudo, String nome, boolean interno, Context context) {
        String caminho = interno ? nome : fnVerificarPathArquivoXML(nome, 1, context);
        gerarArquivoSAT(conteudo, caminho, context);
    }

    /**
     * Writes a document (or one element of it) as an XML file, as built (no line breaks added: a
     * document sent to the web service is cut at its first '\r'); returns the XML written.
     */
    public static String gravarArquivoXml(Parent xml, String nome, Context context) {
        XMLOutputter saida = new XMLOutputter(Format.getRawFormat());
        String texto = xml instanceof Document ? saida.outputString((Document) xml) : saida.outputString((Element) xml);
        gerarArquivoSAT(texto, nome, context);
        return texto;
    }

    public static String fnLerArquivoTexto(String nome, Context context) {
        File f = arquivo(nome, context);
        return f.exists() ? new String(ler(f), StandardCharsets.UTF_8) : "";
    }

    /** The NCM table of the tax-transparency law (text, Latin-1 as the table is published). */
    public static String fnLerArquivoIBPTAX(String caminho, Context context) {
        return new String(ler(arquivo(caminho, context)), Charset.forName("ISO-8859-1"));
    }

    /** The file's bytes; null when there is no such file (callers test for it). */
    public static byte[] lerArquivoBytes(String nome, Context context) {
        File f = arquivo(nome, context);
        return f.exists() ? ler(f) : null;
    }

    public static boolean apagarArquivo(String nome, Context context) {
        return arquivo(nome, context).delete();
    }

    public static boolean fnApagarLocalArquivo(String nome, Context context) {
        File f = nome.contains("/") ? new File(nome) : new File(fnVerificarPathArquivoXML(nome, 1, context));
        return f.delete() || arquivo(nome, context).delete();
    }

    /**
     * Full path of a file: a path with "/" stays as it is; a bare name goes to the configured
     * CONFIGURACAO\LocalArquivos of the kind, or to the framework's folder when that is empty or "./".
     */
    public static String fnVerificarPathArquivoXML(String caminho, int tipo, Context context) {
        if (caminho.contains("/")) {
            return caminho;
        }
        String dir = "";
        try {
            dir = pesquisarValor("CONFIGURACAO\\LocalArquivos", tipo, context);
        } catch (RuntimeException semRegistro) {
            // no settings: framework folder
        }
        if (fnTaVazio(dir) || dir.trim().equals("./")) {
            return new File(fnPastaArquivos(context), caminho).getPath();
        }
        return new File(dir.trim(), caminho).getPath();
    }

    /** Writes nome + extensao in local (or LocalArquivos of the kind when local is empty); 1 when written, -1 on failure. */
    public static int fnGravarLocalArquivo(String conteudo, String nome, String extensao, String local, int tipo, Context context) {
        String caminho = fnTaVazio(local) ? fnVerificarPathArquivoXML(nome + extensao, tipo, context)
                : new File(local, nome + extensao).getPath();
        try {
            gravar(new File(caminho), String.valueOf(conteudo).getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (TelleviaException falha) {
            return -1;
        }
    }

    public static File fnLerLocalArquivoRetornaFile(String nome, String local, int tipo, Context context) {
        File f = fnTaVazio(local) ? new File(fnVerificarPathArquivoXML(nome, tipo, context)) : new File(local, nome);
        if (!f.exists()) {
            f = arquivo(nome, context);
        }
        if (!f.exists()) {
            throw new TelleviaException(-52, "Arquivo nao encontrado: " + nome);
        }
        return f;
    }

    public static String fnLerLocalArquivo(String nome, String local, int tipo, Context context) {
        return new String(ler(fnLerLocalArquivoRetornaFile(nome, local, tipo, context)), StandardCharsets.UTF_8);
    }

    /**
     * Names of the framework's files ending in extensao, sorted; the contents go, in the same
     * order, into conteudos (as bytes, which the callers decode or decrypt). With no file the
     * result is one null name, as callers test the first name.
     */
    public static String[] lerArquivosMesmaExt(String extensao, ArrayList conteudos, Context context) {
        File[] arquivos = fnPastaArquivos(context).listFiles((dir, nome) -> nome.endsWith(extensao));
        if (arquivos == null || arquivos.length == 0) {
            return new String[1];
        }
        java.util.Arrays.sort(arquivos);
        String[] nomes = new String[arquivos.length];
        for (int i = 0; i < arquivos.length; i++) {
            nomes[i] = arquivos[i].getName();
            if (conteudos != null) {
                conteudos.add(ler(arquivos[i]));
            }
        }
        return nomes;
    }

    /** Loads Persistencia.txt line by line into the list, and into textoPersistencia. */
    public static void lerPersistenciaPorLinha(ArrayList<String> linhas, Context context) {
        String texto = fnLerArquivoTexto("Persistencia.txt", context);
        for (String linha : texto.split("\r?\n")) {
            if (!linha.isEmpty()) {
                linhas.add(linha);
            }
        }
        textoPersistencia = texto;
    }

    /** Deletes a settings file that could not be read, so the next read recreates it. */
    public static void verificaArqErro(String nome, Context context) {
        apagarArquivo(nome, context);
    }

    /**
     * After a failed save of a settings file: deletes the file (verificaArqErro) and runs the save
     * again, once; a failure during that retry is rethrown as TelleviaException.
     */
    public static void regravarUmaVez(String nome, Exception erro, Runnable gravar, Context context) {
        verificaArqErro(nome, context);
        if (regravando.contains(nome)) {
            throw new TelleviaException(ExceptionLogFormatter.format(erro, new StringBuilder("Erro: ")));
        }
        regravando.add(nome);
        try {
            gravar.run();
        } finally {
            regravando.remove(nome);
        }
    }

    /** Settings files whose save is running its single retry. */
    private static final List<String> regravando = new ArrayList<>();

    // ------------------------------------------------------------------ web-service returns
    /** MD5 (hex, lower case) of chave + texto. */
    public static String gerarMD5(String chave, String texto) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest((chave + texto).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new TelleviaException(-1, "MD5 indisponivel");
        }
    }

    /**
     * The fields of a Documento the emission service answers: [0] the note's XML (DocXMLBase64,
     * decoded), [1] what the layout reads as the service's return (the note's protNFe, or the
     * Documento when it has none), [2] the access key (base of the file names written), [3] the
     * cancellation event's XML (EveXMLBase64 of its Evento, decoded; empty when none) and [4] the
     * document's status code (DocSitCodigo).
     */
    public static String[] separarXmlRet64(String retorno, Context context) {
        String xml = base64ParaTexto(fnRetornarValorTagXML(retorno, "DocXMLBase64"));
        int protocolo = xml.indexOf("<protNFe");
        String evento = fnRetornarValorTagXML(fnRetornarValorTagXML(retorno, "Evento"), "EveXMLBase64");
        return new String[]{xml, protocolo == -1 ? retorno : xml.substring(protocolo).replace("</nfeProc>", ""),
                fnRetornarValorTagXML(retorno, "DocChaAcesso"), base64ParaTexto(evento),
                fnRetornarValorTagXML(retorno, "DocSitCodigo")};
    }

    private static String base64ParaTexto(String base64) {
        return new String(Base64.decode(base64.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The XML of a return with its key: map "XML" (decoded), and "CHAVE" and "COD" (its access key, from chNFe/Id). */
    public static HashMap<String, String> xmlBase64ParaUTF(String retorno, Context context) {
        String[] campos = XmlBase64ParaUtf_Completo(retorno, context);
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("XML", campos[0]);
        ret.put("CHAVE", campos[2]);
        ret.put("COD", campos[2]);
        return ret;
    }

    /** {xml, dhEmi, access key} of a Documento the service answers, or of its DocXMLBase64 alone. */
    public static String[] XmlBase64ParaUtf_Completo(String retorno, Context context) {
        String xml = retorno.trim().startsWith("<") ? separarXmlRet64(retorno, context)[0] : base64ParaTexto(retorno);
        String chave = fnRetornarValorTagXML(xml, "chNFe");
        if (fnTaVazio(chave)) {
            Matcher m = Pattern.compile("Id=\"[A-Za-z]*(\\d{44})\"").matcher(xml);
            chave = m.find() ? m.group(1) : "";
        }
        return new String[]{xml, fnRetornarValorTagXML(xml, "dhEmi"), chave};
    }

    /**
     * Fills retWS from a web-service return: 0 key, 1 protocol, 2 QR/URL, 3 status code,
     * 4 reason, 5 receipt date, 6 environment, 7 document number; returns the status code.
     */
    public int preencherInfoRetWS(String retorno, int tipoAmbiente, int tipo, Context context) {
        String[] tags = {"chNFe", "nProt", "qrCode", "cStat", "xMotivo", "dhRecbto", "tpAmb", "nNF"};
        for (int i = 0; i < tags.length; i++) {
            String v = fnRetornarValorTagXML(retorno, tags[i]);
            if (!fnTaVazio(v) || i == 3) {
                retWS[i] = v;
            }
        }
        if (fnTaVazio(retWS[6])) {
            retWS[6] = String.valueOf(tipoAmbiente);
        }
        return fnTaVazio(retWS[3]) ? 0 : Integer.parseInt(retWS[3].trim());
    }

    /** The framework's identification sent with each request. */
    public String gerarXmlInfo(Context app, int versaoXmlMaior, int versaoXmlMenor, int versaoFw, int tipo, Context context) {
        return "<InfoFramework><VersaoXML>" + versaoXmlMaior + "." + versaoXmlMenor + "</VersaoXML><VersaoFW>"
                + versaoFw + "</VersaoFW><Tipo>" + tipo + "</Tipo><Pacote>" + (app == null ? "" : app.getPackageName())
                + "</Pacote></InfoFramework>";
    }

    /** Obscures a setting value (base64 of the reversed text) so it is not stored in clear. */
    public static String criptografarTag(String valor) {
        String invertido = new StringBuilder(valor).reverse().toString();
        return Base64.encodeToString(invertido.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String descriptografarTag(String valor) {
        String invertido = new String(Base64.decode(valor, Base64.DEFAULT), StandardCharsets.UTF_8);
        return new StringBuilder(invertido).reverse().toString();
    }

    /** Brand name as the issuer's service expects it (upper case, no accents or spaces). */
    public static String converterMarcaImpressora(String marca) {
        return marca == null ? "" : retirarAcentuacao(marca).trim().toUpperCase(Locale.ROOT).replace(" ", "_");
    }

    public static String converterMarcaSAT(String marca) {
        return converterMarcaImpressora(marca);
    }

    // ------------------------------------------------------------------ printing
    /**
     * Appends the text to the buffer in lines of at most colunas characters. One D_ASTERISCO
     * splits a line into a left part and a right-aligned part ("TOTAL*10,00"); a line wrapped in
     * D_ASTERISCO ("*Extrato*") is centred.
     */
    public static void escreverPadrao(String texto, StringBuffer buffer, int colunas) {
        for (String linha : texto.split("\n", -1)) {
            int ast = linha.indexOf(D_ASTERISCO);
            int ultimo = linha.lastIndexOf(D_ASTERISCO);
            if (ast >= 0 && ast == ultimo) {
                String esq = linha.substring(0, ast);
                String dir = linha.substring(ast + 1);
                if (esq.length() + dir.length() >= colunas) {
                    quebrar(esq, buffer, colunas);
                    esq = "";
                }
                buffer.append(esq).append(repetir(' ', Math.max(colunas - esq.length() - dir.length(), 0))).append(dir).append('\n');
            } else if (ast == 0 && ultimo == linha.length() - 1 && linha.length() > 1) {
                String meio = linha.substring(1, ultimo).trim();
                if (meio.length() >= colunas) {
                    quebrar(meio, buffer, colunas);
                } else {
                    buffer.append(repetir(' ', (colunas - meio.length()) / 2)).append(meio).append('\n');
                }
            } else {
                quebrar(linha.replace(D_ASTERISCO, " "), buffer, colunas);
            }
        }
    }

    /** escreverPadrao for the printer of the given width (the context is the printer's app). */
    public static void escrever(String texto, StringBuffer buffer, int colunas, Context context) {
        escreverPadrao(texto, buffer, colunas);
    }

    private static void quebrar(String linha, StringBuffer buffer, int colunas) {
        if (linha.isEmpty()) {
            buffer.append('\n');
        }
        for (int i = 0; i < linha.length(); i += colunas) {
            buffer.append(linha, i, Math.min(linha.length(), i + colunas)).append('\n');
        }
    }

    private static String repetir(char c, int n) {
        char[] cs = new char[n];
        java.util.Arrays.fill(cs, c);
        return new String(cs);
    }

    /** Size of a QR/barcode payload as its two bytes, high first: {high, low} (callers send low, high). */
    public static char[] maiorMenorByte(String texto) {
        int n = texto.length();
        return new char[]{(char) (n / 256), (char) (n % 256)};
    }

    /** The same for DR2100 models, whose count includes the 3 header bytes. */
    public static char[] maiorMenorByteDR2100(String texto) {
        int n = texto.length() + 3;
        return new char[]{(char) (n / 256), (char) (n % 256)};
    }

    /**
     * QR command for printers without their own formatter: module size, correction level, the
     * payload's size bytes and the payload. (The command bytes themselves stay as the project
     * keeps them: empty.)
     */
    public static String montaQrCode(String texto, String correcao, String tamanho) {
        char[] len = maiorMenorByteDR2100(texto);
        return "" + tamanho.trim() + "" + correcao + "" + len[1] + len[0] + "" + texto + "";
    }

    /** Barcode command: height, width (or HRI layout), type, payload size and payload. */
    public static String ImprimeCodBarras(String tipo, String codigo, String altura, String largura) {
        return "" + altura + "" + largura + "" + tipo + "" + (char) codigo.length() + codigo + "";
    }

    /** The status command of the configured printer model: its formatter's status, as NFCe.statusImp picks it. */
    public static String fnStatusImpressora(String tipoImpressora, Context context) {
        try {
            return new br.com.tellevia.framework.mobile.gne.nfce.NFCe(context).statusImp(tipoImpressora);
        } catch (NullPointerException modeloDesconhecido) {
            // statusImp finds no formatter for a model outside its list
            throw new TelleviaException(-1, "Impressora nao suportada: " + tipoImpressora);
        }
    }

    /** Writes a QR code image (PNG, width x height) of the text to nomeArquivo in the framework's folder. */
    public static void fnGerarQrCode(String texto, String nomeArquivo, int largura, int altura, Context context) {
        try {
            Map<EncodeHintType, Object> dicas = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            dicas.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            dicas.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, largura, altura, dicas);
            Bitmap bmp = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < largura; x++) {
                for (int y = 0; y < altura; y++) {
                    bmp.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            String nome = nomeArquivo.toLowerCase(Locale.ROOT).endsWith(".png") ? nomeArquivo : nomeArquivo + ".png";
            try (OutputStream out = new FileOutputStream(arquivo(nome, context))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao gerar QRCODE: " + e.getMessage());
        }
    }

    public static void gerarPdf(String texto, String nomeArquivo, Context context) {
        gerarPdf(texto, nomeArquivo, "", 0, context);
    }

    /**
     * Writes the text as a PDF (nomeArquivo.pdf: one page 300 pt wide, Courier 9 pt, written
     * here so that it needs no native PDF library); with urlQrCode, its QR code is drawn after
     * line linhaQr.
     */
    public static void gerarPdf(String texto, String nomeArquivo, String urlQrCode, int linhaQr, Context context) {
        String[] linhas = texto.split("\n", -1);
        int qr = fnTaVazio(urlQrCode) ? 0 : 160;
        int altura = 40 + linhas.length * 12 + qr;
        StringBuilder conteudo = new StringBuilder();
        int y = altura - 20;
        for (int i = 0; i < linhas.length; i++) {
            conteudo.append("BT /F1 9 Tf 10 ").append(y).append(" Td (")
                    .append(linhas[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj ET\n");
            y -= 12;
            if (qr > 0 && i == linhaQr) {
                try {
                    BitMatrix m = new QRCodeWriter().encode(urlQrCode, BarcodeFormat.QR_CODE, 150, 150);
                    for (int px = 0; px < 150; px++) {
                        for (int py = 0; py < 150; py++) {
                            if (m.get(px, py)) {
                                conteudo.append(75 + px).append(' ').append(y - py).append(" 1 1 re\n");
                            }
                        }
                    }
                    conteudo.append("f\n");
                } catch (Exception e) {
                    throw new TelleviaException(-1, "Erro ao gerar QRCODE: " + e.getMessage());
                }
                y -= qr;
            }
        }
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 " + altura + "] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>",
                "<< /Length " + conteudo.length() + " >>\nstream\n" + conteudo + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
        String nome = nomeArquivo.endsWith(".pdf") ? nomeArquivo : nomeArquivo + ".pdf";
        gravar(arquivo(nome, context), pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
