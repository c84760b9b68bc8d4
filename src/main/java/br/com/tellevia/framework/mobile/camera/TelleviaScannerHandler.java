package br.com.tellevia.framework.mobile.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.com.tellevia.framework.mobile.camera.dependencies.DecodeThread;
import br.com.tellevia.framework.mobile.camera.dependencies.ViewfinderResultPointCallback;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
final class TelleviaScannerHandler extends Handler {

    /**
     * Enum dos possiveis status
     */
    public enum State {

        /**
         * PREVIEW means a frame is requested and awaiting decode. SUCCESS means a code was decoded
         * and no new frame is requested yet. DONE means shutting down.
         */
        PREVIEW, SUCCESS, DONE
    }
    // Handlers
    /**
     * Atributo recebe instancia dos handlers
     */
    private final TelleviaScanner telleviaScanner;
    /**
     * Atributo de controle da thread de decode
     */
    private final DecodeThread decodeThread;
    // Estado atual
    /**
     * Atributo de controle do estado PREVIEW, SUCCESS ou DONE
     */
    private State state;

    /**
     * Metodo construtor
     */
    public TelleviaScannerHandler(TelleviaScanner telleviaScanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.telleviaScanner = telleviaScanner;
        this.decodeThread = new DecodeThread(telleviaScanner, decodeFormats,
                characterSet, new ViewfinderResultPointCallback(
                        telleviaScanner.getViewfinderView()));
        // The decode thread must run before frames are requested, because they are sent to its
        // handler.
        this.decodeThread.start();
        // Set to SUCCESS so restartPreviewAndDecode, which acts only from SUCCESS, issues the
        // first frame and focus requests.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Metodo responsavel por reiniciar a preview e o decode quando o estado for SUCCESS
     */
    private void restartPreviewAndDecode() {
        // The guard keeps a second frame and focus request from being issued while one is already
        // pending.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
                    IVariaveisScaner.decode);
            CameraManager.get().requestAutoFocus(this, IVariaveisScaner.autoFocus);
            telleviaScanner.drawViewfinder();
        }
    }

    /**
     * Metodo responsavel por retonar a mensagem para TelleviaScanner
     */
    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == IVariaveisScaner.autoFocus) {
            // Focus is requested again only while in PREVIEW, so the loop stops after a successful
            // decode or a quit.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, message.what);
            }
        } else if (what == IVariaveisScaner.decodeSucceeded) {
            // Tratar Codigo de Barras
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle
                    .getParcelable("barcode_bitmap");
            this.telleviaScanner.getDecode().handleDecode(
                    (Result) message.obj, barcode);
        } else {
            // Message codes other than decodeFailed and returnScanResult are ignored.
            if (what != IVariaveisScaner.decodeFailed) {
                if (what != IVariaveisScaner.returnScanResult) {
                    return;
                }
                // Trata o resultado
                // Jogar essa resultado para o handle lerCodigoDeBarrasAssincrono
                Intent intent = (Intent) message.obj;
                String codigoDeBarras = intent.getStringExtra("SCAN_RESULT");
                String formato = intent.getStringExtra("SCAN_RESULT_FORMAT");
                TelleviaScanResult telleviaScanResult = new TelleviaScanResult(codigoDeBarras, formato);
                message.obj = telleviaScanResult;
                this.telleviaScanner.getCallBackHandle().handleMessage(message);
                // Inicia a leitura de novo
                this.telleviaScanner.continueLeitura();
            }
            // We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
                    IVariaveisScaner.decode);
        }
    }

    /**
     * Metodo responsavel por finalizar a captura do frame, aguardando o fim da thread de decode.
     */
    public void quitSynchronously() {
        // Set to DONE first so late autofocus messages do not request focus again.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), IVariaveisScaner.quit);
        quit.sendToTarget();
        try {
            // An interrupt is swallowed, so the method can return before the decode thread has
            // ended.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(IVariaveisScaner.decodeSucceeded);
        removeMessages(IVariaveisScaner.decodeFailed);
    }
}
