package br.com.brirelor.tectoy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import br.com.brirelor.tectoy.service.TecToyService;
import br.com.brirelor.tectoy.service.TecToyServices;

/**
 * Facade over TecToyServices. Every public call goes straight to the service built for the given
 * Dispositivo, so return values and status codes come from there unchanged.
 */
public class TecToy {

    /**
     * Static, and overwritten by every constructor call, so it holds the most recently created
     * instance.
     */
    static TecToy instance;
    private final TecToyServices service;

    /**
     * Cria um objeto para a impressora direcionada ao dispositivo desejado
     *
     * @param dispositivo Tipo do dispositivo {@link Dispositivo}
     * @param context     {@link Context} da aplicação
     */
    public TecToy(Dispositivo dispositivo, Context context) {
        // The service is created once per TecToy and never replaced, so the device type cannot
        // change after construction.
        service = new TecToyService(context, dispositivo);
        // Publishing this here is what makes getInstance work. Creating a second TecToy replaces
        // the shared instance for all callers.
        instance = this;
    }

    /**
     * @return Retorna o Objeto criado
     */
    public static TecToy getInstance() {
        // Returns null until a TecToy has been constructed.
        return instance;
    }

    // Stretches the width to the next multiple of 8 pixels, keeping the height
    private Bitmap scaleImage(Bitmap img){

        Bitmap bmp;

        int w = img.getWidth();
        int h = img.getHeight();
        // Rounds up to the nearest multiple of 8. For example, w = 100 gives 104 and scaleBy
        // 1.04, while w = 96, already a multiple of 8, stays 96.
        float nearestWidthMultipleOf8 = ((w + 7) / 8) * 8;
        float scaleBy = nearestWidthMultipleOf8 / w;

        Matrix m = new Matrix();
        // Only the x axis is scaled and the height stays h, so the image is slightly stretched
        // horizontally.
        m.postScale(scaleBy, 1);

        // filter = true smooths the stretched pixels instead of duplicating columns.
        bmp = Bitmap.createBitmap(img, 0, 0, w, h, m,
                true);

        return bmp;
    }

    /**
     * Abre a gaveta
     */
    public void abrirGaveta() {
        service.abrirGaveta();
    }

    /**
     * Aciona a guilhotina da impressora
     */
    public void acionarGuilhotina() {
        service.acionarGuilhotina();
    }

    /**
     * Ativa o beep nativo da impressora
     *
     * @param Duracao Tempo que o beep permanecerá ativo
     */
    public int beep(int Duracao) {
        return service.beep(Duracao);
    }

    /**
     * Envia uma imagem para o display da impressora
     *
     * @param imag Bitmap para ser enviado ao display da impressora
     */
    public void bmpDisplay(Bitmap imag) {
        service.bmpDisplay(imag);
    }

    /**
     * Cadastra um produto na balança
     *
     * @param idItem           Identificador do produto
     * @param textoItem1       Primeira linha do texto do produto
     * @param textoItem2       Segunda linha do texto do produto
     * @param peso             Peso
     * @param preco            Preço do produto
     * @param idUnidadePesagem Unidade de pesagem
     * @param idTipoEtiqueta   Tipo de etiqueta
     */
    public void cadProdutoBalanca(String idItem, String textoItem1, String textoItem2, String peso, String preco, String idUnidadePesagem, String idTipoEtiqueta) {
        service.cadProdutoBalanca(idItem, textoItem1, textoItem2, peso, preco, idUnidadePesagem, idTipoEtiqueta);
    }

    /**
     * Cadastra uma imagem do sujeito para um ID
     *
     * @param bmp  imagem do sujeito a ser cadastrado
     * @param ID   identificador do sujeito
     * @param tipo tipo de id
     */
    public void cadastrarImagemBiometria(Bitmap bmp, String ID, String tipo) {
        service.cadastrarImagemBiometria(bmp, ID, tipo);
    }

    /**
     * Configura o módulo de leitura de biometria
     */
    public void configLeitor() {
        service.configLeitor();
    }

