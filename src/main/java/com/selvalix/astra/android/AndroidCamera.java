/*
 * Feeds frames from the legacy android.hardware.Camera API into native code through one
 * process-wide instance obtained from getInstance. The expected order is openCamera, optionally
 * setCameraMode, then startCamera. startCamera requires NV21 preview, sizes one callback buffer
 * and attaches a SurfaceTexture as the preview target; stopCamera and closeCamera undo these
 * steps. openCamera, closeCamera, startCamera and stopCamera each end by calling a matching native
 * notifier, and each NV21 preview frame goes to processCameraFrame with its width and height. The
 * mode methods call camera.getParameters() directly, so they need an open camera.
 */
package com.selvalix.astra.android;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.selvalix.astra.ImageStreamMode;
import com.selvalix.astra.PixelFormat;

import java.io.IOException;
import java.util.List;

/**
 * Implements a android SDK Camera interface
 */
public class AndroidCamera implements Camera.PreviewCallback
{
    private static final String TAG = "AndroidCamera";
    /**
     * True from startPreview in startCamera until stopPreview in stopCamera or closeCamera;
     * setCameraMode uses it to decide whether to restart the preview.
     */
    private boolean isStreaming = false;

    private Camera camera;
    private byte[] dataBuffer;
    /**
     * -1 means no camera index was chosen, so openCamera probes the indices; setCamera(int)
     * overrides it.
     */
    private int cameraIndex;
    /**
     * Texture name passed to the SurfaceTexture that serves as the offscreen preview target.
     */
    private static final int MAGIC_TEXTURE_ID = 10;
    private SurfaceTexture gSurfaceTexture;

    private Camera.Parameters cameraParams;

    // android camera instance
    private static AndroidCamera androidCameraInstance;

    /* Get the android camera instance */
    public static synchronized AndroidCamera getInstance()
    {
        // Created lazily on first use; the synchronized method keeps concurrent first calls from
        // creating two instances.
        if (androidCameraInstance == null)
        {
            androidCameraInstance = new AndroidCamera();
        }
        return androidCameraInstance;
    }

    // constructor
    private AndroidCamera()
    {
        Log.d(TAG, "Constructor");
        cameraIndex = -1;
    }

