/*
 * Drives the rain renderers and Matrix directly with known settings and checks each column's head
 * position between frames, the arithmetic of cell size, column count, density and speed. The
 * preview is reached through a started MainActivity and the wallpaper through an engine from
 * GLWallpaperService, and both renderers' surface callbacks are called by hand in place of a GL
 * thread. The @Before settings make each bare Matrix draw 100 px cells and move every column one
 * cell a frame, unless a test changes them.
 */
package io.teltario.matrixlivewallpaper.matrix.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.FrameLayout;
import android.widget.Spinner;

import io.teltario.matrixlivewallpaper.matrix.GLWallpaperService;
import io.teltario.matrixlivewallpaper.matrix.MainActivity;
import io.teltario.matrixlivewallpaper.matrix.MyGLSurfaceView;
import io.teltario.matrixlivewallpaper.matrix.R;
import io.teltario.matrixlivewallpaper.matrix.helpers.LWPHelper;
import io.teltario.matrixlivewallpaper.matrix.helpers.UIGLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RainTest {

    private final UIGLHelper ui = UIGLHelper.getInstance();
    private final LWPHelper lwp = LWPHelper.getInstance();

    @Before
    public void settings() {
        // Both helpers are set, so a Matrix built with either flag starts from the same values.
        for (UIGLHelper helper : new UIGLHelper[]{ui, lwp}) {
            helper.setColor1(new float[]{0, 0, 0});
            helper.setColor2(new float[]{0, 1, 0});
            helper.setSize(100);
            helper.setDensity(100);
            helper.setSpeed(10);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields of the object's own runtime class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Matrix matrixOf(Object renderer) throws Exception {
        return (Matrix) field(renderer, "matrix");
    }

    /** The preview's renderer, with the surface that its GL thread would get on a device. */
    private static UIGLRenderer previewOf(MainActivity activity) {
        UIGLRenderer renderer =
                ((MyGLSurfaceView) ((FrameLayout) activity.findViewById(R.id.glView)).getChildAt(0)).renderer;
        // Null GL and config are passed; both callbacks run with nulls here, and the 320 px width
        // is what the asserts below build on.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        return renderer;
    }

    @Test
    public void previewDrawsCappedFramesWithTheAppSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIGLRenderer renderer = previewOf(activity);
        // Two frames must take at least one 33 ms cap in all, showing that the renderer paces
        // frames.
        long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        Matrix matrix = matrixOf(renderer);
        float[] before = matrix.heads.clone();
        renderer.onDrawFrame(null);

        // Starting the activity replaced the @Before values with the first-run defaults.
        assertTrue(System.currentTimeMillis() - start >= ui.getFpsCap());
        // The first run's size 50 of a 320 px view: 16 px glyphs in 20 columns; density 50 rains
        // in every other one, speed 5 moves them 8 px a frame.
        assertEquals(320, activity.findViewById(R.id.glView).getWidth());
        assertEquals(20, before.length);
        for (int i = 0; i < before.length; i++)
            assertEquals(before[i] + (i % 2 == 0 ? 8 : 0), matrix.heads[i], 0.001f);
        // The flag makes the next frame build a new Matrix.
        renderer.setShaderModeChanged(true);
        renderer.onDrawFrame(null);
        assertNotSame(matrix, matrixOf(renderer));

        // Resized (rotated) to 640 px: 32 px glyphs, so speed 5 moves them 16 px a frame.
        renderer.onSurfaceChanged(null, 640, 470);
        renderer.onDrawFrame(null);
        before = matrixOf(renderer).heads.clone();
        renderer.onDrawFrame(null);
        // Column 0 always rains, since 0 * density % 100 is 0, so its step is checked alone.
        assertEquals(before[0] + 16, matrixOf(renderer).heads[0], 0.001f);
    }

    @Test
    public void modePickRebuildsThePreviewWithItsTexture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIGLRenderer renderer = previewOf(activity);
        // Shows the panel and lets the spinners settle, so the following frames run with no
        // pending change.
        activity.findViewById(R.id.bu_showSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
        Matrix matrix = matrixOf(renderer);
        renderer.onDrawFrame(null);
        // An unchanged mode keeps the same Matrix from frame to frame.
        assertSame(matrix, matrixOf(renderer));

        ((Spinner) activity.findViewById(R.id.spin_modes)).setSelection(2);
        // Runs the spinner's selection handling, which sets the helper's texture id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ui.getTextureId());
        renderer.onDrawFrame(null);
        assertNotSame(matrix, matrixOf(renderer));
    }

    @Test
    public void wallpaperDrawsTheSavedSettingsAtTheSavedSize() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("hexprefs", Context.MODE_PRIVATE).edit()
                .putInt("tex", 1).putInt("speed", 2).putInt("size", 100).putInt("dens", 20)
                .putInt("col1", 0xff336699).putInt("col2", 0xffff0000).putInt("sw", 1000).putInt("sh", 2000)
                .commit();
        WallpaperService.Engine engine = Robolectric.buildService(GLWallpaperService.class).create().get()
                .onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        assertEquals(1, lwp.getTextureId());
        // 0xff336699 gives 0x33 / 255 = 0.2, 0x66 / 255 = 0.4 and 0x99 / 255 = 0.6.
        assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f}, lwp.getColor1(), 1e-6f);
        assertArrayEquals(new float[]{1, 0, 0}, lwp.getColor2(), 0f);
        LWPGLRenderer renderer = (LWPGLRenderer) field(engine, "renderer");
        renderer.onSurfaceCreated(null, null);
        // The surface is 500 x 800, yet the counts below follow the saved 1000 x 2000, so the
        // wallpaper draws at the saved size.
        renderer.onSurfaceChanged(null, 500, 800);
        renderer.onDrawFrame(null);
        Matrix matrix = matrixOf(renderer);
        float[] before = matrix.heads.clone();
        renderer.onDrawFrame(null);
        // 1000 px wide at size 100: 10 columns of 100 px glyphs, density 20 rains in columns 0
        // and 5, speed 2 moves them 20 px a frame.
        assertEquals(10, before.length);
        // For columns 0 and 5, i * 20 % 100 is 0 and is below 20; every other column skips and
        // keeps its head.
        for (int i = 0; i < before.length; i++)
            assertEquals(before[i] + (i % 5 == 0 ? 20 : 0), matrix.heads[i], 0.001f);

        engine.onVisibilityChanged(false);
        // Hiding and showing the wallpaper again gives a new Matrix on the next frame.
        engine.onVisibilityChanged(true);
        renderer.onDrawFrame(null);
        assertNotSame(matrix, matrixOf(renderer));
        long glThreads = glThreads();
        engine.onDestroy();
        // Destroying the engine ends exactly one GL thread.
        assertEquals(glThreads - 1, glThreads());
    }

    @Test
    public void wallpaperWithNothingSavedTakesTheAppDefaults() {
        WallpaperService.Engine engine = Robolectric.buildService(GLWallpaperService.class).create().get()
                .onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // With no saved preferences, the wallpaper takes the app's first-run values: size 50,
        // density 50 and green colour 2.
        assertEquals(50, lwp.getSize());
        assertEquals(50, lwp.getDensity());
        assertArrayEquals(new float[]{0, 1, 0}, lwp.getColor2(), 0f);
    }

    private static long glThreads() {
        // Counts live threads whose names start with "GLThread", the prefix GLSurfaceView gives
        // its render threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("GLThread")).count();
    }

    @Test
    public void stepFollowsSpeedAndZeroStandsStill() {
        Matrix matrix = new Matrix(false);
        // A 1000 px width at size 100 gives 100 px cells; at speed 10 each head moves 100 px, and
        // none passes the 3200 px reset limit in these three frames.
        matrix.draw(1000, 2000);
        float[] before = matrix.heads.clone();
        ui.setSpeed(0);
        matrix.draw(1000, 2000);
        assertArrayEquals(before, matrix.heads, 0f);
        // Speed 3 moves each head 100 * 3 / 10 = 30 px.
        ui.setSpeed(3);
        matrix.draw(1000, 2000);
        for (int i = 0; i < before.length; i++)
            assertEquals(before[i] + 30, matrix.heads[i], 0.001f);
    }

    @Test
    public void headStartsAgainAtTheTopOnceItsTrailIsBelowTheBottom() {
        Matrix matrix = new Matrix(false);
        matrix.draw(1000, 2000);
        // A head resets once it is more than TRAIL cells below the 2000 px bottom: 2000 + 12 * 100
        // = 3200.
        float limit = 2000 + Matrix.TRAIL * 100;
        // 3100 + 100 lands exactly on 3200, which is not past the limit, so it stays.
        matrix.heads[0] = limit - 100;
        // 3101 + 100 = 3201 passes the limit, so the head restarts 0 to 11 cells above the top.
        matrix.heads[1] = limit - 100 + 1;
        matrix.draw(1000, 2000);
        assertEquals(limit, matrix.heads[0], 0.001f);
        assertTrue(matrix.heads[1] <= 0);
    }

    @Test
    public void columnsInUseFollowSizeAndDensity() {
        Matrix matrix = new Matrix(false);
        ui.setSize(50);
        ui.setDensity(25);
        matrix.draw(1000, 2000);
        float[] before = matrix.heads.clone();
        matrix.draw(1000, 2000);
        // Size 50 gives 50 px cells, 1000 / 50 = 20 columns; at density 25, only columns with i *
        // 25 % 100 below 25, every fourth one, move.
        assertEquals(20, before.length);
        for (int i = 0; i < before.length; i++)
            assertEquals(i + " moved", i % 4 == 0, matrix.heads[i] != before[i]);
    }

    @Test
    public void eachMatrixReadsItsOwnHelper() {
        lwp.setSpeed(0);
        lwp.setSize(50);
        // The wallpaper Matrix reads LWPHelper's speed 0 and size 50, and the preview reads
        // UIGLHelper's speed 10 and size 100.
        Matrix wallpaper = new Matrix(true), preview = new Matrix(false);
        wallpaper.draw(1000, 2000);
        preview.draw(1000, 2000);
        float[] wallpaperBefore = wallpaper.heads.clone(), previewBefore = preview.heads.clone();
        wallpaper.draw(1000, 2000);
        preview.draw(1000, 2000);
        assertEquals(20, wallpaperBefore.length);
        // 20 wallpaper columns of 50 px against 10 preview columns of 100 px, with only the
        // preview moving 100 px a frame.
        assertEquals(10, previewBefore.length);
        assertArrayEquals(wallpaperBefore, wallpaper.heads, 0f);
        assertEquals(previewBefore[0] + 100, preview.heads[0], 0.001f);
    }
}
