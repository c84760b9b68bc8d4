/*
 * Builds a JSON-like text for a fiscal document request, computes its MD5 digest as hex, and hands
 * the text, the hash and a pipe to TextConcat.concat. Values go between quotes by plain
 * concatenation. A cancellation also gets the Cfe key, and double quotes in its document become
 * single quotes so they cannot end the Doc value early.
 */
package tellevia.sat.mobile;


import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import br.com.tellevia.framework.mobile.TextConcat;

public final class FiscalDocument
{
    public static String build(final String numeroSessao, final String tipoDocumento, final String codigoAtivacao, final String chaveConsultaCancelar, final String dadosVenda)
    {
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"CA\": \"" + numeroSessao + "\", ");
        builder.append("\"CodAtiv\": \"" + codigoAtivacao + "\", ");
        builder.append("\"TipoDoc\": \"" + tipoDocumento + "\", ");
        if (tipoDocumento.equals(FiscalDocument.DocumentType.CANCELAMENTO))
        {
            String dadosSemAspas = dadosVenda.replace('"', '\'');
            builder.append("\"Cfe\": \"" + chaveConsultaCancelar + "\", ");
            builder.append("\"Doc\": \"" + dadosSemAspas + "\"");
        }
        else
        {
            builder.append("\"Doc\": \"" + dadosVenda + "\"");
        }
        String textoJson = builder.append("}").toString();
        String hash = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest uses the platform default charset. BigInteger drops leading zero digits,
            // so a digest that starts with byte 0x00 prints at most 30 hex characters, and the
            // loop below pads it back to 32.
            byte[] digest = md.digest(textoJson.getBytes());
            BigInteger bigInt = new BigInteger(1,digest);
            hash = bigInt.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while(hash.length() < 32 )
            {
                hash = "0"+hash;
            }
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return TextConcat.concat(textoJson, hash, "|");
    }

    private static class DocumentType
    {
        static final String CANCELAMENTO = "CANCELAMENTO";
    }
}
