package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import br.com.tellevia.framework.mobile.camera.dependencies.BeepManager;
import br.com.tellevia.framework.mobile.camera.dependencies.DecodeFormatManager;
import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Vector;

/**
 * Controla o TelleviaScannerHandler que realiza a decodificacao e trata
 * o resultado da leitura, devolvendo-o por meio de uma Intent.
 */
class TelleviaDecoder {
	/**
	 * Milliseconds before the result Intent is delivered, leaving the drawn result visible on the
	 * viewfinder.
	 */
	private static final long INTENT_RESULT_DURATION = 1500L;
	
	// Objetos.
	private TelleviaScanner scanner;
	private TelleviaScannerHandler handler;
	private TelleviaConfigScanner conf;
    private BeepManager beepManagerNull;
    private BeepManager beepManager;
	// Variaveis de monitoria.
	private boolean isDecoding;
	// Vetores.
	private Vector<BarcodeFormat> decodeFormats;
	
	public TelleviaDecoder (TelleviaScanner scanner, TelleviaConfigScanner config) {
		this.scanner = scanner;
		this.conf = config;
        
        /*
         * Define a configuracao do BeepManager nulo, sem som e sem vibracao.
         * O idBeepCode = 0, indica o som nulo.
         */        
        ZXingLibConfig configuracaoBeep = new TelleviaConfigScanner();
        configuracaoBeep.playBeepOnDecoded = false; // desativando Beep
        configuracaoBeep.vibrateOnDecoded = false; // desabilitando Vibracao
        this.beepManagerNull = new BeepManager(null,0,configuracaoBeep);
      
        /* Quando existe configuracao do BeepManager isso eh feito na Classe
         * TelleviaConfigScanner, e eh definida por idBeepCode
         */
        if(config.idBeepCode == 0){
        	this.beepManager = this.beepManagerNull;
        }
        else{
            this.beepManager = new BeepManager(scanner.getParentActivity(),conf.idBeepCode, conf);
        }
        
        // Obtem o tipo de codigo de barras que vai ser lido setando a intent que sera usada
        // no método "DecodeFormatManager.parseDecodeFormats"
        Intent qrScannerIntent = scanner.getParentActivity().getIntent();
        // This writes into the parent activity's own Intent, because parseDecodeFormats reads the
        // formats from an Intent. The extra stays on that Intent afterwards.
        qrScannerIntent.putExtra("SCAN_FORMATS", config.tipoCodigo);
        this.decodeFormats = DecodeFormatManager.parseDecodeFormats(qrScannerIntent);
        
        // Atualiza as preferencias de som e vibracao do BeepManager.
        this.beepManager.updatePrefs();
		
        // Seta que esta decodificando como false
		this.isDecoding = false;
	}
	
    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }
	
	/**
	 * Draws on the captured bitmap itself, so the bitmap must be mutable for Canvas. Two points
	 * give one line, four UPC_A or EAN_13 points give two lines, and anything else gives dots.
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
	    // Draw a border and the result points over the captured bitmap
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
          Canvas canvas = new Canvas(barcode);
          Paint paint = new Paint();
          paint.setColor(Color.WHITE);
          paint.setStrokeWidth(3.0f);
          paint.setStyle(Paint.Style.STROKE);
          // A 2 px inset keeps the 3 px stroke inside the bitmap edges.
          Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
          canvas.drawRect(border, paint);

          // ARGB: yellow at alpha 0xC0, about 75% opaque.
          paint.setColor(0xC0FFFF00);
          if (points.length == 2) {
        	paint.setStrokeWidth(4.0f);
        	drawLine(canvas, paint, points[0], points[1]);
          } 
          else if (points.length == 4 &&
                  (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A)
                  || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
        		// Hacky special case -- draw two lines, for the barcode and
        		// metadata
        		drawLine(canvas, paint, points[0], points[1]);
        		drawLine(canvas, paint, points[2], points[3]);
          } 
          else {
	          paint.setStrokeWidth(10.0f);
	          for (ResultPoint point : points) {
	            canvas.drawPoint(point.getX(), point.getY(), paint);
	          }
          }
        }
	}
	
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * Packs the decoded text, format name and any raw bytes into an Intent. It then posts the
	 * Intent to the scanner's handler as returnScanResult after INTENT_RESULT_DURATION.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Activity activity = this.scanner.getParentActivity();
		Handler handler = this.scanner.getHandler();
		
		//Emitir som para informar que houve resultado de leitura.
		this.beepManager.playBeepSoundAndVibrate();
		
		//Desenhar os pontos do resultado do scan.
		this.drawResultPoints(barcode, rawResult);
		
		//Desenhar resultado na view finder.
		scanner.getViewfinderView().drawResultBitmap(barcode);
		
		// For ZXing's Result, toString returns the decoded text.
		String resultado = rawResult.toString();
		
		if (conf.copyToClipboard) {
			ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(resultado);
		}
		
		this.scanner.setStatusText("Resultado => " + resultado);
		// The result reuses the action of the Intent that launched the activity.
		Intent intentResultado = new Intent(activity.getIntent().getAction());
		intentResultado.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		intentResultado.putExtra("SCAN_RESULT", resultado);
		intentResultado.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
		
		// Bytes brutos do resultado do scan.
		byte[] result = rawResult.getRawBytes();
		// SCAN_RESULT_BYTES is left out when there are no raw bytes, so readers must treat it as
		// optional.
		if (result != null && result.length > 0) {
			intentResultado.putExtra("SCAN_RESULT_BYTES", result);
		}		

		Message message = Message.obtain(handler,IVariaveisScaner.returnScanResult);
		message.obj = intentResultado;
		handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
	}
	
	public boolean isDecoding() {
		return this.isDecoding;
	}
	
	/**
	 * Runs only while no handler exists; after a stop, stopDecoding must have cleared it before
	 * decoding can restart.
	 */
	public void startDecoding() {
		if(this.handler == null) {
			this.isDecoding = true;
			this.handler = new TelleviaScannerHandler(this.scanner, this.decodeFormats, "");
		}
	}
	
	public void stopDecoding() {
	    if (this.handler != null) {
	    	this.handler.quitSynchronously();
	    	// Dropping the reference lets a later startDecoding create a fresh handler.
	    	this.handler = null;
	    	this.isDecoding = false;
	    }
	}
	
}
