// Stand-in for FTDI's D2xx driver for Android (device manager side): lists the FTDI devices
// attached to this stand-in (see attach) and opens a FtdiChannel to one of them.
package ftdi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FtdiDriver {
    public static class FtdiException extends Exception {
        public FtdiException(String message) {
            super(message);
        }
    }

    /** What the driver knows of a device; type 5 is an FT232R. */
    public static class FtdiDeviceInfo {
        public final int type;
        public final String description;

        public FtdiDeviceInfo(int type, String description) {
            this.type = type;
            this.description = description;
        }
    }

    /** The device at the far end of the cable: it gets what the host writes and answers bytes. */
    public interface FtdiDevice {
        byte[] onWrite(byte[] data);
    }

    public static class FtdiNode {
        public final FtdiDeviceInfo deviceInfo;
        final FtdiDevice device;

        FtdiNode(FtdiDeviceInfo deviceInfo, FtdiDevice device) {
            this.deviceInfo = deviceInfo;
            this.device = device;
        }
    }

    private static FtdiDriver instance;
    private static final List<FtdiNode> attached = new ArrayList<>();

    /** The list built by the last createDeviceInfoList. */
    public final List<FtdiNode> devices = new ArrayList<>();

    public static synchronized FtdiDriver getInstance(Context context) throws FtdiException {
        if (context == null) {
            throw new FtdiException("no context");
        }
        if (instance == null) {
            instance = new FtdiDriver();
        }
        return instance;
    }

    /** Rescans the bus; attached devices are seen at once, so there is nothing to do. */
    public static void refresh() {
    }

    public synchronized int createDeviceInfoList(Context context) {
        devices.clear();
        synchronized (FtdiDriver.class) {
            devices.addAll(attached);
        }
        return devices.size();
    }

    public synchronized FtdiChannel openByIndex(Context context, int index) {
        if (index < 0 || index >= devices.size()) {
            return null;
        }
        return new FtdiChannel(devices.get(index).device);
    }

    /** Plugs a device in (what a cable does). */
    public static synchronized void attach(int type, String description, FtdiDevice device) {
        attached.add(new FtdiNode(new FtdiDeviceInfo(type, description), device));
    }

    public static synchronized void detachAll() {
        attached.clear();
    }
}
