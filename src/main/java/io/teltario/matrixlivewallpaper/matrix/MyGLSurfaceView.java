/*
 * A GLSurfaceView whose one-argument constructor requests OpenGL ES 2.0 and installs a
 * UIGLRenderer in the public renderer field; the attribute-set constructor leaves renderer null.
 */
package io.teltario.matrixlivewallpaper.matrix;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import io.teltario.matrixlivewallpaper.matrix.render.UIGLRenderer;

public class MyGLSurfaceView extends GLSurfaceView {

    public UIGLRenderer renderer;


    public MyGLSurfaceView(Context context, AttributeSet attrs) {

        super(context, attrs);


    }

    public MyGLSurfaceView(Context context) {
        super(context);
        // Must precede setRenderer, which starts the GL thread with this client version.
        setEGLContextClientVersion(2);
        // Set the Renderer for drawing on the GLSurfaceView
        renderer = new UIGLRenderer(this);
        setRenderer(renderer);

    }
}
