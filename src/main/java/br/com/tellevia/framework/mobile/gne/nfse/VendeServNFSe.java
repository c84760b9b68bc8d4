package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Writes one sale line per call, numbered by the shared Utils.contadorItens.
 */
class VendeServNFSe extends Persistencia {


    //Concatena a tag 'NS' + '1' + Contador de itens atuais na fila da persistencia + '*' + dados enviados, e coloca na estrutura ...
    //NS1xxx*Dados\r\n, que é a linha de uma persistencia.

    //Todas as persistencias devem ser formatadas desta estrutura.

    @Override
    public String gerarPersistencia(String Dados, Context context){

    //Persistencia estrutura    NS    1    xxx    *   Param01|Param02|Param03|ParamXX     \r\n
    //                          |     |     |     |                                   |__|
    //                         Tag  estado  contador de itens                   final de uma linha
        Utils.textoPersistencia =
                TextConcat.concat(
                new StringBuilder("NS1").append(
                        Utils.contadorItens) ,
                Utils.D_ASTERISCO,
                Dados,
                "\r\n");


        // Example: when contadorItens is 3, the line starts with "NS13". separarListasPersistencia
        // reads that as tag "1" and contador "3".
        Utils.gerarArquivo(Utils.textoPersistencia, "Persistencia.txt",context);
        // State 2 allows both another sale and closing.
        Utils.RegAlterarValor("NFSe\\EstadoCFe",String.valueOf(2),0,context);

        // The counter advances after the line is written, so each line carries the value held
        // before this call.
        Utils.contadorItens++;

        persistenciaMemoria_flag = true;
        return Utils.textoPersistencia;
    }

    public VendeServNFSe() {}

    //Verifica se o arquivo de operacoes está em estado para que se faça a operacao atual
    @Override
    public void   verificaMaquina(Context context)
    {
        try {
            // Accepts state 1 (just opened) and state 2 (after a previous sale).
            Utils.verificarMaquinStatus(String.valueOf(2) + "," + String.valueOf(1), 0,context);
        } catch (TelleviaException e)
        {
            throw new TelleviaException(-132, "NFSe nao em estado de venda");
        }
    }

}