    /**
     * Retorna a data e hora setados na balança.
     *
     * @return um {@link String} contendo a data e hora setado na balança
     */
    public String dataHoraBalanca() {
        return service.dataHoraBalanca();
    }

    /**
     * Desliga o LED da impressora
     */
    public void desligarLedStatus() {
        service.desligarLedStatus();
    }

    /**
     * Envia imagem de um sujeito para comparação com sujeitos cadastrados.
     *
     * @param Bmp      imagem do sujeito a ser comparado
     * @param callback recebe o resultado da comparação
     */
    public void enviarImagemBiometria(Bitmap Bmp, TecToyReconhecimentoFacialCallback callback) {
        service.enviarImagemBiometria(Bmp, callback);
    }

    /**
     * Escreve texto no display da impressora
     *
     * @param text Texto que será enviado ao display
     */
    public void escreveDisplay(String text) {
        service.escreveDisplay(text);
    }

    /**
     * Escreve texto no display da impressora em duas linhas
     *
     * @param Text1 Texto que será escrito na linha 01 display
     * @param Text2 Texto que será escrito na linha 02 display
     */
    public void escreveDisplay(String Text1, String Text2) {
        service.escreveDisplay(Text1, Text2);
    }

    /**
     * Utiliza o módulo de rádio frequência para gravar um cartão
     *
     * @param msg Esta mensagem será a gravada no cartão
     */
    public void escreverNFC(String msg) {
        service.escreverNFC(msg);
    }

    /**
     * Finaliza a impressão da etiqueta
     */
    public void finalEtiqueta() {
        service.finalEtiqueta();
    }

    /**
     * Verifica se a gaveta está aberta
     *
     * @return um {@link boolean} contendo o status de aberta da gaveta
     */
    public boolean gavetaAberta() {
        return service.gavetaAberta();
    }

    /**
     * Retorna o status do cartao/tag
     *
     * @param Status recebe o status do cartão/tag
     * @return Retorna 0 se OK
     */
    public int getCPUCardState(byte[] Status) {
        return service.getCPUCardState(Status);
    }

    /**
     * Retorna o identificador único da balança
     *
     * @param Versao recebe informação do firmware
     * @param Chave  recebe o ID da balança
     * @return Retorna 0 se OK
     */
    public int getEMID(byte[] Versao, byte[] Chave) {
        return service.getEMID(Versao, Chave);
    }

    /**
     * Envia para a impressora o texto formatado no padrão do sistema (UTF8)
     *
     * @param Texto Texto que será enviado à impressora
     */
    public void imprimir(String Texto) {
        service.imprimir(Texto);
    }

    /**
     * Envia para impressora o dados no formato byte array
     *
     * @param tipoTexto Dados em byte array para a impressão
     */
    public void imprimir(byte[] tipoTexto) {
        service.imprimir(tipoTexto);
    }

    /**
     * Imprime imagem em Preto e Branco, faz a conversão também
     *
     * @param atq Caminho da imagem
     */
    public void imprimirBMP(String atq) {
        service.imprimirBMP(atq);
    }

    /**
     * Imprime a imagem do arquivo informado
     *
     * @param atq Caminho da imagem
     * @return o resultado da impressão
     */
    public boolean imprimirImagem(String atq) {
        // decodeFile returns null when the file is missing or cannot be decoded, and then false
        // is returned.
        Bitmap img = BitmapFactory.decodeFile(atq);
        if (img == null) {
            return false;
        }
        img = scaleImage(img);

        // This overload always cuts the paper.
        return service.imprimirImagem(img, true);
    }

    /**
     * Imprime a imagem do arquivo informado
     *
     * @param caminho     Caminho da imagem
     * @param cortarPapel se verdadeiro/true corta o papel no final da impressão
     * @return o resultado da impressão
     */
    public boolean imprimirImagem(String caminho, boolean cortarPapel) {
        // Same null case as the single-argument overload: an undecodable path returns false.
        Bitmap img = BitmapFactory.decodeFile(caminho);
        if (img == null) {
            return false;
        }
        img = scaleImage(img);

        return service.imprimirImagem(img, cortarPapel);
    }

