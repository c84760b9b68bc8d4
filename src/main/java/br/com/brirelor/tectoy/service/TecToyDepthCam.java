/*
 * Measures distance with a depth camera through the Astra library. The constructor initializes the
 * context and opens all devices. When they are open, onOpenAllDevicesCompleted builds a stream
 * reader, picks a depth mode that is 400 pixels wide at 30 fps if one is offered, and starts a
 * thread that calls Astra.update every 30 ms. The frame listener passes the centre-pixel depth,
 * divided by 10, to the callback. destroyDepthCam stops that thread, releases the stream and the
 * context, and then kills the app process.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;

import com.selvalix.astra.Astra;
import com.selvalix.astra.DepthFrame;
import com.selvalix.astra.DepthStream;
import com.selvalix.astra.ImageStreamMode;
import com.selvalix.astra.StreamReader;
import com.selvalix.astra.StreamSet;
import com.selvalix.astra.android.AstraAndroidContext;
import com.selvalix.astra.android.AstraDeviceManagerListener;

import java.nio.ShortBuffer;

public class TecToyDepthCam implements AstraDeviceManagerListener {

    /**
     * Set by destroyDepthCam and polled by the update thread; it is volatile so that thread sees
     * the change.
     */
    volatile boolean isExit = false;
    private DepthStream mDepthStream;
    private Thread mThread;
    private AstraAndroidContext mAstraContext;
    private StreamSet mStreamSet;
    private StreamReader mStreamReader;
    private StreamReader.FrameListener mFrameListener;
    private TecToyCameraProfundidadeCallback callback;

    /**
     * The callback is stored before the devices are opened: opening them starts the frame loop
     * (onOpenAllDevicesCompleted), whose first frame may come at once.
     */
    public TecToyDepthCam(Context ctx, TecToyCameraProfundidadeCallback callback) {
        mAstraContext = new AstraAndroidContext(ctx, this);
        setCallback(callback);
        initDevice();
    }


    private void initDevice() {
        mAstraContext.initialize();
        mAstraContext.openAllDevices();
    }

    private void setCallback(TecToyCameraProfundidadeCallback callback) {
        this.callback = callback;
    }

    /**
     * The update loop is stopped and joined before the stream, reader and context are released, so
     * no Astra.update call overlaps the teardown. killProcess then ends the whole app process.
     */
    public void destroyDepthCam() {
        isExit = true;
        try {
            if (mThread != null) {
                mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mDepthStream != null) {
            mDepthStream.stop();
        }
        if (mStreamReader != null) {
            mStreamReader.removeFrameListener(mFrameListener);
            mStreamReader.destroy();
        }
        if (mAstraContext != null) {
            mAstraContext.terminate();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onNoDevice() {

    }

    @Override
    public void onOpenDeviceCompleted(UsbDevice usbDevice, boolean opened) {

    }

    @Override
    public void onOpenAllDevicesCompleted(Iterable<UsbDevice> devices, Iterable<UsbDeviceConnection> connections) {
        mStreamSet = StreamSet.open();
        mStreamReader = mStreamSet.createReader();

        // Distância (cm) medida no pixel central do quadro de profundidade
        mFrameListener = (reader, frame) -> {
            DepthFrame depthFrame = DepthFrame.get(frame);
            if (depthFrame != null) {
                int width = depthFrame.getWidth();
                int height = depthFrame.getHeight();
                ShortBuffer depthPixels = depthFrame.getDepthBuffer();
                // Row-major index of the centre pixel; for a 400x300 frame it is 150*400+200 =
                // 60200. Integer division by 10 then turns a raw 1234 into 123.
                int profundidadeMm = depthPixels.get((height / 2) * width + width / 2);
                int cm = profundidadeMm / 10;
                callback.retornarDistancia(cm);
            }
        };
        mStreamReader.addFrameListener(mFrameListener);
        mDepthStream = DepthStream.get(mStreamReader);
        Iterable<ImageStreamMode> depthAllMode = mDepthStream.getAvailableModes();
        // The first mode that matches both width and frame rate wins; if none matches, no mode is
        // set and the stream keeps its current one.
        for (ImageStreamMode mode : depthAllMode) {
            if (mode.getWidth() == 400 && mode.getFramesPerSecond() == 30) {
                mDepthStream.setMode(mode);
                break;
            }
        }
        mDepthStream.start();

        // This loop is the only caller of Astra.update here; it pumps the library every 30 ms
        // until isExit is set.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isExit) {
                    Astra.update();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onPermissionDenied(UsbDevice usbDevice) {

    }
}
