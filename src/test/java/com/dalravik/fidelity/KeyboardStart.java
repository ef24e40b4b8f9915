/*
 * Renders the keyboard's input view to a PNG on a fixed 360dp by 640dp xhdpi screen. start()
 * launches the keyboard through KeyboardHarness, passes its base layout to draw, then stops it.
 * SetupStart also calls draw, so it accepts any view.
 */
package com.dalravik.fidelity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the keyboard in its host (Robolectric stands in for the device) against the bank API
 * replacement, and draws its input view to target/keyboard.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardStart {

    @Test
    public void start() throws Exception {
        KeyboardHarness keyboard = new KeyboardHarness().start();
        draw(keyboard.ime.baseLayout, "target/keyboard.png");
        keyboard.stop();
    }

    static void draw(View view, String path) throws Exception {
        // The width comes from the display rather than the view, which is 720 pixels at 360dp and
        // xhdpi's density of 2. The height is left UNSPECIFIED so the view picks its own.
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes the measured size, so a view that measures to zero in either direction
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
