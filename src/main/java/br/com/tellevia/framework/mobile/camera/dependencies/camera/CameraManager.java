/*
 * Holds the single camera used for scanning and exposes it through the static get. Callers call
 * init first, which also closes any earlier camera. Next they call openDriver and startPreview,
 * then request frames and focus one at a time. Each request sends one message to the given
 * handler. The previewing flag is checked by every request, so requests made while the preview is
 * stopped are ignored. closeDriver stops the preview and releases the camera.
 */
package br.com.tellevia.framework.mobile.camera.dependencies.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Camera unica da leitura: abre e fecha o driver, controla a preview e entrega quadros e foco aos
 * handlers que os pedem.
 */
public final class CameraManager {

	/**
	 * Delay before the focus result is sent, so a handler that asks again on each result refocuses
	 * at most every 1.5 s.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	/**
	 * Null until init runs, so get returns null before then.
	 */
	private static CameraManager cameraManager;

	private final ZXingLibConfig config;
	private Camera camera;
	private boolean previewing;

	private CameraManager(ZXingLibConfig config) {
		this.config = config;
	}

	/**
	 * The old manager's camera is released before it is replaced, so the driver is never left
	 * open.
	 */
	public static void init(Context context, FrameLayout container, ZXingLibConfig config) {
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		cameraManager = new CameraManager(config);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Abre a camera (frontal se configurado), liga a preview ao holder e a orienta pela rotacao
	 * da tela (Surface.ROTATION_*).
	 */
	public void openDriver(int displayRotation, SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// An already open camera is reused; only the display, orientation and torch are
			// applied again.
			camera = Camera.open(cameraId());
			if (camera == null) {
				throw new IOException("Camera nao disponivel");
			}
		}
		camera.setPreviewDisplay(holder);
		// Adding 360 keeps the value non-negative. Examples: ROTATION_0 gives 90, ROTATION_90
		// gives 0, ROTATION_270 gives (90-270+360)%360 = 180.
		camera.setDisplayOrientation((90 - displayRotationDegrees(displayRotation) + 360) % 360);
		if (config.useFrontLight) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Uses the first front-facing camera when that is configured; otherwise, or if none is found,
	 * it uses camera 0.
	 */
	private int cameraId() {
		if (config.useFrontCam) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return i;
				}
			}
		}
		return 0;
	}

	private static int displayRotationDegrees(int displayRotation) {
		switch (displayRotation) {
			case Surface.ROTATION_90: return 90;
			case Surface.ROTATION_180: return 180;
			case Surface.ROTATION_270: return 270;
			default: return 0;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview is stopped before release, so previewing is reset for a later
			// openDriver.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// The previewing flag makes repeated start and stop calls harmless.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The frame callback is cleared before stopping, so no frame arrives after
			// stopPreview.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * O proximo quadro da preview vai ao handler como message (what, largura, altura, dados).
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// One-shot: each call delivers a single frame, so the consumer must ask again for the
			// next one.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// arg1 is the width, arg2 the height and obj the YUV bytes, the layout
					// DecodeThread reads.
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// obj holds the Boolean focus result.
					handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL);
				}
			});
		}
	}

	/**
	 * Fonte de luminancia do quadro inteiro (plano Y do YUV), invertida se configurado.
	 */
	public LuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Covers the whole frame with no crop and no horizontal mirroring; invert allows reading
		// light codes on dark backgrounds.
		LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		return config.reverseImage ? source.invert() : source;
	}
}
