package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Writes the opening line of an NFSe to Persistencia.txt and moves NFSe\EstadoCFe to 1, the state
 * that VendeServNFSe accepts.
 */
class AberturaNfse extends Persistencia {


    //Concatena a tag 'NS' + '00' + '*' + dados enviados, e coloca na estrutura NSxxx*Dados\r\n, que é a linha de uma persistencia.
    //Todas as persistencias devem ser formatadas desta estrutura.

    @Override
    public String gerarPersistencia(String Dados, Context context) {
        Utils.textoPersistencia = TextConcat.concat(
             new StringBuilder("NS00"), Utils.D_ASTERISCO, Dados, "\r\n");

        //Persistencia estrutura    NS    00    *   Param01|Param02|Param03|ParamXX     \r\n
        //                          |     |     |                                   |__|
        //                         Tag  estado  separador                     final de uma linha
        Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt",context);
        // The state is saved only after the line is written. State 1 lets a sale follow, but
        // EncerrarNFSe refuses it, so an NFSe cannot be closed before its first sale.
        Utils.RegAlterarValor("NFSe\\EstadoCFe","1",0,context);
        persistenciaMemoria_flag = true;

        return Utils.textoPersistencia;
    }

    public AberturaNfse() {}

    //Verifica se o arquivo de operacoes está em estado para que se faça a operacao atual
    @Override
    public void   verificaMaquina(Context context) {
        try {
            // State 5 is the one EncerrarNFSe saves, so a new NFSe can open after the previous one
            // was closed.
            Utils.verificarMaquinStatus("0,5,6", 0,context);                //abertura NFSe
        } catch (TelleviaException e)
        {
            // The original error is discarded. Callers only ever see code -131.
            throw new TelleviaException(-131, "NFSe nao em estado de abertura");
        }
    }
}
