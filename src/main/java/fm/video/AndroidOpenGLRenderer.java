package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Provides a Renderer responsible for displaying video frame data using OpenGL for Android.
 */
public class AndroidOpenGLRenderer
{
    private RenderEvent renderEvent;
    int lastContainerWidth;
    int lastContainerHeight;
    int lastBufferWidth;
    int lastBufferHeight;

    private FrameLayout layout;
    AndroidOpenGLView glView;
    private Scale scale;

    /**
     * Initializes a new Renderer instance.
     */
    public AndroidOpenGLRenderer(Context context, Scale scale)
    {
        // Zeros guarantee that the first frame with real sizes triggers a layout update.
        lastContainerWidth = 0;
        lastContainerHeight = 0;
        lastBufferWidth = 0;
        lastBufferHeight = 0;

        this.scale = scale;

        // create opengl view
        this.glView = new AndroidOpenGLView(context.getApplicationContext(), scale);

        // create layout to hold opengl view
        this.layout = new FrameLayout(context.getApplicationContext());
        FrameLayout.LayoutParams layoutParams;
        // Contain starts the view at 0x0 and resizes it on each frame. Other modes let the view
        // fill the layout.
        if (scale == Scale.Contain)
        {
            // layout params will be adjusted as the incoming video is resized
            layoutParams = new FrameLayout.LayoutParams(0, 0);

        }
        else
        {
            // opengl view will fill itself with incoming video
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        this.layout.addView(this.glView, layoutParams);
    }

    /**
     * Initializes this renderer.
     */
    public void initialize(RenderEvent e)
    {
        this.renderEvent = e;
    }

    /**
     * Destroys this renderer.
     */
    public void destroy()
    {

    }

    /**
     * Renders a buffer.
     */
    public void render(Buffer buffer)
    {
        if (scale == Scale.Contain)
        {
            int containerWidth = layout.getWidth();
            int containerHeight = layout.getHeight();
            int bufferWidth = buffer.getWidth();
            int bufferHeight = buffer.getHeight();

            // Frames are skipped until the layout has been measured and the buffer has a size, so
            // zero sizes never reach getScaledFrame.
            if (containerWidth > 0 && containerHeight > 0 &&
                    bufferWidth > 0 && bufferHeight > 0)
            {
                // The layout is recomputed only when the container or buffer size changes, not on
                // every frame.
                if (containerWidth != lastContainerWidth ||
                        containerHeight != lastContainerHeight ||
                        bufferWidth != lastBufferWidth ||
                        bufferHeight != lastBufferHeight)
                {
                    lastContainerWidth = containerWidth;
                    lastContainerHeight = containerHeight;
                    lastBufferWidth = bufferWidth;
                    lastBufferHeight = bufferHeight;

                    // calculate scaled rect based on scale mode
                    Rect frame = Scale.getScaledFrame(scale, lastContainerWidth, lastContainerHeight, lastBufferWidth, lastBufferHeight);

                    // set opengl view size and position
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)glView.getLayoutParams();
                    layoutParams.width = frame.width();
                    layoutParams.height = frame.height();
                    layoutParams.leftMargin = frame.left;
                    layoutParams.topMargin = frame.top;
                    try
                    {
                        // updateViewLayout must run on the UI thread. Passing wait = true blocks
                        // rendering until it is applied, and any failure comes back here as an
                        // exception.
                        AndroidOpenGLRenderer.runOnUIThread(true, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                layout.updateViewLayout(glView, layoutParams);
                            }
                        });
                    }
                    catch(Exception ex)
                    {
                        renderEvent.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not update OpenGL layout parameters. %s", ex.getMessage()));
                    }
                }
            }
        }

        // The frame is drawn even when no layout update happened or the update failed.
        glView.render(buffer);
    }

    /**
     * Gets the native control from the renderer (For this renderer, this will be the layout that contains the OpenGL view.)
     */
    public Object getControl()
    {
        return layout;
    }

    /**
     * Executes the specified Runnable object on the UI thread of this application.
     * Any failure of the Runnable is rethrown when waiting for it.
     * @param wait whether the method should wait for Runnable to finish.
     * @param runnable Runnable to execute.
     */
    public static void runOnUIThread(boolean wait, Runnable runnable)
    {
        Object syncObj = new Object();
        final UiTask uiTask = new UiThreadTask(runnable, wait, syncObj);

        Looper mainLooper = Looper.getMainLooper();
        // Already on the UI thread, the task runs inline. wait is forced to true so its failure is
        // still rethrown.
        if (mainLooper.getThread() == Thread.currentThread())
        {
            // we're on the UI thread already
            uiTask.run();
            wait = true;
        }
        else
        {
            // we're not on the UI thread
            synchronized (syncObj)
            {
                // Posting while holding syncObj means a task that signals through syncObj cannot
                // do so until this thread is in wait(), which releases the lock.
                new Handler(mainLooper).post(uiTask);

                if(wait)
                {
                    try
                    {
                        syncObj.wait();
                    }
                    catch (Exception e)
                    {
                        // An interrupted wait is only printed. The failure check below still runs,
                        // possibly before the task has finished.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Without waiting, a failure of the task is never reported to the caller.
        if (wait)
        {
            final Exception exception = uiTask.getFailure();
            if (exception != null)
            {
                // rethrowUnchecked never returns. The throw here only ends the statement's flow.
                throw AndroidOpenGLRenderer.<RuntimeException>rethrowUnchecked(exception);
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
