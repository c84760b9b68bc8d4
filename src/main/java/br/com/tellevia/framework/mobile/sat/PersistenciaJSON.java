package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Classe criada para gravar arquivo da persistencia no armazenamento interno através de uma String JSON.
 *
 */

public class PersistenciaJSON {

    /**
     * The same file name is used for reading, writing and deleting.
     */
    private static String strNomeDoArquivo = "persistenciaSat.json";

    /**
     * Context of the last carrega, whose app folder persiste writes to (the folder carrega reads).
     */
    private static Context contexto;

    /**A função carrega lê informação em formato JSON existente no armazenamento interno e transforma esse arquivo no objeto de InfCFe.
     *
     * @param contexto
     * @return Retorna o objeto InfCFe lido do arquivo.
     */
    public static InfCFe carrega(Context contexto) throws TelleviaCheckedException{
        // Every failure surfaces as TelleviaCheckedException. An empty file or a parse failure gives
        // code -52, and a TelleviaException keeps its own code and message.
        String strInfCFeJson;
        InfCFe infCFe;
        PersistenciaJSON.contexto = contexto;

        try{
            strInfCFeJson = Utils.fnLerArquivoTexto(strNomeDoArquivo, contexto);

            // An empty file counts as a read error rather than producing an empty InfCFe.
            if(strInfCFeJson.isEmpty())
                throw new TelleviaCheckedException(-52, "Erro na leitura.");

            Gson gson = new Gson();
            infCFe = gson.fromJson(strInfCFeJson, InfCFe.class);

        }catch (TelleviaException de){
            throw new TelleviaCheckedException(de.getCode(), de.getMessage());
        }catch (JsonSyntaxException je){
            throw new TelleviaCheckedException(-52, "Erro na leitura.");
        }
        return infCFe;
    }

    /**
     * A função excluiPersistencia apaga o arquivo de persistencia do armazenamento interno.
     *
     * @param contexto
     */
    public static void excluiPersistencia(Context contexto){
        Utils.apagarArquivo(strNomeDoArquivo, contexto);
    }

    /**A função persiste converte o objeto InfCFe em String JSON e grava no arquivo de persistencia.
     *
     * @param infCFe
     */
    public static void persiste(InfCFe infCFe) throws TelleviaCheckedException {

        try {
            // The file is replaced (deleted, then written), in the folder carrega reads, with a
            // trailing newline.
            Gson gson = new Gson();
            String strInfCFeJson = gson.toJson(infCFe);
            excluiPersistencia(contexto);
            Utils.gerarArquivo(strInfCFeJson.concat("\n"), strNomeDoArquivo, contexto);
        }catch (TelleviaException ioe){
            throw new TelleviaCheckedException(-52, "Erro ao criar persistencia. " );
        }
    }
}
