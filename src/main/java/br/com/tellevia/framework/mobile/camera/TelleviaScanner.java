/*
 * Builds a barcode scanner inside a FrameLayout supplied by the caller. The constructor stacks a
 * camera SurfaceView, a viewfinder overlay and a status label in that container, and creates a
 * TelleviaDecoder tied to this scanner. The static inicializar overloads first parse an
 * "@SCAN(key=value;...)" configuration string through initConfs. lerCodigoDeBarrasAssincrono opens
 * the camera and starts decoding, and delivers results to the caller's Handler. finalizarLeitura
 * stops decoding and closes the camera, and it also runs when the surface is destroyed. On
 * failure, public methods either return -1 or throw, depending on the conf.trataExcecao flag.
 */
package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.tellevia.framework.mobile.camera.dependencies.ISendHandler;
import br.com.tellevia.framework.mobile.camera.dependencies.ViewfinderView;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;

/**
 * Acts as the ISendHandler that the decoding side calls back into. It is also the surface callback
 * whose destroy event ends reading.
 */
public class TelleviaScanner implements ISendHandler, SurfaceHolder.Callback {

    // Controle de Sincronismo
    private static Object objSync = new Object();

    // Camera
    private TelleviaDecoder decoder;
    /**
     * Bottom layer of the container; its holder is what the camera driver draws the preview into.
     */
    private SurfaceView surface;
    /**
     * True while this scanner holds the camera open for reading, not when the surface exists.
     * lerCodigoDeBarrasAssincrono sets it and finalizarLeitura clears it, so a second read request
     * does not reopen the driver.
     */
    private boolean hasSurface;

    // Views
    private FrameLayout container;
    private TextView statusView;
    private ViewfinderView viewfinderView;

    // Activity
    private Activity parentAct;
    /**
     * Used as the tag for every debug log line.
     */
    private String nomeFachada;

    // Configuracao
    private TelleviaConfigScanner conf;

    // Handler
    private Handler lerCodigoHandler;

    /**
     * Can only be called from the inicializar overloads, so the configuration is always parsed
     * before the camera or views are set up.
     */
    private TelleviaScanner(Activity parentAct, FrameLayout container, String nomeFachada, TelleviaConfigScanner conf) {
        this.nomeFachada = nomeFachada;
        log(1, "Faz novo Scanner");
        hasSurface = false;
        this.parentAct = parentAct;
        this.conf = conf;
        this.container = container;
        // The decoder gets the same conf object. confParametros replaces it with a new one after
        // settings change.
        decoder = new TelleviaDecoder(this, conf);

        // Inicializa a camera
        CameraManager.init(parentAct.getApplication(), container, this.conf);

        statusView = new TextView(this.parentAct, null);
        viewfinderView = new ViewfinderView(this.parentAct);
        surface = new SurfaceView(this.parentAct);
        SurfaceHolder holder = surface.getHolder();
        holder.addCallback(this);
        // Push buffers are what camera preview needs on older Android levels.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The order of addView sets the stacking: preview at the bottom, viewfinder above it,
        // status text on top.
        container.addView(surface);
        container.addView(viewfinderView);
        container.addView(statusView);

        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        log(16, "Novo Scanner criado!");
    }

    /**
     * Uses "SCANNER" as the log tag and an empty configuration, which keeps the defaults of a
     * fresh TelleviaConfigScanner.
     */
    public static TelleviaScanner inicializar(Activity app, FrameLayout container) {
        return TelleviaScanner.inicializar(app, container, "SCANNER", "");
    }

    /**
     * Passes an empty name, which is kept as is because only a null name is replaced with
     * "SCANNER".
     */
    public static TelleviaScanner inicializar(Activity app, FrameLayout container, String configuracao) {
        return TelleviaScanner.inicializar(app, container, "", configuracao);
    }

    /**
     * Returns null on any failure, unless the raw configuration text contains TRATAEXCECAO and the
     * text after the next '=' starts with TRUE in any case. The raw string is read because no
     * config object exists yet. TelleviaScanException is rethrown unchanged; other exceptions are
     * wrapped in TelleviaException.
     */
    public static TelleviaScanner inicializar(Activity app, FrameLayout container, String nomeFachada, String configuracao) {
        try {
            String nomeFachadaTratado = (nomeFachada == null) ? "SCANNER" : nomeFachada;
            TelleviaConfigScanner conf = TelleviaScanner.initConfs(configuracao, new TelleviaConfigScanner());
            return new TelleviaScanner(app, container, nomeFachadaTratado, conf);
        } catch (TelleviaScanException e) {
            int indexTrataExcecao = configuracao.indexOf("TRATAEXCECAO");
            if (indexTrataExcecao != -1) {
                String subConfiguracaoTrataExcecao = configuracao.substring(indexTrataExcecao);
                // The text from TRATAEXCECAO onward is cut after the next '='. For example,
                // "@SCAN(TRATAEXCECAO=true)" leaves "true)", which upper-cases to "TRUE)", so the
                // exception is rethrown.
                if (subConfiguracaoTrataExcecao.substring(subConfiguracaoTrataExcecao.indexOf("=") + 1)
                        .toUpperCase().startsWith("TRUE")) {
                    throw e;
                }
            }
        } catch (Exception e) {
            int indexTrataExcecao = configuracao.indexOf("TRATAEXCECAO");
            if (indexTrataExcecao != -1) {
                String subConfiguracaoTrataExcecao = configuracao.substring(indexTrataExcecao);
                if (subConfiguracaoTrataExcecao.substring(subConfiguracaoTrataExcecao.indexOf("=") + 1)
                        .toUpperCase().startsWith("TRUE")) {
                    throw new TelleviaException(ErrorMessageFormatter.format(
                            e,
                            new StringBuilder("Nao pode construir o Scaner.[CAUSE : "),
                            "]"
                    ));
                }
            }
        }
        // Reached only when the exception was swallowed, so callers must check for null.
        return null;
    }

