package io.teltario.matrixlivewallpaper.matrix.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import io.teltario.matrixlivewallpaper.matrix.MyGLSurfaceView;
import io.teltario.matrixlivewallpaper.matrix.helpers.UIGLHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UIGLRenderer implements GLSurfaceView.Renderer
{
    MyGLSurfaceView myGLSurfaceView;
    private Context context;
    private Matrix matrix;
    private volatile boolean somethingChanged;
    private UIGLHelper uiglHelper;
    private long startTime, frameTime;
    private int width, height;
    private long lastTick = 0;

    public UIGLRenderer(MyGLSurfaceView myGLSurfaceView)
    {
        uiglHelper = UIGLHelper.getInstance();
        this.myGLSurfaceView = myGLSurfaceView;
        context = myGLSurfaceView.getContext();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(0.5f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        this.width = myGLSurfaceView.getWidth();
        this.height = myGLSurfaceView.getHeight();
        if(matrix == null)
            matrix = new Matrix(false);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        matrix.UpdateTexture();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        RenderStuff();
        lastTick = tick(lastTick, uiglHelper.getFpsCap());
    }

    /**
     * Waits out the frame cap and returns the time that the next frame counts from; LWPGLRenderer
     * caps its frames with it too.
     */
    static long tick(long lastTick, int fpsCap) {
        // Tick below this line
        if (lastTick == 0) {
            // The first frame only starts the clock and is not delayed.
            return System.currentTimeMillis();
        }
        else {
            // getFpsCap() is added to a millisecond clock, so it acts as milliseconds per frame;
            // for example, 33 gives about 30 frames per second. The loop sleeps again if the sleep
            // wakes early or is interrupted.
            final long tickAt = lastTick + fpsCap;
            long now;
            while ((now = System.currentTimeMillis()) < tickAt) {
                try {
                    Thread.sleep(tickAt - now);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The next interval counts from the actual wake time, so any lateness carries forward
            // instead of being caught up.
            return now;
        }
        // Tock above this line
    }

    private void RenderStuff() {
        // Each renderer has its own flag, cleared before the rebuild so that a set call made during
        // it is kept for the next frame. The rebuild runs here on the GL thread, where texture
        // calls are valid.
        if (somethingChanged) {
            somethingChanged = false;
            matrix = new Matrix(false);
            matrix.UpdateTexture();
            Log.i("TAG", "onDrawFrame: updated texture");
        }

        matrix.draw(width, height);
        measureFPS();
    }

    private void measureFPS()
    {
        if(startTime == 0)
        {
            startTime = SystemClock.elapsedRealtime();
        }
        else
        {
            // frameTime is the milliseconds between consecutive draws. The first call only records
            // a start time.
            frameTime = SystemClock.elapsedRealtime() - startTime;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void setTextureChanged(boolean textureChanged)
    {
        // Passing false also cancels a rebuild that has not run yet.
        this.somethingChanged = textureChanged;
    }

    public void setShaderModeChanged(boolean shaderModeChanged) {
        this.somethingChanged = shaderModeChanged;
    }
}
