package io.teltario.matrixlivewallpaper.matrix.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import io.teltario.matrixlivewallpaper.matrix.helpers.LWPHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper's renderer, UIGLRenderer's counterpart: the rain with LWPHelper's settings,
 * drawn at the saved screen size.
 */
public class LWPGLRenderer implements GLSurfaceView.Renderer {

    private final int width, height;
    private Matrix matrix;
    private volatile boolean shaderModeChanged;
    private long lastTick = 0;

    public LWPGLRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        if (matrix == null)
            matrix = new Matrix(true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        matrix.UpdateTexture();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The rebuild runs here on the GL thread, where texture calls are valid.
        if (shaderModeChanged) {
            shaderModeChanged = false;
            matrix = new Matrix(true);
            matrix.UpdateTexture();
        }
        matrix.draw(width, height);
        lastTick = UIGLRenderer.tick(lastTick, LWPHelper.getInstance().getFpsCap());
    }

    public void setShaderModeChanged(boolean shaderModeChanged) {
        this.shaderModeChanged = shaderModeChanged;
    }
}