    private static TelleviaConfigScanner initConfs(String configuracao, TelleviaConfigScanner conf) {
        // An empty string is not an error; conf comes back untouched.
        if (configuracao.equals("")) {
            return conf;
        }
        char primeiro = configuracao.charAt(0);
        if (primeiro == '@') {
            // Anything before the first "@SCAN" is ignored, as long as the string itself starts
            // with '@'.
            int firstIndex = configuracao.indexOf("@SCAN");
            if (firstIndex == -1) {
                throw new TelleviaScanException("Identificador de Scan nao encontrado!");
            }
            String novaConfiguracao = configuracao.substring(firstIndex);
            if (novaConfiguracao.indexOf("(") == -1 || novaConfiguracao.indexOf(")") == -1) {
                throw new TelleviaScanException("Formatacao incorreta. Nao foi identificado o '('"
                        + " e o ')' que delimitam o identificador de configuracao "
                        + "@SCAN");
            } else {
                // Keeps text only up to the first ')', so anything after the block is ignored.
                novaConfiguracao = novaConfiguracao.substring(0, novaConfiguracao.indexOf(")") + 1);
                String[] parametroSplit = novaConfiguracao.split("@SCAN|\\(|\\)|;");

                // "@SCAN()" splits into nothing but empty pieces, and all of them are dropped,
                // giving length 0. So a block with no parameters ends up here.
                if (parametroSplit.length < 3) {
                    throw new TelleviaScanException("Nao foi encontrado parametros para o identificador "
                            + "@SCAN"
                            + ". Pelo menos um deve ser configurado.");
                } else {
                    for (int i = 2; i < parametroSplit.length; i++) {
                        // An empty piece such as in "@SCAN(A=1;;B=2)" is reported as parameter
                        // i-1, which counts from 1.
                        if (parametroSplit[i].trim().equals("")) {
                            throw new TelleviaScanException("Parametro de inicializacao incorreto!"
                                    + " Cheque o parametro "
                                    + (i - 1)
                                    + " do identificador "
                                    + "@SCAN"
                                    + ".");
                        }
                        String[] keyValue = parametroSplit[i].split("=");
                        // Rejects "A", "A=" (the split drops the trailing empty value) and
                        // "A=1=2".
                        if (keyValue.length != 2) {
                            throw new TelleviaScanException("Parametro de inicializacao incorreto!"
                                    + " Cheque o parametro "
                                    + (i - 1)
                                    + " do identificador "
                                    + "@SCAN"
                                    + ".");
                        } else {
                            // Parameters are applied one at a time, so when a later parameter is
                            // bad, the earlier ones are already in conf.
                            conf.defineConfiguracao(keyValue[0].toUpperCase().trim(), keyValue[1].trim());
                        }
                    }
                    return conf;
                }
            }
        } else {
            throw new TelleviaScanException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
        }
    }

    /**
     * Applies new settings on top of the current ones. If a read is running, it stops it, rebuilds
     * the decoder and camera setup, and restarts reading with the Handler stored by the last
     * lerCodigoDeBarrasAssincrono call.
     */
    public int confParametros(String configuracoes) {
        int erro = 0;
        try {
            conf = TelleviaScanner.initConfs(configuracoes, conf);
            boolean reiniciarLeitura = false;
            if (decoder.isDecoding()) {
                // This clears hasSurface and closes the driver, which lets the restart below
                // reopen the camera with the new settings.
                this.finalizarLeitura();
                reiniciarLeitura = true;
            }
            decoder = new TelleviaDecoder(this, conf);

            // Inicializa a camera
            CameraManager.init(parentAct.getApplication(), container, conf);

            if (reiniciarLeitura) {
                this.lerCodigoDeBarrasAssincrono(lerCodigoHandler);
            }
            return erro;
        } catch (TelleviaScanException e) {
            // trataExcecao is read after parsing, so a TRATAEXCECAO value set earlier in this same
            // string already counts.
            if (conf.trataExcecao) {
                throw e;
            }
            return -1;
        } catch (Exception e) {
            if (conf.trataExcecao) {
                throw new TelleviaException(ErrorMessageFormatter.format(e,
                        new StringBuilder("Falha na configuracao de parametros.[CAUSE : "),
                        "]"));
            }
            return -1;
        }

    }

