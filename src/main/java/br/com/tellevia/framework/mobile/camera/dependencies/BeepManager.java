package br.com.tellevia.framework.mobile.camera.dependencies;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

/**
 * Beep e vibracao ao fim de uma leitura. O codigo do beep e o tom do ToneGenerator; sem activity
 * (ou com codigo 0) nada toca.
 */
public class BeepManager {

	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private final int idBeepCode;
	private final ZXingLibConfig config;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity, int idBeepCode, ZXingLibConfig config) {
		this.activity = activity;
		this.idBeepCode = idBeepCode;
		this.config = config;
		updatePrefs();
	}

	public void updatePrefs() {
		playBeep = config.playBeepOnDecoded && activity != null && idBeepCode != 0;
		vibrate = config.vibrateOnDecoded && activity != null;
	}

	public void playBeepSoundAndVibrate() {
		if (playBeep) {
			ToneGenerator tom = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			tom.startTone(idBeepCode, 150);
			// released once the tone has played, so each scan frees its own generator
			new Handler(Looper.getMainLooper()).postDelayed(tom::release, 300);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
