/*
 * Renders I420 frames on a GLSurfaceView. render may be called from any thread; it stores the
 * latest frame under the view's lock and asks for a redraw. onDrawFrame then runs on the GL
 * thread, uploads the three planes as textures and draws one textured quad. The state field is the
 * only data the two threads share, so each access to it is synchronized on the view. The shader
 * program and textures are made in onSurfaceCreated, before any draw; for Scale.Cover the quad
 * grows past the viewport so the edges are cut off, and in other modes it fills the viewport.
 */
package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames with OpenGL ES 2: the Y, U and V planes go to three luminance textures, which
 * a fragment shader turns to RGB (BT.601). With Scale.Cover the frame is cropped to fill the view.
 */
public class AndroidOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    private static final String vertexShader =
        "attribute vec4 position; attribute vec2 texCoord; varying vec2 uv;" +
        "void main() { gl_Position = position; uv = texCoord; }";
    /**
     * Luma has its offset removed and is expanded, chroma is centered on 0.5, and the three are
     * then mixed into red, green and blue.
     */
    private static final String fragmentShader =
        "precision mediump float; varying vec2 uv; uniform sampler2D yTex, uTex, vTex;" +
        "void main() { float y = 1.1643 * (texture2D(yTex, uv).r - 0.0625);" +
        " float u = texture2D(uTex, uv).r - 0.5; float v = texture2D(vTex, uv).r - 0.5;" +
        " gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.8129 * v, y + 2.017 * u, 1.0); }";

    private Scale scale;
    private AndroidOpenGLState state;
    private int program;
    private int[] textures = new int[3];
    /**
     * Texture coordinates for the strip's corners in the order bottom-left, bottom-right,
     * top-left, top-right, with v = 0 at the top so the first row of the frame shows at the top of
     * the view.
     */
    private FloatBuffer texCoords = floats(0, 1, 1, 1, 0, 0, 1, 0);

    public AndroidOpenGLView(Context context, Scale scale)
    {
        super(context);
        this.scale = scale;
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only after requestRender, so the GL thread stays idle between frames.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Shows a frame (I420, in the buffer's first plane).
     */
    public void render(Buffer buffer)
    {
        synchronized (this)
        {
            // A frame of a new size gets a new state; a frame of the same size is loaded into the
            // existing one.
            if (state == null || state.width != buffer.getWidth() || state.height != buffer.getHeight())
                state = new AndroidOpenGLState(buffer);
            else
                state.loadBuffer(buffer);
        }
        requestRender();
    }

    private static FloatBuffer floats(float... values)
    {
        // GLES20 reads vertex data from a direct buffer in native byte order, at four bytes per
        // float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int compile(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        // One texture per plane, indexed 0 for Y, 1 for U and 2 for V throughout.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping keeps linear filtering at the frame's edges from sampling across to the
            // opposite side.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        AndroidOpenGLState current;
        synchronized (this)
        {
            current = state;
            if (current == null)
                return;
            // Plane rows are tightly packed at any width, for example 321 bytes per chroma row of
            // a 642-wide frame, so the default 4-byte row alignment would misread them.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            upload(0, current.width, current.height, current.yBuffer);
            // Chroma planes are half the luma size in each direction, so a 640x480 frame uploads
            // 320x240 U and V planes.
            upload(1, current.width / 2, current.height / 2, current.uBuffer);
            upload(2, current.width / 2, current.height / 2, current.vBuffer);
        }

        float sx = 1, sy = 1;
        if (scale == Scale.Cover && getWidth() > 0 && getHeight() > 0)
        {
            // For example, a 1000x500 view and a 640x480 frame give a 1000x750 rect, so sx is 1
            // and sy is 1.5, and 125 pixels are cut from the top and bottom.
            Rect frame = Scale.getScaledFrame(scale, getWidth(), getHeight(), current.width, current.height);
            sx = (float)frame.width() / getWidth();
            sy = (float)frame.height() / getHeight();
        }
        FloatBuffer quad = floats(-sx, -sy, sx, -sy, -sx, sy, sx, sy);

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        String[] samplers = { "yTex", "uTex", "vTex" };
        for (int i = 0; i < 3; i++)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int index, int width, int height, ByteBuffer data)
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }
}