    /**
     * Each step checks for null, so this can run before reading ever started or twice in a row,
     * for example from surfaceDestroyed.
     */
    public int finalizarLeitura() {
        int erro = 0;
        try {
            hasSurface = false;
            if (this.decoder != null) {
                this.decoder.stopDecoding();
            }
            // Close the camera
            if (CameraManager.get() != null) {
                CameraManager.get().closeDriver();
            }
            this.viewfinderView.drawResultBitmap(null);
            return erro;
        } catch (Exception e) {
            if (conf.trataExcecao) {
                throw new TelleviaException(ErrorMessageFormatter.format(e,
                        new StringBuilder("Falha na finalizacao da leitura.[CAUSE : "),
                        "]"));
            }
            return -1;
        }
    }

    /**
     * Writes only msg, at debug level, under the nomeFachada tag.
     */
    private void log(int key, String msg) {
        Log.d(this.nomeFachada, msg);
    }

    /**
     * TelleviaScannerHandler calls this after passing a result to the caller, to show the ready
     * text and resume decoding.
     */
    public void continueLeitura() {
        resetStatusView();
        this.decoder.startDecoding();
        this.viewfinderView.drawViewfinder();
    }

    /**
     * Called from the capture handler each time it restarts preview; the viewfinder is redrawn
     * only while the decoder is active.
     */
    public void drawViewfinder() {
        if (this.decoder.isDecoding()) {
            this.viewfinderView.drawViewfinder();
        }
    }

    /**
     * Null until lerCodigoDeBarrasAssincrono runs. TelleviaScannerHandler calls its handleMessage
     * directly with a TelleviaScanResult in message.obj.
     */
    public Handler getCallBackHandle() {
        return this.lerCodigoHandler;
    }

    public CameraManager getCameraManager() {
        return CameraManager.get();
    }

    public TelleviaDecoder getDecode() {
        return this.decoder;
    }

    /**
     * Gives the decoding side the decoder's Handler, so messages go to the current decoder even
     * after confParametros replaces it.
     */
    @Override
    public Handler getHandler() {
        return this.decoder.getHandler();
    }

    public Activity getParentActivity() {
        return this.parentAct;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Always stores the new Handler. Only the first call after a stop actually opens the camera,
     * so repeated calls while reading just switch the result receiver and return 0.
     */
    public int lerCodigoDeBarrasAssincrono(Handler lerCodigo) {
        int erro = 0;
        boolean iniciando = false;
        try {
            log(256, "Lendo Assincronamente...");
            this.lerCodigoHandler = lerCodigo;

            // The lock is static, so camera opening is serialized across all scanner instances.
            synchronized (TelleviaScanner.objSync) {

                if (!hasSurface) {
                    hasSurface = true;
                    iniciando = true;
                    resetStatusView();
                    log(256, "Iniciando Camera...");
                    // The current display rotation goes to openDriver along with the preview
                    // surface.
                    int displayRotation = parentAct.getWindowManager().getDefaultDisplay().getRotation();
                    // Momento em que a preview é aberta de fato!
                    if (CameraManager.get() == null) {
                        // Inicializa a camera, se a referencia for nula
                        CameraManager.init(parentAct.getApplication(), container, this.conf);
                    }

                    CameraManager.get().openDriver(displayRotation, surface.getHolder());
                    log(256, "Iniciando Decode...");
                    // Momento em que é iniciado de fato a leitura de códigos de barras!
                    this.decoder.startDecoding();
                }
                return erro;
            }
        } catch (Exception e) {
            // Only the call that began opening the camera undoes it. A failure in a repeated call
            // leaves a running read alone.
            if (iniciando) {
                hasSurface = false;
                if (CameraManager.get() != null) {
                    CameraManager.get().closeDriver();
                }
            }
            if (conf.trataExcecao) {
                throw new TelleviaException(ErrorMessageFormatter.format(e,
                        new StringBuilder("Falha na inicializacao da leitura.[CAUSE : "),
                        "]"));
            }
            return -1;
        }
    }

    public int lerCodigoDeBarras(String[] strReturns, String[] strInput) {
        return -1;
    }

    /**
     * Shows the ready text and makes the status label and viewfinder visible.
     */
    public void resetStatusView() {
        this.statusView.setText("Pronto para Ler o Codigo de barras...");
        this.statusView.setVisibility(View.VISIBLE);
        this.viewfinderView.setVisibility(View.VISIBLE);
    }

    public void setStatusText(String texto) {
        statusView.setText(texto);
    }

    /**
     * Does nothing; the preview surface is used only when lerCodigoDeBarrasAssincrono opens the
     * driver.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Ends reading and releases the camera when the preview surface goes away. The caller must
     * call lerCodigoDeBarrasAssincrono again to resume.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.finalizarLeitura();
    }
}
