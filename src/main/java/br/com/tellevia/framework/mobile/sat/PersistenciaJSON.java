package br.com.tellevia.framework.mobile.sat;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;

import g.i_2;
import g.t_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe criada para gravar arquivo da persistencia no armazenamento interno através de uma String JSON.
 *
 */

public class PersistenciaJSON {

    /**
     * The same file name is used for reading, writing and deleting.
     */
    private static String strNomeDoArquivo = "persistenciaSat.json";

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

        try{
            strInfCFeJson = Utils.fnLerArquivoTexto(strNomeDoArquivo, contexto);

            // An empty file counts as a read error rather than producing an empty InfCFe.
            if(strInfCFeJson.isEmpty())
                throw new TelleviaCheckedException(-52, "Erro na leitura.");

            i_2 gson = new i_2();
            infCFe = (InfCFe) gson.a(strInfCFeJson);

        }catch (TelleviaException de){
            throw new TelleviaCheckedException(de.getCode(), de.getMessage());
        }catch (t_2 je){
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
            // The file is overwritten, not appended. Content is written in the platform default
            // charset with a trailing newline.
            File arquivoXML = new File(Environment.getDownloadCacheDirectory(), strNomeDoArquivo);
            FileOutputStream fos = new FileOutputStream(arquivoXML, false);
            i_2 gson = new i_2();
            String strInfCFeJson = gson.a(infCFe);
            fos.write(strInfCFeJson.concat("\n").getBytes());
            fos.close();
        }catch (IOException ioe){
            throw new TelleviaCheckedException(-52, "Erro ao criar persistencia. " );
        }
    }
}
