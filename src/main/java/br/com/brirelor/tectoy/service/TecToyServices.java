package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

/**
 * <p>
 * Interface relaciona das funcionalidades dos servicos da biblioteca itfasttectoy.
 */
public interface TecToyServices {

    /**
     *
     * Imprime um texto.
     *
     * @param texto informar aqui o texto que será impresso
     *
     * @return verdadeiro/true para o caso sucesso da impressão.
     */
    boolean imprimir(String texto);


    /**
     *
     * Imprime um array de bytes.
     *
     *
     * @param dados informe um array de bytes a ser impresso
     * @return verdadeiro/true para o caso sucesso da impressão.
     */
    boolean imprimir(byte[] dados);


    /**
     *
     * Imprime uma imagem.
     *
     * @param bitmap informe aqui a imagem (bitmap) a ser impresso
     * @param cortarPapel se verdadeiro/true corta o papel no final da impressão da imagem
     * @return verdadeiro/true para o caso sucesso da impressão.
     */
    boolean imprimirImagem(Bitmap bitmap, boolean cortarPapel);



    /**
     *
     * Imprime um qrcode/barras.
     *
     * @param url informe os dados a serem impressos
     * @param nivelDeCorrecao nível de correção de erro
     * @param largura largura do módulo
     */
    void imprimirQrCode(String url, String nivelDeCorrecao, int largura);


    /**
     *
     * Consulta sobre o status da impressora
     *
     * @return StatusImpressora
     */
    StatusImpressora statusImpressora();


    /**
     *
     * Posiciona a etiqueta mark para impressão.
     *
     */
    void posicionarEtiqueta();


    /**
     *
     * Alimenta/ejeta a etiqueta mark.
     *
     */
    void finalEtiqueta();


    /**
     *
     * Corta a etiqueta mark.
     *
     */
    void acionarGuilhotina();


    /**
     *
     * Abri gaveta acoplada a impressora.
     *
     */
    void abrirGaveta();


    /**
     *
     * Retorna verdadeiro/true em caso de sucesso da abertura da gaveta e falso/false quando falha.
     *
     * @return verdadeiro / falso
     */
    boolean gavetaAberta();


    /**
     *
     * Imprime um bmp em local do sdcard informado.
     *
     * @param file informar o caminho absoluto do arquivo/imagem
     */
    void imprimirBMP(String file);


    /**
     *
     * Envia  uma imagem (bitmap doado) para o display da impressora.
     *
     * @param bmp Informa a imagem a ser exibido
     */
    void bmpDisplay(Bitmap bmp);


    /**
     *
     * Limpa tela do display
     *
     */
    void limparDisplay();


    /**
     *
     * Exibe um qrcode no display da impressora.
     *
     * @param codigo codigo a ser impresso no display qrcode
     */
    void qrCodeDisplay(String codigo);


    /**
     *
     * Exibe texto no display da impressora.
     *
     * @param texto texto a ser exibido.
     */
    void escreveDisplay(String texto);


    /**
     *
     * Exibe o texto em 2 linhas no display.
     *
     * @param texto1 Texto a ser exibido na primeira linha
     * @param texto2 Texto a ser exibido na segunda linha do display da impressora
     */
    void escreveDisplay(String texto1, String texto2);


    /**
     *
     * Inicia Intent ou service doo scan interno
     *
     * @param callback Retorno a ser exibido BARCODE
     */
    void iniciarScanner(TecToyScannerCallback callback);



    /**
     *
     * Pausa o scan interno
     *
     */
    void pararScanner();


    /**
     *
     * Informa sobre qual leitor está sendo utilizado
     *
     * @return modelo do scanner
     */
    String modeloScanner();


    /**
     *
     * Controla o beep do device.
     *
     * @param ms quantidade de tempo em millisegundos do som de beep
     */
    int beep(int ms);


    /**
     *
     * Inicia inicialização para leitura da tag.
     *
     */
    void iniciarNFC();


    /**
     * Overload taking a TecToyNfcCallback and the Intent to process, unlike the parameterless
     * form.
     */
    void iniciarNFC(TecToyNfcCallback cb, Intent intent);

    void escreverNFC(String txt);

