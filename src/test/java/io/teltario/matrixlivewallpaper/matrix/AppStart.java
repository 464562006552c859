/*
 * Runs the app's two entry points once under Robolectric and prints what they show, so the screen
 * and the wallpaper's loaded settings can be checked by eye. The activity's view tree is walked
 * for its widget values and drawn into a PNG; then the wallpaper service builds an engine, and the
 * LWPHelper singleton it filled is printed field by field.
 */
package io.teltario.matrixlivewallpaper.matrix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import io.teltario.matrixlivewallpaper.matrix.helpers.LWPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start, outside the test run: `mvn -q test -Dtest=AppStart` starts MainActivity under
 * Robolectric as Android does, prints its screen and writes target/screen.png, then starts the
 * live wallpaper as the system does and prints the settings that its engine loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and have a size before the screenshot.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getString(R.string.app_name) + " ==");
        print(screen);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");

        WallpaperService.Engine engine = Robolectric.buildService(GLWallpaperService.class).create().get()
                .onCreateEngine();
        // onCreate is called by hand with the engine's own holder, as the system would; after it,
        // LWPHelper holds the settings that are printed below.
        engine.onCreate(engine.getSurfaceHolder());
        LWPHelper lwp = LWPHelper.getInstance();
        System.out.println("== live wallpaper ==\ntexture " + lwp.getTextureId() + ", speed " + lwp.getSpeed()
                + ", size " + lwp.getSize() + ", density " + lwp.getDensity()
                + ", colour 1 " + Arrays.toString(lwp.getColor1()) + ", colour 2 " + Arrays.toString(lwp.getColor2())
                + ", screen " + lwp.getDeviceScreenWidth() + "x" + lwp.getDeviceScreenHeight());
    }

    /**
     * Prints one line per button, seek bar or spinner, with its text, progress or selection; any
     * other view prints nothing itself and only recurses into its children when it is a ViewGroup.
     */
    private static void print(View view) {
        String value;
        if (view instanceof Button)
            value = "\"" + ((Button) view).getText() + "\"";
        else if (view instanceof SeekBar)
            value = ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax();
        else if (view instanceof Spinner)
            value = String.valueOf(((Spinner) view).getSelectedItem());
        else {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
            return;
        }
        // getResourceEntryName throws for a view with no id, so each printed widget needs one;
        // isShown is false when any ancestor is hidden, which is how widgets inside the collapsed
        // panel get tagged.
        System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + value
                + (view.isShown() ? "" : " (in the hidden settings panel)"));
    }
}
