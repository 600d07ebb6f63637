/*
 * Starts the app's launcher activity under Robolectric, prints every non-empty text of the visible
 * views on the landing screen, and then saves a drawing of that screen. The window's decor view is
 * the root for both the text walk and the picture. Native graphics mode makes draw() paint real
 * pixels into the bitmap, so the PNG shows the actual screen.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, through its launcher activity, prints the texts on the screen
 * and saves a picture of it as target/landing.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Walks the view tree depth first and prints each text in the order the views are laid out.
     */
    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so the walk stops here and none of its
        // children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        View screen = landing.getWindow().getDecorView();
        System.out.println("Landing screen:");
        printTexts(screen);
        // The bitmap takes the decor view's measured size, so setup() must have laid the screen
        // out before this line.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory has to exist
        // already or opening the stream fails.
        File file = new File("target/landing.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
