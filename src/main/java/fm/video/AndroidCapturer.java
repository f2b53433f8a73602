package fm.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Captures video from a local camera using the Android camera APIs.
 */
public class AndroidCapturer
{
    android.hardware.Camera camera = null;
    CaptureEvent captureEvent;
    float frameIntervalMillis = 0;
    long lastFrameTime = -1;
    boolean capturing = false;
    private Thread captureThread;
    boolean threadStopped = false;
    /**
     * The capture thread is woken through this lock; stopCaptureThread notifies it repeatedly.
     */
    Object frameLock = new Object();
    byte[] frameBuffer = null;
    AndroidPreview preview = null;
    Display display;

    int currentRotation = 0;
    /**
     * -1 never matches a display rotation, so the first setRotation call always applies an
     * orientation.
     */
    private int lastRotation = -1;

    private boolean isMuted;
    /**
     * Gets or sets a value indicating whether the camera is muted.
     */
    public boolean getIsMuted()
    {
        return isMuted;
    }

    private boolean isPreviewMuted;
    /**
     * Gets or sets a value indicating whether the auto preview is muted.
     */
    public boolean getIsPreviewMuted()
    {
        return isPreviewMuted;
    }

    private int desiredDeviceNumber;
    /**
     * Gets or sets the desired device number.
     */
    public int getDesiredDeviceNumber()
    {
        return desiredDeviceNumber;
    }

    private int desiredWidth;
    /**
     * Gets or sets the desired width.
     */
    public int getDesiredWidth()
    {
        return desiredWidth;
    }

    private int desiredHeight;
    /**
     * Gets or sets the desired height.
     */
    public int getDesiredHeight()
    {
        return desiredHeight;
    }

    private int desiredFrameRate;
    /**
     * Gets or sets the desired frame rate.
     */
    public int getDesiredFrameRate()
    {
        return desiredFrameRate;
    }

    /**
     * Sets a value indicating whether the camera is muted.
     */
    public void setIsMuted(boolean value)
    {
        this.isMuted = value;
    }

    /**
     * Sets a value indicating whether the auto preview is muted.
     */
    public void setIsPreviewMuted(boolean value)
    {
        this.isPreviewMuted = value;

        // Preview failures are logged through captureEvent rather than thrown. The muted value is
        // stored either way.
        if (this.preview != null)
        {
            try
            {
                this.preview.setMuted(this.isPreviewMuted);
            }
            catch (Exception ex)
            {
                captureEvent.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or unmute preview. %s", ex.getMessage()));
            }
        }
    }

    /**
     * Sets the desired device number.
     */
    public void setDesiredDeviceNumber(int value)
    {
        desiredDeviceNumber = value;
    }

    /**
     * Sets the desired width.
     */
    public void setDesiredWidth(int value)
    {
        desiredWidth = value;
    }

    /**
     * Sets the desired height.
     */
    public void setDesiredHeight(int value)
    {
        desiredHeight = value;
    }

    /**
     * Sets the desired frame rate.
     */
    public void setDesiredFrameRate(int value)
    {
        desiredFrameRate = value;
    }

    private int deviceNumber;
    /**
     * Gets the current device number.
     */
    public int getDeviceNumber()
    {
        return deviceNumber;
    }

    /**
     * Initializes a new AndroidCapturer instance.
     */
    public AndroidCapturer(Context context, Scale scale, TextureView textureView) throws Exception
    {
        // check for permission
        if (context != null)
        {
            // Throws at construction when the CAMERA permission is missing, so no camera work is
            // attempted.
            if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                throw new Exception("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");
            }
        }

        // detect when preview texture view is detached
        textureView.addOnAttachStateChangeListener(new AttachStateListener(this));

        // create preview
        this.preview = new AndroidPreview(context.getApplicationContext(), scale, textureView);

        // determine rotation
        display = ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // deviceNumber is still 0 here and no camera is open yet, so only the preview receives the
        // rotation, based on device 0's info.
        setRotation(display);

