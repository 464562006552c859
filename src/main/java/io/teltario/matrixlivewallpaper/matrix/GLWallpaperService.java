/*
 * Runs a live wallpaper whose engines draw with OpenGL ES 2 through a GLSurfaceView subclass that
 * renders into the engine's own surface. On creation, each engine first copies the stored
 * preferences into the shared LWPHelper singleton, then reads the screen size back from it. It
 * then gives TextureHelper the app's assets and builds an LWPGLRenderer for that size. The order
 * matters, because the renderer's width and height come from preference values that
 * RestoreSettings has only just loaded. Visibility changes pause or resume the view's render
 * thread, and destroying the engine stops that thread.
 */
package io.teltario.matrixlivewallpaper.matrix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import io.teltario.matrixlivewallpaper.matrix.helpers.LWPHelper;
import io.teltario.matrixlivewallpaper.matrix.helpers.TextureHelper;
import io.teltario.matrixlivewallpaper.matrix.render.LWPGLRenderer;

public class GLWallpaperService extends WallpaperService {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        // Each engine has its own view and renderer, but all engines share the LWPHelper and
        // TextureHelper singletons.
        return new GLEngine();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class GLEngine extends Engine {
        private WallpaperGLSurfaceView glSurfaceView;
        /**
         * Becomes true only in setRenderer; until then the view has no render thread for onPause
         * or onResume to drive.
         */
        private boolean rendererHasBeenSet;
        private LWPGLRenderer renderer;
        private int glContextRecreationAttempts;
        private SharedPreferences shp;
        private int w,h;

        public GLEngine() {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            //Restore Helper Values
            RestoreSettings();

            glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
            // GLSurfaceView needs the client version set before setRenderer, so this call must
            // stay ahead of the renderer being attached.
            setEGLContextClientVersion(2);

            // These are the stored "sw"/"sh" values that RestoreSettings just loaded, which
            // default to 100 by 100 when never saved.
            w=LWPHelper.getInstance().getDeviceScreenWidth();
            h=LWPHelper.getInstance().getDeviceScreenHeight();

            TextureHelper.getInstance().setTex(getAssets());
            Log.w("TAG", "onCreate: wallpaper dims should be  " + w + "X" + h);
            renderer = new LWPGLRenderer(w,h);
            setRenderer(renderer);
        }

        /**
         * Reads each key from the private "hexprefs" file and falls back to a default when the key
         * is missing; for example, a missing "speed" gives 5 and a missing "size" gives 50.
         */
        private void RestoreSettings() {
            Log.i("TAG", "Restoring Settings: ");

            LWPHelper lwpHelper = LWPHelper.getInstance();
            shp = getSharedPreferences("hexprefs", MODE_PRIVATE);
            int tex = shp.getInt("tex", 0);
            lwpHelper.setTextureId(tex);
            int speed = shp.getInt("speed", 5);
            lwpHelper.setSpeed(speed);
            int size = shp.getInt("size", 50);
            lwpHelper.setSize(size);
            int dens = shp.getInt("dens", 50);
            lwpHelper.setDensity(dens);
            int col2 = shp.getInt("col2", Color.GREEN);
            int col1 = shp.getInt("col1", Color.BLACK);
            float[] col2_float_array = ConvertColorToFloat(col2);
            float[] col1_float_array = ConvertColorToFloat(col1);
            lwpHelper.setColor2(col2_float_array);
            lwpHelper.setColor1(col1_float_array);

            int sw=shp.getInt("sw", 100);
            int sh=shp.getInt("sh", 100);

            lwpHelper.setDeviceScreenWidth(sw);
            lwpHelper.setDeviceScreenHeight(sh);


        }

        /**
         * Takes the red, green and blue bytes and scales each to the range 0 to 1; for example,
         * 0xFF336699 gives {51/255, 102/255, 153/255}, which is {0.2, 0.4, 0.6}.
         */
        private float[] ConvertColorToFloat(int color) {
            // Alpha is dropped. For example, the col2 default Color.GREEN is 0xFF00FF00, giving
            // {0, 1, 0}, and the col1 default Color.BLACK is 0xFF000000, giving {0, 0, 0}.
            float col_r = ((color >> 16) & 0xFF) / 255f;
            float col_g = ((color >> 8) & 0xFF) / 255f;
            float col_b = ((color) & 0xFF) / 255f;
            Log.w("TAG", "ConvertColorToFloat: " + col_r + "  " + col_g + "  " + col_b);
            return new float[]{col_r, col_g, col_b};
        }

        /**
         * Repeats the GL setup from onCreate on the existing view, using the screen size currently
         * held by LWPHelper; it does not reload preferences or textures.
         */
        void RecreateGlContext() {
            Log.w("TAG", "onCreate: recreating gl context");

            setEGLContextClientVersion(2);

            w=LWPHelper.getInstance().getDeviceScreenWidth();
            h=LWPHelper.getInstance().getDeviceScreenHeight();
            Log.w("TAG", "onCreate: wallpaper dims should be  " + w + "X" + h);
            renderer = new LWPGLRenderer(w,h);
            setRenderer(renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if(rendererHasBeenSet) {
                if (visible){
                    // Set each time the wallpaper becomes visible, before the render thread
                    // resumes.
                    renderer.setShaderModeChanged(true);
                    Log.w("TAG", "onVisibilityChanged: w h " + w + " X " + h);
                    glSurfaceView.onResume();
                }
                else glSurfaceView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.onDestroy();
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glSurfaceView.setRenderer(renderer);
            rendererHasBeenSet = true;
        }

        protected void setEGLContextClientVersion(int version) {
            glSurfaceView.setEGLContextClientVersion(version);
        }

        protected void setPreserveEGLContextOnPause(boolean preserve) {
            glSurfaceView.setPreserveEGLContextOnPause(preserve);
        }

        /**
         * Never added to a window; it only borrows the engine's surface through getHolder.
         */
        public class WallpaperGLSurfaceView extends GLSurfaceView {

            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            public WallpaperGLSurfaceView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }

            // Render into the wallpaper engine's surface
            @Override
            public SurfaceHolder getHolder() {
                // getSurfaceHolder belongs to the enclosing Engine, which is why this view is an
                // inner class of it.
                return getSurfaceHolder();
            }


            public void onDestroy() {
                // Since the view has no window, onDetachedFromWindow is never called on its own;
                // calling it here is what makes GLSurfaceView shut down its render thread.
                super.onDetachedFromWindow();
            }
        }
    }
}
