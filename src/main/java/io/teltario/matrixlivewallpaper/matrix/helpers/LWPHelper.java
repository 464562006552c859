package io.teltario.matrixlivewallpaper.matrix.helpers;

/**
 * The live wallpaper's settings, restored from "hexprefs" by GLWallpaperService. A separate
 * instance from UIGLHelper's, so that the app preview reaches the wallpaper only through what
 * Set wallpaper saves.
 */
public class LWPHelper extends UIGLHelper {

    private static LWPHelper instance;

    public static synchronized LWPHelper getInstance() {
        if (instance == null)
            instance = new LWPHelper();
        return instance;
    }
}