        // create orientation event listener to know when capture orientation should change
        orientationListener = new OrientationChangeListener(this, context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Gets the current camera object.
     */
    public android.hardware.Camera getCamera()
    {
        return camera;
    }

    /**
     * Initializes this capturer.
     */
    public void initialize(CaptureEvent e)
    {
        this.captureEvent = e;
        // For example, 30 fps gives 1000 / 30 = 33.3 ms. A frame rate of zero or below gives 0.
        this.frameIntervalMillis = (this.getDesiredFrameRate() > 0) ? 1000F / this.getDesiredFrameRate() : 0;

        // enable orientation event listener
        if (this.orientationListener.canDetectOrientation())
        {
            this.orientationListener.enable();
        }
        else
        {
            e.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
        }
    }

    /**
     * Destroys this capturer.
     */
    public void destroy()
    {
        // disable orientation event listener
        if (this.orientationListener != null)
        {
            this.orientationListener.disable();
        }
    }

    /**
     * Starts this capturer.
     */
    public boolean start()
    {
        // determine which device number to use, if any
        int newDeviceNumber = findDeviceNumber();
        if (newDeviceNumber == -1)
        {
            return false;
        }


        // start new capture
        deviceNumber = newDeviceNumber;
        // deviceNumber is updated before setRotation runs at the end of this method, so the
        // rotation uses this camera's info.
        camera = android.hardware.Camera.open(newDeviceNumber);

        // start capture thread
        startCaptureThread();

        // configure preview format
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);

        // set size based on desired dimensions
        Camera.Size bestSize = null;
        int bestSizeScore = -1;
        for (Camera.Size size : parameters.getSupportedPreviewSizes())
        {
            // The score is the sum of the width and height differences. For a desired 640x480,
            // 640x480 scores 0, 720x480 scores 80 and 352x288 scores 480.
            int score = Math.abs(size.width - this.getDesiredWidth()) +
                    Math.abs(size.height - this.getDesiredHeight());

            // The -1 sentinel accepts the first size. Because the comparison is strict, ties keep
            // the earlier size in the list.
            if (bestSizeScore == -1 || score < bestSizeScore)
            {
                bestSize = size;
                bestSizeScore = score;
            }
        }
        if (bestSize != null)
        {
            captureEvent.onInfoMessageLogged(String.format(Locale.getDefault(),"Setting camera preview size - %dx%d", bestSize.width, bestSize.height));
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

        // set fps range based on desired fps
        int[] bestFPSRange = null;
        int bestRangeScore = -1;
        for (int[] fpsRange : parameters.getSupportedPreviewFpsRange())
        {
            // FPS ranges are in thousandths of a frame per second, so 30 fps becomes 30000. Range
            // [15000,30000] scores 15000 and [30000,30000] scores 0.
            int score = Math.abs(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - this.getDesiredFrameRate() * 1000) +
                    Math.abs(fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - this.getDesiredFrameRate() * 1000);

            if (bestRangeScore == -1 || score < bestRangeScore)
            {
                bestFPSRange = fpsRange;
                bestRangeScore = score;
            }
        }
        if (bestFPSRange != null)
        {
            // Dividing by 1000 logs whole frames per second.
            captureEvent.onInfoMessageLogged(String.format(Locale.getDefault(),"Setting camera FPS range - min %d, max %d",
                    (int)(bestFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000F),
                    (int)(bestFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000F)
            ));
            parameters.setPreviewFpsRange(
                    bestFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    bestFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
            );
        }

        // set focus mode
        String focusMode = null;
        // Only continuous-video focus is chosen. If the camera lacks it, the camera's current
        // focus mode is left as it is.
        for (String mode : parameters.getSupportedFocusModes())
        {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                focusMode = mode;
            }
        }
        if (focusMode != null)
        {
            captureEvent.onInfoMessageLogged(String.format(Locale.getDefault(),"Setting camera focus mode - %s", focusMode));
            parameters.setFocusMode(focusMode);
        }

        // trigger camera parameters event
        captureEvent.onCameraParameters(parameters);

        // update camera parameters
        camera.setParameters(parameters);

        // start camera capture
        camera.setPreviewCallback(new FramePreviewCallback(this));

        // extract label
        label = camera.toString();

        // start preview
        this.preview.setCamera(this.camera);

        // reset rotation so it is applied to the new camera
        lastRotation = -1;
        setRotation(display);

        return true;
    }

