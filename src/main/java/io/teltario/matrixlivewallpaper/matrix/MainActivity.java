/*
 * Drives the wallpaper's settings screen. It shows a live preview in a MyGLSurfaceView and lets
 * the user pick a texture mode, size, density, speed and two colours, pushing each change at once
 * into the UIGLHelper singleton. Settings are read from the "hexprefs" preferences on start and
 * written back just before the system live-wallpaper picker opens; the real screen size is kept
 * alongside them under "sw" and "sh". onCreate must wire the views (Buttons) before
 * restoreDefaultValues, because restoring writes into those views. The rest of the screen offers
 * sharing, store pages, a rating prompt and an upgrade message for locked options.
 */
package io.teltario.matrixlivewallpaper.matrix;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.teltario.matrixlivewallpaper.matrix.helpers.TextureHelper;
import io.teltario.matrixlivewallpaper.matrix.helpers.UIGLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

public class MainActivity extends AppCompatActivity {

    private final static int PERMISSION_CODE_STORAGE = 22;
    private final boolean Pro = false;
    /**
     * Backed by the private "hexprefs" file and assigned in restoreDefaultValues; it holds the
     * setting keys plus the screen size.
     */
    SharedPreferences sharedPreferences;
    private Button buGoPro, buMoreApps, buShare,
            buSettings, buColor1, buColor2;
    private int PICK_IMAGE;
    /**
     * Inclusive bounds that the size and density seek bars clamp to when the user lets go; values
     * outside them are snapped back.
     */
    private int maxSize = 100, minSize = 20;
    private int maxDensity = 100, minDensity = 20;
    private int color1, color2;
    private MyGLSurfaceView glSurfaceView;
    /**
     * Current settings, mirrored into UIGLHelper and saved by saveDefaultValues;
     * restoreDefaultValues replaces these initial values before they are used.
     */
    private int size = 5, density = 5, speed = 5, textureId = 0;
    private Context context;
    private SeekBar sekSize, sekDensity, sekSpeed;
    private Spinner spinModes, spinFps;
    private ScrollView settingsLayout;
    private int height, width;
    private UIGLHelper uiglHelper;
    /**
     * firstStart makes the fps spinner listener swallow every other callback (see SpinnerModes).
     * rendererHasBeenSet marks that onCreate built the preview, so glSurfaceView.renderer can be
     * used in onPause.
     */
    private boolean firstStart = true, rendererHasBeenSet = false;
    private LongOperation longOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come first: it assigns the seek bars, spinners and colour buttons that
        // restoreDefaultValues writes into, and those would otherwise still be null.
        Buttons();
        // Also assigns uiglHelper and sharedPreferences, which the screen-size code below relies
        // on.
        restoreDefaultValues();
        if (glSurfaceView == null) {
            // The one-argument constructor is the one that creates the renderer; the mode spinner
            // listener and onPause both dereference glSurfaceView.renderer.
            glSurfaceView = new MyGLSurfaceView(this);
            rendererHasBeenSet = true;
        }
        hideSystemUI();
        FrameLayout gl = findViewById(R.id.glView);
        gl.addView(glSurfaceView);

