/*
 * Shows a camera preview on a TextureView and keeps it scaled to the view. A preview starts only
 * when both a camera and the view's SurfaceTexture are present, whichever comes last; setCamera
 * and onSurfaceTextureAvailable both go through startPreview. Changes to the camera and the
 * surface texture are synchronized on this object, since the caller and the view's callbacks both
 * make them.
 */
package fm.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

/**
 * Shows a camera's preview in a TextureView, scaled to the view and turned by the camera rotation.
 */
public class AndroidPreview implements TextureView.SurfaceTextureListener
{
    private Scale scale;
    private TextureView textureView;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int rotation;

    public AndroidPreview(Context context, Scale scale, TextureView textureView)
    {
        this.scale = scale;
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        // If the surface already exists, the available callback will not fire for it, so it is
        // taken here.
        if (textureView.isAvailable())
            surfaceTexture = textureView.getSurfaceTexture();
    }

    public Object getControl()
    {
        return textureView;
    }

    public void setMuted(boolean muted)
    {
        textureView.setVisibility(muted ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the preview of a camera, or, given null, stops showing the current one.
     */
    public synchronized void setCamera(Camera camera)
    {
        // The old camera is detached only when a different one replaces it; setting the same
        // camera again restarts its preview on the current surface.
        if (this.camera != null && this.camera != camera)
        {
            try
            {
                this.camera.stopPreview();
                this.camera.setPreviewTexture(null);
            }
            catch (Exception ex)
            {
                // the old camera may be released already
            }
        }
        this.camera = camera;
        startPreview();
    }

    public void setCameraRotation(int rotation)
    {
        this.rotation = rotation;
        updateTransform();
    }

    private synchronized void startPreview()
    {
        if (camera == null || surfaceTexture == null)
            return;
        try
        {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        }
        catch (Exception ex)
        {
            android.util.Log.e("fm", "Could not start the camera preview.", ex);
        }
        updateTransform();
    }

    // Scales the preview as the scale mode asks, allowing for a turned (portrait) camera image.
    private void updateTransform()
    {
        Camera camera = this.camera;
        int viewWidth = textureView.getWidth(), viewHeight = textureView.getHeight();
        if (camera == null || viewWidth == 0 || viewHeight == 0)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Rotation is in degrees; at 90 or 270 the preview width and height are swapped before
        // fitting.
        boolean turned = (rotation == 90 || rotation == 270);
        int frameWidth = turned ? size.height : size.width;
        int frameHeight = turned ? size.width : size.height;
        Rect frame = Scale.getScaledFrame(scale, viewWidth, viewHeight, frameWidth, frameHeight);
        Matrix matrix = new Matrix();
        // The view stretches the preview to fill itself, so the matrix scales by the fitted rect
        // over the view size, about the view center. For a 1000x1000 view and a 640x480 preview,
        // Contain gives scales of 1 and 0.75, and Cover gives about 1.33 and 1.
        matrix.setScale((float)frame.width() / viewWidth, (float)frame.height() / viewHeight, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
    {
        synchronized (this)
        {
            surfaceTexture = texture;
        }
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
    {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
    {
        synchronized (this)
        {
            surfaceTexture = null;
            if (camera != null)
                camera.stopPreview();
        }
        // Returning true lets the TextureView release the SurfaceTexture, since nothing draws to
        // it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture)
    {
    }
}