    public boolean openCamera()
    {
        Log.d(TAG, "openCamera()");

        // If a camera is already held, from an earlier open or from setCamera(Camera), nothing new
        // is opened and cameraOpened still fires.
        if (camera == null)
        {
            // get number of cameras
            int camCount = Camera.getNumberOfCameras();
            Log.v(TAG, "openCamera(): Number of Cameras " + camCount);
            if (cameraIndex == -1)
            {
                // try cameras from the largest index down, take the first that opens
                for (int camIndex = camCount - 1; camIndex >= 0; --camIndex)
                {
                    try
                    {
                        // Camera.open throws when the index cannot be opened, so the exception is
                        // logged and the next lower index is tried. With camCount 3, indices 2, 1
                        // and 0 are tried in that order.
                        camera = Camera.open(camIndex);
                        break;
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "openCamera(): Exception while opening camera #" + camIndex + ": " + e
                                .toString());
                    }
                }
            }
            else //try to open specific camera index
            {
                try
                {
                    camera = Camera.open(cameraIndex);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "openCamera(): Exception while opening camera #" + cameraIndex + ": " + e
                            .toString());
                }
            }

        }

        // camera is still null only when every attempt failed or there were no cameras;
        // cameraOpened is then not called.
        if (camera == null)
            return false;

        cameraOpened();

        return true;
    }

    public boolean closeCamera()
    {
        Log.d(TAG, "closeCamera()");
        // The preview target and callback are detached before stopping and releasing, so no
        // further frames are routed to this object.
        if (camera != null)
        {
            try
            {
                camera.setPreviewTexture(null);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isStreaming = false;
            camera.release();
            camera = null;
            dataBuffer = null;
        }

        // Called even when no camera was open, and the method always reports true.
        cameraClosed();

        return true;
    }

    public boolean setCamera(Camera actualCamera)
    {
        // Adopts a camera opened elsewhere; openCamera then skips opening and uses it.
        this.camera = actualCamera;
        return true;
    }

    public boolean setCamera(int cameraIndex)
    {
        // Only records the index, which openCamera uses the next time it runs while no camera is
        // held.
        this.cameraIndex = cameraIndex;
        return true;
    }

    /* getAvailableCameraModes - return a resolution list of camera modes */
    public ImageStreamMode[] getAvailableCameraModes()
    {
        Log.d(TAG, "getAvailableCameraModes()");

        ImageStreamMode[] mobileCameraModet = null;

        // Refreshes the cached parameters. The format and FPS loops below only log them.
        cameraParams = camera.getParameters();
        List<Integer> supportedPreviewFormats = cameraParams.getSupportedPreviewFormats();
        Log.d(TAG, "Preview format supported count: " + supportedPreviewFormats.size());
        for (int i = 0; i < supportedPreviewFormats.size(); i++)
        {
            int previewFormat = supportedPreviewFormats.get(i);
            Log.d(TAG, "Preview format supported: " + previewFormat + " bits per pixel: " + ImageFormat
                    .getBitsPerPixel(previewFormat));
        }

        // Supported Preview FPS ranges
        List<int[]> previewFpsRanges = cameraParams.getSupportedPreviewFpsRange();
        for (int rangeIdx = 0; rangeIdx < previewFpsRanges.size(); rangeIdx++)
        {
            int[] actualPreviewFpsRange = (previewFpsRanges.get(rangeIdx));
            String fpsRangeStr = "Supported preview FPS";
            for (int i = 0; i < actualPreviewFpsRange.length; i++)
            {
                fpsRangeStr += " " + actualPreviewFpsRange[i];
            }
            Log.d(TAG, fpsRangeStr);
        }

        // The current preview frame rate is attached to every mode returned.
        int frameRate = cameraParams.getPreviewFrameRate();

        List<Camera.Size> supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();

        // With no supported-size list, the current preview size is returned as the only mode.
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() <= 0)
        {
            mobileCameraModet = new ImageStreamMode[1];

            Camera.Size actualCameraSize = cameraParams.getPreviewSize();

            Log.d(TAG, "Supported preview size width:" + actualCameraSize.width + " height:" + actualCameraSize.height);
            mobileCameraModet[0] = new ImageStreamMode(0, actualCameraSize.width, actualCameraSize.height, PixelFormat.RGB888.getCode(), frameRate);
            return mobileCameraModet;
        }

        mobileCameraModet = new ImageStreamMode[supportedPreviewSizes.size()];

        for (int i = 0; i < supportedPreviewSizes.size(); i++)
        {
            Camera.Size actualSupportedPreviewSize = supportedPreviewSizes.get(i);
            Log.d(TAG,
                    "Supported preview size width:" + actualSupportedPreviewSize.width + " height:" + actualSupportedPreviewSize.height);
            // Each size becomes one mode with the same RGB888 format code and frame rate, so the
            // array has one entry per supported size.
            mobileCameraModet[i] = new ImageStreamMode(0, actualSupportedPreviewSize.width, actualSupportedPreviewSize.height,
                    PixelFormat.RGB888.getCode(), frameRate);
        }
        return mobileCameraModet;
    }

    public void setCameraMode(ImageStreamMode newImageStreamMode)
    {
        Log.d(TAG, "setCameraMode()");

        // set the newImageStreamMode
        Camera.Parameters parameters = camera.getParameters();
        // Only width and height are taken from the mode; its format and frame rate are not
        // applied.
        parameters.setPreviewSize(newImageStreamMode.getWidth(), newImageStreamMode.getHeight());

        // if camera is already streaming, stop and restart
        if (isStreaming)
        {
            // The restart makes startCamera allocate a callback buffer for the new size. For
            // 1280x720 that is 1280*720*3/2 = 1382400 bytes.
            stopCamera();
            camera.setParameters(parameters);
            startCamera();
        }
        else
        {
            camera.setParameters(parameters);
        }

    }

    /* getCameraMode - return current ImageStreamMode */
    public ImageStreamMode getCameraMode()
    {
        Log.d(TAG, "getCameraMode()");
        // Reports the live preview size and rate in the same form that getAvailableCameraModes
        // builds.
        Camera.Parameters actualCameraPreviewSize = camera.getParameters();
        Camera.Size actualCameraSize = actualCameraPreviewSize.getPreviewSize();

        int frameRate = actualCameraPreviewSize.getPreviewFrameRate();
        return new ImageStreamMode(0, actualCameraSize.width, actualCameraSize.height, PixelFormat.RGB888.getCode(), frameRate);
    }

    public boolean startCamera()
    {
        Log.d(TAG, "startCamera()");
        // Returns false only when NV21 is unsupported. With no camera it skips everything,
        // including cameraStarted, and still returns true.
        if (camera != null)
        {
            // Get Preview Format
            cameraParams = camera.getParameters();
            List<Integer> supportedPreviewFormats = cameraParams.getSupportedPreviewFormats();
            Log.d(TAG, "Preview format supported count: " + supportedPreviewFormats.size());
            boolean NV21Supported = false;
            for (int i = 0; i < supportedPreviewFormats.size(); i++)
            {
                int previewFormat = supportedPreviewFormats.get(i);
                Log.d(TAG, "startCamera: Preview format supported: " + previewFormat + " bits per pixel: " + ImageFormat
                        .getBitsPerPixel(previewFormat));

                if (previewFormat == ImageFormat.NV21)
                {
                    NV21Supported = true;
                    break;
                }
            }

            // NV21 is required because onPreviewFrame forwards only NV21 data and the buffer size
            // below assumes 12 bits per pixel.
            if (!NV21Supported)
            {
                Log.d(TAG, "startCamera: Camera doesn't support ImageFormat.NV21. Can't use it.");
                return false;
            }

            cameraParams.setPreviewFormat(ImageFormat.NV21);

            // Supported Preview FPS ranges
            List<int[]> previewFpsRanges = cameraParams.getSupportedPreviewFpsRange();
            for (int rangeIdx = 0; rangeIdx < previewFpsRanges.size(); rangeIdx++)
            {
                int[] actualPreviewFpsRange = previewFpsRanges.get(rangeIdx);
                String fpsRangeStr = "startCamera: Supported preview FPS";
                for (int i = 0; i < actualPreviewFpsRange.length; i++)
                {
                    fpsRangeStr += " " + actualPreviewFpsRange[i];
                }
                Log.d(TAG, fpsRangeStr);
            }

            camera.setParameters(cameraParams);

            Camera.Size cameraSize = cameraParams.getPreviewSize();

            // determine number of bytes in full image
            // NV21 format is 12 bits per pixel
            int size = cameraSize.width * cameraSize.height;
            // Example: 640x480 gives 307200 pixels, times 3/2 = 460800 bytes.
            size = size * 3 / 2;

            // create and add callback buffer
            dataBuffer = new byte[size];
            // The buffer goes into the camera's queue here and is queued again after each frame in
            // onPreviewFrame.
            camera.addCallbackBuffer(dataBuffer);

            if (gSurfaceTexture == null)
            {
                // Created once and reused across restarts, since the camera needs a preview target
                // before startPreview.
                gSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
            }

            try
            {
                camera.setPreviewTexture(gSurfaceTexture);
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }

            // set preview callback and start callbacks from camera
            camera.setPreviewCallback(this);
            camera.startPreview();
            isStreaming = true;

            // Parameters are read back after startPreview, so the log shows the size the camera
            // actually applied.
            cameraParams = camera.getParameters();
            Log.i(TAG, "startCamera: PreviewSize With = " + cameraParams.getPreviewSize().width + " Height = " + cameraParams.getPreviewSize().height);
            cameraStarted();

        }
        return true;
    }

    public boolean stopCamera()
    {
        Log.d(TAG, "stopCamera()");
        if (camera != null)
        {
            // stop callbacks from camera
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isStreaming = false;
        }
        // cameraStopped is notified even when no camera is held. The camera stays open for a later
        // startCamera.
        cameraStopped();

        return true;
    }

    // implement the PreviewCallback to get the image data buffer
    @Override
    public void onPreviewFrame(byte[] data, Camera callbackCamera)
    {
        try
        {
            // Parameters are read again for each frame, so a size change from setCameraMode shows
            // up in the next frame.
            Camera.Parameters cameraParams = camera.getParameters();
            Camera.Size cameraSize = cameraParams.getPreviewSize();

            int imageFormat = cameraParams.getPreviewFormat();

            if (data != null)
            {
                // Frames in any other format are dropped without notice, but the buffer is still
                // queued again.
                if (imageFormat == ImageFormat.NV21)
                {
                    processCameraFrame(cameraSize.width, cameraSize.height, data);
                }
            }
            // re-add the buffer
            camera.addCallbackBuffer(dataBuffer);
        }
        catch (Exception e)
        {
            // Exceptions are logged and swallowed so none escapes into the camera callback.
            Log.d(TAG, "onPreviewFrame(): Exception " + e.toString());
        }
    }

    // native methods
    private native void cameraOpened();

    /**
     * cameraOpened, cameraClosed, cameraStarted and cameraStopped take no data; they only tell
     * native code which lifecycle step has run.
     */
    private native void cameraClosed();

    private native void cameraStarted();

    private native void cameraStopped();

    /**
     * Receives the raw NV21 bytes with the preview width and height; the frame is handled in
     * native code.
     */
    private native void processCameraFrame(int width, int height, byte[] data);
}