        Button buSetWallpaper = findViewById(R.id.bu_SetWallpaper);
        buSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDefaultValues();
                SetWallpaper();
            }
        });
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        AssetManager assetMngr = getAssets();
        TextureHelper.getInstance().setTex(assetMngr);
        // Runs after the layout pass, when the frame has its real size; reading the size directly
        // in onCreate would give 0.
        gl.post(new Runnable() {
            @Override
            public void run() {
                width = gl.getWidth();
                height = gl.getHeight();
            }
        });
        context = this;
        // getRealMetrics reports the full display, including areas taken by system bars, so the
        // stored size matches the whole screen rather than the app window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int d_height = displayMetrics.heightPixels;
        int d_width = displayMetrics.widthPixels;
        uiglHelper.setDeviceScreenWidth(d_width);
        uiglHelper.setDeviceScreenHeight(d_height);
        sharedPreferences.edit().putInt("sw", d_width).apply();
        sharedPreferences.edit().putInt("sh", d_height).apply();

        showRateMyApp();
    }


    /**
     * Writes the six current settings under the same keys restoreDefaultValues reads, so a value
     * set here comes back on the next launch.
     */
    private void saveDefaultValues() {
        sharedPreferences.edit().putInt("size", size).apply();
        sharedPreferences.edit().putInt("dens", density).apply();
        sharedPreferences.edit().putInt("speed", speed).apply();
        sharedPreferences.edit().putInt("tex", textureId).apply();
        sharedPreferences.edit().putInt("col1", color1).apply();
        sharedPreferences.edit().putInt("col2", color2).apply();


    }

    /**
     * Loads each setting with a default (tex 0, speed 5, size 50, density 50, col1 black, col2
     * green), then pushes it both to UIGLHelper and to its control so the preview and the UI
     * agree. Example: on a fresh install the size and density bars start at 50.
     */
    private void restoreDefaultValues() {
        uiglHelper = UIGLHelper.getInstance();
        sharedPreferences = getSharedPreferences("hexprefs", Context.MODE_PRIVATE);
        int tex = sharedPreferences.getInt("tex", 0);
        textureId = tex;
        uiglHelper.setTextureId(tex);
        spinModes.setSelection(tex);
        speed = sharedPreferences.getInt("speed", 5);
        uiglHelper.setSpeed(speed);
        sekSpeed.setProgress(speed);
        size = sharedPreferences.getInt("size", 50);
        uiglHelper.setSize(size);
        sekSize.setProgress(size);
        density = sharedPreferences.getInt("dens", 50);
        uiglHelper.setDensity(density);
        sekDensity.setProgress(density);

        // Colours are stored as packed ARGB ints. UIGLHelper gets only the RGB part, as floats
        // from ConvertColorToFloat, while the buttons show the int unchanged.
        color2 = sharedPreferences.getInt("col2", Color.GREEN);
        color1 = sharedPreferences.getInt("col1", Color.BLACK);
        float[] col2 = ConvertColorToFloat(color2);
        uiglHelper.setColor2(col2);
        buColor2.setBackgroundColor(color2);
        float[] col1 = ConvertColorToFloat(color1);
        uiglHelper.setColor1(col1);
        buColor1.setBackgroundColor(color1);
    }

    private void showRateMyApp() {
        // Configures the rating prompt: no minimum install age, at least two launches, a one-day
        // reminder, and a Later button but no Never button; monitor() records this launch.
        AppRate.with(this).setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // Only logs which dialog button was pressed; the choice has no other
                        // effect here.
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }


    private void Buttons() {

        buGoPro = findViewById(R.id.bu_GoPro);

        // The upgrade button is always made visible here, whatever its state in the layout.
        buGoPro.setVisibility(View.VISIBLE);


        buMoreApps = findViewById(R.id.bu_moreApps);

        buShare = findViewById(R.id.bu_share);

        buSettings = findViewById(R.id.bu_showSettings);

        settingsLayout = findViewById(R.id.linearLayout_settings);
        buColor1 = findViewById(R.id.bu_color1);
        buColor2 = findViewById(R.id.bu_color2);

        sekSize = findViewById(R.id.sek_size);
        sekDensity = findViewById(R.id.sek_density);
        sekSpeed = findViewById(R.id.sek_speed);

        spinModes = findViewById(R.id.spin_modes);
        spinFps = findViewById(R.id.spin_fps);

        buShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareit();
            }
        });
        buSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses GONE rather than INVISIBLE, so the hidden panel also gives up its layout
                // space.
                if (settingsLayout.getVisibility() == View.VISIBLE)
                    settingsLayout.setVisibility(View.GONE);
                else
                    settingsLayout.setVisibility(View.VISIBLE);
            }
        });
        buGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUserToGoStore();
            }
        });

        buMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askUserToSeeMoreApps();
            }
        });

        // Called last, after every view field above is assigned, since each of these setters uses
        // those fields.
        ColorSetters();
        SeekBars();
        SpinnerModes();


    }

    private void askUserToSeeMoreApps() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Press OK to go to our apps store page ");
        alertDialog.setNegativeButton("No", null);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // getBaseContext is not an Activity, which is why openAppPage adds
                // FLAG_ACTIVITY_NEW_TASK before starting anything.
                openAppPage(getBaseContext(), "https://play.google.com/store/apps/developer?id" +
                                "=ExampleStudio"
                        , "market://play.google.com/store/apps/developer?id=ExampleStudio");
            }
        });
        alertDialog.create().show();
    }

    private void askUserToGoStore() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(
                "Press OK to go to Pro version store page , please consider buying the Pro " +
                        "version to support a lone developer , thanks");
        alertDialog.setNegativeButton("No", null);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The upgrade listing id is this app's package name with "Pro" appended. The
                // market URI is tried first and the web one is the fallback.
                String s = getPackageName();
                openAppPage(context, "https://play.google.com/store/apps/details?id=" + s + "Pro",
                        "market://details?id=" + s + "Pro");
            }


        });
        alertDialog.create().show();
    }


    /**
     * Tries up to two intents: first the direct preview of GLWallpaperService, then the generic
     * live-wallpaper list. Each failure is caught as ActivityNotFoundException, and the second
     * failure ends in an apology toast.
     */
    private void SetWallpaper() {
        try {
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);

            // Names this package's GLWallpaperService so the system opens its preview directly
            // instead of a list.
            intent.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, GLWallpaperService.class));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Reached when no activity handles the direct intent; the user must then find the
                // wallpaper in the list, hence the toast.
                Intent intent = new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivity(intent);
                Toast.makeText(this, "Please choose Matrix Live Wallpaper Pro from the menu .",
                        Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException e2) {

                Toast.makeText(this,
                        "Sorry ! can't set live wallpaper on this phone please contact your " +
                                "phone manufacturer.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void SpinnerModes() {
        // The spinner position is used as the texture id, so the item order must match the ids
        // UIGLHelper expects; the same number is saved as "tex".
        spinModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                uiglHelper.setTextureId(i);
                textureId = i;
                // Flags the renderer that the mode changed; onPause sets the same flag.
                glSurfaceView.renderer.setShaderModeChanged(true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preset before the listener is attached. The selection callback from the first layout
        // still arrives later and is absorbed by firstStart.
        spinFps.setSelection(1);
        spinFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Alternates between two roles. The first callback, from the initial layout, only
                // clears firstStart. A later user pick resets the selection to 1, shows the
                // upgrade message and sets firstStart, so the callback caused by that reset is
                // swallowed. Example: the user picks 2, the spinner goes back to 1, the dialog
                // opens and the flag is set; the reset callback then clears the flag, ready for
                // the next pick.
                if (!firstStart) {
                    spinFps.setSelection(1);
                    GoProMessage();
                    firstStart = true;
                } else firstStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void GoProMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("You need to get the Pro version of the app to change this setting ," +
                " you will get many many color options to customise and enjoy the wallpaper , thank you ");
        alertDialog.setNegativeButton("OK", null);

        alertDialog.create().show();
    }

    /**
     * Values are applied only when the finger lifts (onStopTrackingTouch), not while dragging, so
     * the preview changes once per gesture.
     */
    private void SeekBars() {
        sekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clamps to [minSize, maxSize]. Example: releasing at 10 sets size to 20, moves
                // the bar to 20 and sends 20, while a release at 60 passes through unchanged.
                if (seekBar.getProgress() < minSize) {
                    size = minSize;
                    // The two-argument, animated setProgress exists only from API 24 (N); on older
                    // devices the bar jumps without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(minSize, true);
                    } else {
                        seekBar.setProgress(minSize);
                    }

                    uiglHelper.setSize(minSize);
                } else if (seekBar.getProgress() > maxSize) {
                    size = maxSize;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(maxSize, true);
                    } else {
                        seekBar.setProgress(maxSize);
                    }

                    uiglHelper.setSize(maxSize);
                } else {
                    size = seekBar.getProgress();
                    uiglHelper.setSize(seekBar.getProgress());
                }
            }
        });
        sekDensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same clamping as for size, using [minDensity, maxDensity] = [20, 100].
                if (seekBar.getProgress() < minDensity) {
                    density = minDensity;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(minDensity, true);
                    } else {
                        seekBar.setProgress(minDensity);
                    }

                    uiglHelper.setDensity(minDensity);

                } else if (seekBar.getProgress() > maxDensity) {
                    density = maxDensity;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(maxDensity, true);
                    } else {
                        seekBar.setProgress(maxDensity);
                    }
                    uiglHelper.setDensity(maxDensity);

                } else {
                    density = seekBar.getProgress();
                    uiglHelper.setDensity(seekBar.getProgress());
                }
            }
        });
        sekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Speed has no clamp: any value the bar allows, including 0, goes straight to
                // UIGLHelper.
                speed = seekBar.getProgress();
                uiglHelper.setSpeed(seekBar.getProgress());

            }
        });
    }


    private void ColorSetters() {
        // Both lists are copies of the same my_colors array, so the two pickers offer identical
        // swatches but each owns its own list.
        ArrayList<String> colorsFg = new ArrayList<String>();
        ArrayList<String> colorsBg = new ArrayList<String>();
        String[] stockArrFg = getResources().getStringArray(R.array.my_colors);
        String[] stockArrBg = getResources().getStringArray(R.array.my_colors);
        colorsFg.addAll(Arrays.asList(stockArrFg));
        colorsBg.addAll(Arrays.asList(stockArrBg));

        buColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each click, so no state carries over between openings.
                ColorPicker colorPickerBg = new ColorPicker(MainActivity.this);
                colorPickerBg.setColors(colorsBg);
                colorPickerBg.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        // Fires on a single swatch tap and updates the field, the preview and the
                        // button colour together; nothing is saved until the wallpaper button is
                        // pressed.
                        color1 = color;
                        float[] col1 = ConvertColorToFloat(color);
                        uiglHelper.setColor1(col1);
                        buColor1.setBackgroundColor(color1);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                colorPickerBg.show();
            }
        });

        buColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ColorPicker colorPickerFg = new ColorPicker(MainActivity.this);
                colorPickerFg.setColors(colorsFg);
                colorPickerFg.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        // Makes the same three updates as for color1, for the second colour.
                        color2 = color;

                        float[] col2 = ConvertColorToFloat(color);
                        Log.w("TAG", "setOnFastChooseColorListener: color is " + col2);
                        uiglHelper.setColor2(col2);
                        buColor2.setBackgroundColor(color2);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                colorPickerFg.show();

            }
        });
    }

    /**
     * Splits a packed ARGB int into red, green and blue in the range 0..1 and drops alpha.
     * Example: Color.GREEN (0xFF00FF00) gives {0, 1, 0}.
     */
    private float[] ConvertColorToFloat(int color) {

        // Shift binds tighter than &, so each line isolates one byte of the int before dividing.
        float R = (color >> 16 & 0xff) / 255f;
        float G = (color >> 8 & 0xff) / 255f;
        float B = (color & 0xff) / 255f;
        Log.w("TAG", "ConvertColorToFloat: " + R + "  " + G + "  " + B);
        return new float[]{R, G, B};
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume, not only in onCreate, so the status bar stays hidden when the
        // user returns to the screen.
        hideSystemUI();
        super.onResume();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar and lay the content out behind it
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result for the PICK_IMAGE request; a null intent returns here before
        // any loading starts.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // A fresh task is created each time, because an AsyncTask instance can be executed
            // only once.
            longOperation = new LongOperation();
            longOperation.execute(data);
        }
    }


    public void shareit() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The chooser lists the apps that accept a text send; the message carries the app name and
        // its store link.
        share.setType("text/*");
        String s = "Check out this awesome \n" + getResources().getString(R.string.app_name) +
                " \nby ExampleStudio , Download it now at : " +
                "https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, s);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Opens a store listing. If the market URI resolves to an activity of the store app package,
     * that activity is targeted explicitly; otherwise the web URL is opened by whatever handles
     * it.
     */
    public static void openAppPage(Context context, String webUrl, String marketUrl) {
        final String PACKAGE_VENDING = "com.android.vending";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        PackageManager packageManager = context.getPackageManager();
        boolean isVending = false;
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            // Only the first matching activity is used because of the break; other apps that claim
            // market URIs are ignored.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(PACKAGE_VENDING)) {
                isVending = true;
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName name =
                        new ComponentName(activity.applicationInfo.packageName, activity.name);
                // NEW_TASK is required when context is not an Activity, as with getBaseContext.
                // The other two flags make the store reuse its task and clear any screens above
                // the target activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                context.startActivity(intent);
                break;
            }
        }
        if (!isVending) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onPause() {
        Log.i("TAG", "onPause: ");

        super.onPause();
        // True only when onCreate created the view with the constructor that builds the renderer,
        // so renderer is non-null here.
        if (rendererHasBeenSet) {
            glSurfaceView.renderer.setShaderModeChanged(true);
        }
    }

    /**
     * Loads the picked image as a Bitmap off the main thread with Glide, using the Intent's data
     * URI as the source.
     */
    private final class LongOperation extends AsyncTask<Intent, Void, Bitmap> {


        @Override
        protected Bitmap doInBackground(Intent... params) {

            RequestBuilder<Bitmap> builder = Glide.with(context)
                    .asBitmap()
                    .load(params[0].getData());

            try {
                // get() blocks until Glide finishes, which is why this runs in doInBackground; any
                // failure is logged and yields null.
                return builder.submit().get();
            } catch (Exception e) {
                Log.e("TAG", "onActivityResult: " + e);
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {

        }
    }
}