    /**
     *
     * Responsável parar o retorno do nfc.
     *
     */
    void onPause(Activity act);


    /**
     *
     * Responsável retomar/reinicializar o nfc.
     *
     */
    void onResume(Activity act, PendingIntent intent);


    /**
     *
     * Método para tratar os eventos para detectar as tags.
     *
     * @param intent Intent data
     */
    void newIntent(Intent intent);

    void configLeitor();

    /**
     * Returns an int status. Arrays are passed by reference, so byte array arguments can carry
     * results back to the caller.
     */
    int getEMID(byte[] data, byte[] uid);

    int readNAN(int mode, byte[] uid, byte[] nan, byte[] psw);

    int readSBInfo(byte[] uid, byte[] data);

    /**
     * Weight is delivered through TectoyBalancaCallback, not returned.
     */
    void lerPeso(TectoyBalancaCallback cb);

    /**
     * The scale's IP address and port, both given as strings.
     */
    void iniciarBalanca(String ip, String porta);

    String macBalanca();

    //Inclusão de peso na etiqueta mark
    void cadProdutoBalanca(String idItem, String textoItem1, String textoItem2, String peso, String preco, String idUnidadePesagem,
                           String idTipoEtiqueta);

    //mode
    //Apenas no valor da venda   = 1
    //Valor x peso e valor venda = 2
    //Produto, valor x peso e valor da venda = 3

    String dataHoraBalanca();

    void ligarLedStatus(CorLed cor);

    void desligarLedStatus();

    void loopLigarStatus( CorLed cor, int tempo);



    /*
    >                   Retorna
       * 64	       -> Sucesso
       * -255 (0xFF) -> Senha invalida
       * -248 (0xF8) -> Detectou falha no endereço ou houve malformação no pacote (LRC/CRC)
       * -319	       -> Timeout
       * -2	       -> Sem tag
       *
       * rfhalt realiza o descanso/halt do cartão, através desse fica livre (é idle) para leitura de outro periférico.
     */
    int rfhalt();


    /*
    >                 Descrição
       * CIN          -> Numero lógico do CSN (esse repassado no rfcard)
       * *Input
       * Byte[0]      -> Número lógico do cartão CSN
       *
      *> Retornos
       * Sucesso      -> 0 ou 256
       * SenhaErro    -> -255 (0xFF)
       * Timeout      -> -319
       * DiffOfCSN    -> -210 (0xD2)  mandado um não véspero do retorno
       * Passivate    -> -2
       * Err2         -> -18  falha no processo de ativação do card
       * Err3         -> -17
       * Err4         -> -16 ?
    */
    int rfCard(byte[] input, byte[] CIN);


    /*
    >                 Descrição
       * mode         -> Modo de acesso (segundo manual)
       * KEY          -> SPI senha
       *
      *> Retornos
       * Sucesso      -> 0 ou 256
       * SenhaErro    -> -255 (0xFF)
       * Timeout      -> -319 tempo de resposta do dispositivo
       * Passivate    -> -2
       * Err2         -> -12
    */
    int rfAuthEntication(int mode, byte[] key);


    /**
     * Int result, like the rf methods documented above, with block data passed through the data
     * array.
     */
    int rfRead(int block, byte[] data);

    int rfInitVal(int nBlock, int value);


    /**
     * value is an array so the block value can come back beside the int status.
     */
    int rfReadVal(int nBlock, int[] value);

    /**
     * Increment and decrement apply value to block nBlock and return an int status.
     */
    int rfIncrement(int nBlock, int value);

    int rfDecrement(int nBlock, int value);

    int rfWrite(int block, byte[] data);     //Write block

    /**
     * Registers a face image together with a name and a serial.
     */
    void cadastrarImagemBiometria(Bitmap bitmap, String nome, String serial);

    /**
     * The recognition result arrives through the callback rather than a return value.
     */
    void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback);

    /**
     * Distance arrives through TecToyCameraProfundidadeCallback, the same callback type
     * TecToyDepthCam reports centre distances to.
     */
    void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback);

    /**
     * STATOS is a caller-supplied byte array; the return value is an int.
     */
    int getCPUCardState(byte[] STATOS);
}