    /**
     * Função para impressão de um QrCode
     *
     * @param url             Url ou texto
     * @param nivelDeCorrecao Nível de correção de erro
     * @param largura         Largura do módulo
     */
    public void imprimirQrCode(String url, String nivelDeCorrecao, int largura) {
        service.imprimirQrCode(url, nivelDeCorrecao, largura);
    }

    /**
     * Inicia a comunicação com a balança
     *
     * @param ip    Endereço IP da balança
     * @param porta Porta da balança
     */
    public void iniciarBalanca(String ip, String porta) {
        service.iniciarBalanca(ip, porta);
    }

    /**
     * Inicia a camera de profundidade
     */
    public void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback) {
        service.iniciarCameraProfundidade(callback);
    }

    /**
     * Inicializa o leitor NFC
     */
    public void iniciarNFC() {
        service.iniciarNFC();
    }

    /**
     * Inicializa o NFC
     *
     * @param intent   intent recebida pela aplicação
     * @param callback recebe os dados lidos
     */
    public void iniciarNFC(Intent intent, TecToyNfcCallback callback) {
        // Argument order differs here, because the service takes the callback first and the intent
        // second.
        service.iniciarNFC(callback, intent);
    }

    /**
     * Inicia o Scanner
     */
    public void iniciarScanner(TecToyScannerCallback callback) {
        service.iniciarScanner(callback);
    }

    /**
     * Realiza a leitura do peso da balança.
     *
     * @param callbackPeso recebe o peso lido
     */
    public void lerPeso(TectoyBalancaCallback callbackPeso) {
        service.lerPeso(callbackPeso);
    }

    /**
     * Liga o LED de acordo com a cor selecionada por parâmetro.
     *
     * @param param Selecionar a cor do Led
     */
    public void ligarLedStatus(CorLed param) {
        service.ligarLedStatus(param);
    }

    /**
     * Apaga todo o conteúdo do display da impressora.
     */
    public void limparDisplay() {
        service.limparDisplay();
    }

    /**
     * Liga o LED piscando, aceso e apagado pelo tempo informado
     *
     * @param cor   selecionar qual cor
     * @param tempo tempo aceso e apagado, em milissegundos
     */
    public void loopLigarStatus(CorLed cor, int tempo) {
        // tempo is passed on unchanged, with no range check here.
        service.loopLigarStatus(cor, tempo);
    }

    /**
     * Retorna o Mac da balança
     *
     * @return Retorna o Mac address
     */
    public String macBalanca() {
        return service.macBalanca();
    }

    /**
     * Retorna o modelo do scanner conectado ao dispositivo.
     *
     * @return o modelo do scanner
     */
    public String modeloScanner() {
        return service.modeloScanner();
    }

    /**
     * Verifica intent
     *
     * @param atq intent recebida pela activity
     */
    public void onNewIntentNFC(Intent atq) {
        service.newIntent(atq);
    }

    /**
     * onPause
     *
     * @param ctx activity em pausa
     */
    public void onPauseNFC(Activity ctx) {
        service.onPause(ctx);
    }

    /**
     * onResume
     *
     * @param ctx activity retomada
     * @param pi  intent pendente repassada ao serviço
     */
    public void onResumeNFC(Activity ctx, PendingIntent pi) {
        service.onResume(ctx, pi);
    }

    /**
     * Para o scanner
     */
    public void pararScanner() {
        service.pararScanner();
    }

    public void posicionarEtiqueta() {
        service.posicionarEtiqueta();
    }

    /**
     * Exibe um QR code no display
     *
     * @param param texto a ser exibido no QR Code
     */
    public void qrCodeDisplay(String param) {
        service.qrCodeDisplay(param);
    }

    /**
     * Faz a leitura dos dados no cartão
     *
     * @param CampoMedicao Bloco onde quer a leitura
     * @param Chave        Chave de acesso
     * @param TCard        Tipo de chave, A ou B
     * @param Nan          Retorno da informação lida
     * @return Retorna 0 se OK
     */
    public int readNAN(int CampoMedicao, byte[] Chave, byte[] TCard, byte[] Nan) {
        // Nan is an output buffer supplied by the caller. This method does no length check on it
        // or on Chave.
        return service.readNAN(CampoMedicao, Chave, TCard, Nan);
    }

    /**
     * Faz a leitura dos dados no tag
     *
     * @param chave Chave de acesso
     * @param atq   Retorno da informação lida
     * @return Retorna 0 se OK
     */
    public int readSBInfo(byte[] chave, byte[] atq) {
        return service.readSBInfo(chave, atq);
    }

    /**
     * Autentica o acesso a um determinado bloco do cartão
     *
     * @param Block    Bloco do cartão
     * @param Password Chave
     * @return Retorna 0 se OK
     */
    public int rfAuthEntication(int Block, byte[] Password) {
        return service.rfAuthEntication(Block, Password);
    }

    /**
     * Solicita uma chave de acesso
     *
     * @param BlockAddr - Endereço do bloco ao qual a função ira ler
     * @param type      - O tipo da chave
     * @return Retorna 0 se OK
     */
    public int rfCard(byte[] BlockAddr, byte[] type) {
        return service.rfCard(BlockAddr, type);
    }

    /**
     * Subtrai o valor de um bloco.
     *
     * @param SourceAddr Bloco a ser subtraído
     * @param Value      Valor que será subtraído no Bloco
     * @return Retorna 0 se OK
     */
    public int rfDecrement(int SourceAddr, int Value) {
        // Value is passed through as given, and nothing here guards against negative amounts.
        return service.rfDecrement(SourceAddr, Value);
    }

    /**
     * Incrementa o valor de um bloco
     *
     * @param SourceAddr Bloco onde será lido o valor para incremento
     * @param Value      Valor que será incrementado no Bloco
     * @return Retorna 0 se OK
     */
    public int rfIncrement(int SourceAddr, int Value) {
        return service.rfIncrement(SourceAddr, Value);
    }

    /**
     * Inclui que um bloco guarde um certo valor
     *
     * @param Block      Bloco onde irá incluir o valor
     * @param InitialVal valor a ser escrito no Bloco
     * @return Retorna 0 se OK
     */
    public int rfInitVal(int Block, int InitialVal) {
        return service.rfInitVal(Block, InitialVal);
    }

    /**
     * Faz a leitura dos dados no tag
     *
     * @param BlockAddr Bloco ao qual esta sendo solicitado
     * @param Rd        Retorno da informação solicitada
     * @return Retorna 0 se OK
     */
    public int rfRead(int BlockAddr, byte[] Rd) {
        return service.rfRead(BlockAddr, Rd);
    }

    /**
     * Lê o valor de um bloco
     *
     * @param SourceAddr Bloco ao qual será lido o valor
     * @param Value      retornara o valor que foi lido do bloco
     * @return Retorna 0 se OK
     */
    public int rfReadVal(int SourceAddr, int[] Value) {
        // The read value comes back through the array, while the return value is only the status
        // code.
        return service.rfReadVal(SourceAddr, Value);
    }

    /**
     * Faz a gravação dos dados no tag
     *
     * @param BlockAddr Bloco ao qual esta sendo solicitado
     * @param Value     Dados que serão gravados no bloco
     * @return Retorna 0 se OK
     */
    public int rfWrite(int BlockAddr, byte[] Value) {
        return service.rfWrite(BlockAddr, Value);
    }

    /**
     * Encerra a comunicação com o cartão
     *
     * @return Retorna 0 se OK
     */
    public int rfhalt() {
        return service.rfhalt();
    }

    /**
     * Consulta o status da impressora
     *
     * @return o {@link StatusImpressora} atual da impressora
     */
    public StatusImpressora statusImpressora() {
        return service.statusImpressora();
    }
}
