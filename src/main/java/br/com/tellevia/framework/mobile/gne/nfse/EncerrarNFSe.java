package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Writes the closing line "NS20" and moves NFSe\EstadoCFe to 5. That reopens the cycle for
 * AberturaNfse.
 */
class EncerrarNFSe extends Persistencia {

    @Override
    public String gerarPersistencia(String Dados, Context context){

        //Concatena a tag 'NS' + '20' + '*' + dados enviados, e coloca na estrutura NSxxx*Dados\r\n, que é a linha de uma persistencia.
        //Todas as persistencias devem ser formatadas desta estrutura.

        Utils.textoPersistencia = TextConcat.concat(new StringBuilder("NS20"),
                            Utils.D_ASTERISCO, Dados, "\r\n");

        //Persistencia estrutura    NS    20    *   Param01|Param02|Param03|ParamXX     \r\n
        //                          |     |     |                                   |__|
        //                         Tag  estado  separador                     final de uma linha
        Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt",context);
        // This state does not set persistenciaMemoria_flag, unlike opening and sale.
        Utils.RegAlterarValor("NFSe\\EstadoCFe",String.valueOf(5),0, context);

        return Utils.textoPersistencia;
    }

    public EncerrarNFSe() {}

    //Verifica se o arquivo de operacoes está em estado para que se faça a operacao atual
    @Override
    public void   verificaMaquina(Context context) {
        try {
            // Only state 2, saved by VendeServNFSe, is accepted. An NFSe that was opened but has
            // no sale (state 1) cannot be closed.
            Utils.verificarMaquinStatus(String.valueOf(2), 0,context);
        } catch (TelleviaException e)
        {
            // The original error is discarded. Callers only ever see code -135.
            throw new TelleviaException(-135, "NFSe nao em estado de encerramento");
        }
    }
}