    /**
     * A desired number of -1 picks the first front-facing camera. Any other value is returned only
     * if it is a valid index. An out-of-range value, or no front camera, falls back to 0, so this
     * never returns -1.
     */
    private int findDeviceNumber()
    {
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();

        // determine new device
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        if (this.getDesiredDeviceNumber() != -1)
        {
            for (int i = 0; i < numberOfCameras; i++)
            {
                if (i == this.getDesiredDeviceNumber())
                {
                    return i;
                }
            }
        }
        else
        {
            for (int i = 0; i < numberOfCameras; i++)
            {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    return i;
                }
            }
        }

        // no suitable devices found, use index of 0
        return 0;
    }

    /**
     * Stops this capturer.
     */
    public void stop()
    {
        // detach preview and camera
        preview.setCamera(null);

        // stop current capture
        if (camera != null)
        {
            // The callback is cleared before release, so no frames are delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        // Runs after the camera is released. It blocks the caller until the capture thread has
        // ended.
        stopCaptureThread();
    }

    private void stopCaptureThread()
    {
        capturing = false;
        // The thread is woken every 10 ms until it ends or reports that it stopped, in case it is
        // waiting on frameLock. Interruptions while sleeping are ignored.
        while (!threadStopped && captureThread != null && captureThread.isAlive())
        {
            synchronized (frameLock)
            {
                frameLock.notify();
            }

            try {Thread.sleep(10);}
            catch (Exception e) {}
        }
    }

    /**
     * The camera label.
     */
    private String label;

    /**
     * Gets the camera label.
     */
    public String getLabel()
    {
        return label;
    }

    private OrientationEventListener orientationListener;
    /**
     * Checks the current display rotation and fixes the capture orientation if it has changed.
     */
    public boolean setRotation(Display display)
    {
        int rotation = display.getRotation();
        // Returns false when the display rotation is unchanged, so the camera is not reconfigured
        // needlessly.
        if (rotation == lastRotation)
        {
            return false;
        }
        lastRotation = rotation;

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(this.deviceNumber, info);
        int degrees = 0;
        // Any unrecognised rotation value leaves degrees at 0.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // Front cameras are mirrored, so the result is inverted. With sensor orientation 270
            // and display 0, currentRotation is 270 and the result is 90.
            currentRotation = (info.orientation + degrees) % 360;
            result = (360 - currentRotation) % 360;
        }
        else
        {  // back-facing
            // Adding 360 keeps the result non-negative. With sensor orientation 90 and display
            // 270, (90 - 270 + 360) % 360 gives 180.
            result = (info.orientation - degrees + 360) % 360;
            currentRotation = result;
        }

        if (camera != null)
        {
            camera.setDisplayOrientation(result);
        }
        if (this.preview != null)
        {
            this.preview.setCameraRotation(result);
        }

        // indicate rotation has changed
        return true;
    }

    /**
     * Gets the native control from the preview.
     */
    public Object getPreviewControl()
    {
        return this.preview.getControl();
    }

    private void startCaptureThread()
    {
        // Both flags are set before the thread starts, so it never sees a stale stop state.
        capturing = true;
        threadStopped = false;

        // start thread for capturing buffers
        int width = getDesiredWidth();
        int height = getDesiredHeight();
        captureThread = new CaptureThread(this, width, height);
        captureThread.start();
    }

    /**
     * Gets the front camera device number.
     */
    public int getFrontDeviceNumber()
    {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // Returns 0 when no front camera exists, the same fallback as findDeviceNumber.
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++)
        {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Gets the rear camera device number.
     */
    public int getRearDeviceNumber()
    {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // Returns 0 when no rear camera exists, which can be a front camera.
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++)
        {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Gets all the device names.
     */
    public String[] getDeviceNames()
    {
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        // Each array index equals its device number. Several cameras can share a name.
        String[] deviceNames = new String[numberOfCameras];

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++)
        {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                deviceNames[i] = "Rear Camera";
            }
            else if(info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                deviceNames[i] = "Front Camera";
            }
            else
            {
                deviceNames[i] = "Camera";
            }
        }

        return deviceNames;
    }
}
