/*
 * Checks MainActivity under Robolectric from the outside: what start restores from the "hexprefs"
 * preferences, how released bars, colour picks and the mode and fps spinners reach UIGLHelper or
 * snap back, what Set wallpaper writes and launches, and the intents and dialogs behind the share,
 * store and rate buttons. Each test starts its own activity, which rewrites the UIGLHelper
 * singleton from the preferences, so the helper asserts read values that this activity has just
 * set. Dialogs are reached through Robolectric's latest-dialog shadows and started intents through
 * the application shadow's queue.
 */
package io.teltario.matrixlivewallpaper.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hotchemi.android.rate.AppRate;

import io.teltario.matrixlivewallpaper.matrix.helpers.UIGLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same singleton the activity writes to, so the test can read what reached the preview.
     */
    private final UIGLHelper uiglHelper = UIGLHelper.getInstance();

    @Before
    public void forgetAppRate() throws Exception {
        // AppRate keeps a static singleton, with the context of the test that made it.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so both the owner and the new value are null; the next AppRate use
        // builds a fresh instance for this test's context.
        singleton.set(null, null);
    }

    private static SharedPreferences prefs() {
        // The same private file the activity restores from and Set wallpaper saves to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hexprefs", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * setProgress alone does not call onStopTrackingTouch, so the test calls the bar's listener
     * itself, as lifting a finger would; the activity's handling of the release is what the
     * asserts then see.
     */
    private static void release(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Intent nextStarted() {
        // Pops the oldest intent started since the last call, or null when none was started, which
        // the fallback and store tests rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted, such as the launch behind OK.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(MainActivity activity, int id) {
        // Throws ClassCastException if the button's background is not a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startRestoresTheSavedSettingsAndAddsThePreview() {
        // Colours are stored as ARGB ints: 0xffff0000 is opaque red and is expected in the helper
        // as {1, 0, 0}.
        prefs().edit().putInt("tex", 2).putInt("speed", 3).putInt("size", 70).putInt("dens", 30)
                .putInt("col1", 0xff0000ff).putInt("col2", 0xffff0000).commit();
        MainActivity activity = start();

        // The saved texture id 2 selects the third mode in the spinner.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spin_modes)).getSelectedItemPosition());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.sek_speed)).getProgress());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.sek_size)).getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.sek_density)).getProgress());
        assertEquals(0xff0000ff, background(activity, R.id.bu_color1));
        assertEquals(0xffff0000, background(activity, R.id.bu_color2));
        assertEquals(70, uiglHelper.getSize());
        assertArrayEquals(new float[]{1, 0, 0}, uiglHelper.getColor2(), 0f);
        // Masks out every flag except full screen, so only that one is checked.
        int fullScreen = activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, fullScreen);
        FrameLayout gl = activity.findViewById(R.id.glView);
        // The preview view is added as the first child of the glView frame.
        assertTrue(gl.getChildAt(0) instanceof MyGLSurfaceView);
        // Start also saves the screen size under "sw" and "sh", which the wallpaper later draws
        // at.
        assertTrue(prefs().getInt("sw", 0) > 0);
        assertTrue(prefs().getInt("sh", 0) > 0);
    }

    @Test
    public void settingsButtonShowsAndHidesThePanel() {
        MainActivity activity = start();
        View panel = activity.findViewById(R.id.linearLayout_settings);
        assertEquals(View.GONE, panel.getVisibility());
        // The same button toggles the panel; it starts GONE.
        activity.findViewById(R.id.bu_showSettings).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.bu_showSettings).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void releasedBarsReachThePreview() {
        MainActivity activity = start();
        release(activity, R.id.sek_size, 60);
        release(activity, R.id.sek_density, 40);
        // Speed accepts 0, unlike size and density, which the next test shows clamped up to 20.
        release(activity, R.id.sek_speed, 0);
        assertEquals(60, uiglHelper.getSize());
        assertEquals(40, uiglHelper.getDensity());
        assertEquals(0, uiglHelper.getSpeed());
    }

    @Test
    public void sizeAndDensityAreClampedTo20Through100() {
        MainActivity activity = start();
        // A released 7 becomes 20 both in the helper and on the bar itself, so the bar shows the
        // value actually used.
        release(activity, R.id.sek_size, 7);
        release(activity, R.id.sek_density, 0);
        assertEquals(20, uiglHelper.getSize());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sek_size)).getProgress());
        assertEquals(20, uiglHelper.getDensity());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sek_density)).getProgress());
        // The bars end at 100.
        release(activity, R.id.sek_size, 150);
        release(activity, R.id.sek_density, 150);
        assertEquals(100, uiglHelper.getSize());
        assertEquals(100, uiglHelper.getDensity());
    }

    @Test
    public void colourPickGoesToThePreviewAndTheButton() {
        MainActivity activity = start();
        String[] colours = activity.getResources().getStringArray(R.array.my_colors);

        activity.findViewById(R.id.bu_color1).performClick();
        // The platform AlertDialog shadow is used here, while the fps and store tests use the
        // AndroidX AlertDialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(dialog).getView();
        // The dialog's view holds one swatch per entry of my_colors, in that order.
        assertEquals(colours.length, swatches.getChildCount());
        // The third swatch is clicked; the expected colour below is that entry parsed, which the
        // test expects to be pure red.
        swatches.getChildAt(2).performClick();

        // A pick closes the dialog with no confirm step.
        assertFalse(dialog.isShowing());
        assertEquals(android.graphics.Color.parseColor(colours[2]), background(activity, R.id.bu_color1));
        assertArrayEquals(new float[]{1, 0, 0}, uiglHelper.getColor1(), 0f);
    }

    @Test
    public void cancelledColourPickChangesNothing() {
        MainActivity activity = start();
        activity.findViewById(R.id.bu_color2).performClick();
        // Cancelling, rather than picking, must leave the default green on both the button and the
        // helper.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0xff00ff00, background(activity, R.id.bu_color2));
        assertArrayEquals(new float[]{0, 1, 0}, uiglHelper.getColor2(), 0f);
        activity.findViewById(R.id.bu_SetWallpaper).performClick();
        // Set wallpaper saves the unchanged green, so the cancel left nothing behind in what is
        // saved.
        assertEquals(0xff00ff00, prefs().getInt("col2", 0));
    }

    @Test
    public void fpsPickSnapsBackWithTheProMessage() {
        MainActivity activity = start();
        Spinner fps = activity.findViewById(R.id.spin_fps);
        activity.findViewById(R.id.bu_showSettings).performClick();
        // Shows the panel and lets the spinner's first selection run; that must not raise the Pro
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fps.getSelectedItemPosition());
        assertNull(ShadowDialog.getLatestDialog());

        // Position 2 is another fps choice; the activity sets it back to 1, matching the fixed 33
        // ms cap, and shows a dialog whose message names the Pro version.
        fps.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fps.getSelectedItemPosition());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Pro version"));
    }

    @Test
    public void setWallpaperSavesTheSettingsAndOpensThePreview() {
        // A texture id saved before start must be written back unchanged on save.
        prefs().edit().putInt("tex", 2).commit();
        MainActivity activity = start();
        release(activity, R.id.sek_size, 60);
        activity.findViewById(R.id.bu_SetWallpaper).performClick();

        assertEquals(60, prefs().getInt("size", 0));
        // The values not touched are the first-run defaults: density 50, speed 5, black colour 1
        // and green colour 2.
        assertEquals(50, prefs().getInt("dens", 0));
        assertEquals(5, prefs().getInt("speed", 0));
        assertEquals(2, prefs().getInt("tex", -1));
        assertEquals(0xff000000, prefs().getInt("col1", 0));
        assertEquals(0xff00ff00, prefs().getInt("col2", 0));
        Intent intent = nextStarted();
        // The launch asks the system to set this app's own wallpaper service directly.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void setWallpaperFallsBackToTheChooserThenToAToast() {
        MainActivity activity = start();
        // Makes startActivity fail for intents no activity resolves, so the direct wallpaper
        // launch fails first and the fallbacks are reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        // Registers an activity for the chooser action so that the first fallback can resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chooser, activityIn("com.example.wallpapers"));

        activity.findViewById(R.id.bu_SetWallpaper).performClick();
        // With the chooser found, it is launched and a toast starting "Please choose" is shown.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please choose"));

        // With the chooser removed too, nothing is launched and a toast starting "Sorry" is shown.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(chooser, "com.example.wallpapers");
        activity.findViewById(R.id.bu_SetWallpaper).performClick();
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
    }

    private static ResolveInfo activityIn(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The minimum the package manager shadow needs to match the intent to an activity.
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        MainActivity activity = start();
        activity.findViewById(R.id.bu_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        // The text ends with the store details link for this package.
        assertTrue(text.endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void goProOpensTheWebPageWithoutTheStoreApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.bu_GoPro).performClick();
        // The button first shows a dialog; nothing is launched until OK is clicked.
        assertNull(nextStarted());
        clickOk();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "Pro"),
                intent.getData());
        // No store app is registered here, so the web link is launched without being tied to any
        // app.
        assertNull(intent.getComponent());
    }

    @Test
    public void moreAppsOpensTheStoreAppWhenPresent() {
        MainActivity activity = start();
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://play.google.com/store/apps/developer?id=ExampleStudio"));
        // Registers the store app's package for the market link, so the launch is expected to
        // target it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, activityIn("com.android.vending"));
        activity.findViewById(R.id.bu_moreApps).performClick();
        clickOk();
        Intent intent = nextStarted();
        assertEquals(market.getData(), intent.getData());
        // The intent names a component in the registered store package.
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
    }

    @Test
    public void rateDialogFromTheSecondLaunch() {
        // The first launch counts toward the rate prompt but shows none; the second shows it.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
