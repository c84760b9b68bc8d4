package telnebex.com.br.rajautoatendimento;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterDevice;
import com.topwise.cloudpos.aidl.TopwiseDevice;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import telnebex.com.br.rajautoatendimento.utils.Oto;

/**
 * Plays the device's and Flutter's part under Robolectric: puts the Sunmi printer service and the
 * Topwise device service (stand-ins) behind their intents, starts MainActivity and delivers
 * method calls on the app's channel.
 */
public final class AppHost {
    public static final String CHANNEL = "com.flutter.it4r/it4r_06.12.04";

    public final SunmiPrinterDevice sunmi = new SunmiPrinterDevice();
    public final TopwiseDevice topwise = new TopwiseDevice();
    public final MainActivity activity;

    public AppHost() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(InnerPrinterManager.SERVICE_PACKAGE).setAction(InnerPrinterManager.SERVICE_ACTION),
                new ComponentName(InnerPrinterManager.SERVICE_PACKAGE, "PrinterService"), sunmi);
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(Oto.DEVICE_SERVICE_PACKAGE).setAction(Oto.DEVICE_SERVICE_ACTION),
                new ComponentName(Oto.DEVICE_SERVICE_PACKAGE, "DeviceService"), topwise);
        // The device service comes up after the app started: the app binds it again.
        Oto.getInstance().bindDeviceService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a call on the app's channel, as Dart does, and returns the reply. */
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().dispatch(CHANNEL, new MethodCall(method, arguments), reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** What the channel answered. */
    public static final class Reply implements MethodChannel.Result {
        public Object success;
        public String error;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            success = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            return error != null ? "error " + error : notImplemented ? "not implemented" : String.valueOf(success);
        }
    }
}
