package io.teltario.matrixlivewallpaper.matrix.helpers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rain's textures, one a mode in the order of the mode spinner: the images in
 * assets/textures, sorted by name. Matrix uploads the one of the current texture id.
 */
public class TextureHelper {

    private static TextureHelper instance;
    private final List<Bitmap> textures = new ArrayList<>();

    public static synchronized TextureHelper getInstance() {
        if (instance == null)
            instance = new TextureHelper();
        return instance;
    }

    public synchronized void setTex(AssetManager assetManager) {
        textures.clear();
        try {
            String[] names = assetManager.list("textures");
            Arrays.sort(names);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            for (String name : names) {
                try (InputStream in = assetManager.open("textures/" + name)) {
                    textures.add(BitmapFactory.decodeStream(in, null, opts));
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "setTex: " + e);
        }
    }

    public synchronized Bitmap getTexture(int textureId) {
        return textures.get(textureId);
    }
}
