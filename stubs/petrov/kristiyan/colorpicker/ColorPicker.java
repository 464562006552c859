/*
 * Stand-in for petrov.kristiyan.colorpicker.ColorPicker, which no package registry here serves.
 * Written from MainActivity's calls alone: a dialog with one swatch a colour; a tap calls back
 * with the swatch's position and colour and closes it, cancelling it calls onCancel().
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private ArrayList<String> colors;
    private OnFastChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public void setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout swatches = new LinearLayout(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(swatches)
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        int side = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.size(); i++) {
            final int position = i, color = Color.parseColor(colors.get(i));
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                dialog.dismiss();
                listener.setOnFastChooseColorListener(position, color);
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, side, 1));
        }
        dialog.show();
    }
}
