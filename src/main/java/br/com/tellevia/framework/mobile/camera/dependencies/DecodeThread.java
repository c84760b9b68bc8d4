/*
 * Runs a looper thread that decodes camera preview frames with ZXing. The hints are built once in
 * the constructor. Each decode message carries a YUV frame, which is turned into a luminance
 * source and decoded. The outcome goes to the capture handler that the ISendHandler returns at
 * that moment. Callers must start the thread and then call getHandler, which waits until run has
 * created the handler. A quit message ends the loop.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Thread que decodifica os quadros da preview. Recebe IVariaveisScaner.decode (obj = dados YUV,
 * arg1/arg2 = largura/altura) e responde ao handler da captura com decodeSucceeded (obj = Result,
 * "barcode_bitmap" no Bundle) ou decodeFailed; IVariaveisScaner.quit encerra a thread.
 */
public final class DecodeThread extends Thread {

	/**
	 * Asked for the capture handler on every frame, so a handler that changes or disappears is
	 * picked up.
	 */
	private final ISendHandler scanner;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Released once run has assigned handler, so getHandler never sees it before that point.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(ISendHandler scanner, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.scanner = scanner;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list leaves POSSIBLE_FORMATS unset, so the reader tries all
		// formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null && !characterSet.isEmpty()) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Each candidate point the reader finds during decoding is passed to this callback.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		reader.setHints(hints);
	}

	public Handler getHandler() {
		try {
			// Blocks until run has created the handler; if interrupted it returns whatever handler
			// holds, which may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// The Handler below needs this thread's looper, so prepare must come before it is built.
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == IVariaveisScaner.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == IVariaveisScaner.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		// Counted down only after handler is assigned and just before loop, so waiting callers get
		// a non-null handler.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		LuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// nenhum codigo neste quadro
		} finally {
			// Clears the reader's per-frame state whether or not decoding succeeded, so the next
			// frame starts fresh.
			reader.reset();
		}
		Handler captura = scanner.getHandler();
		// With no capture handler the result is dropped and no reply is sent.
		if (captura == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(captura, IVariaveisScaner.decodeSucceeded, rawResult);
			Bundle bundle = new Bundle();
			// The grey image of the decoded frame goes along in the Bundle under "barcode_bitmap".
			bundle.putParcelable("barcode_bitmap", toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(captura, IVariaveisScaner.decodeFailed).sendToTarget();
		}
	}

	/** Imagem em tons de cinza do quadro, mutavel para que o resultado seja desenhado nela. */
	private static Bitmap toBitmap(LuminanceSource source) {
		byte[] luminancia = source.getMatrix();
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// The & 0xFF undoes Java's signed bytes, and multiplying by 0x010101 copies the value
			// into R, G and B. Example: byte -128 gives 0x80, then 0x808080, which becomes opaque
			// mid-grey 0xFF808080.
			pixels[i] = 0xFF000000 | ((luminancia[i] & 0xFF) * 0x010101);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
