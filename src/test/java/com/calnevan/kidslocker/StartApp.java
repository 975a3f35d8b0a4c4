/*
 * Robolectric's setup() takes MainActivity through create, start and resume with the launcher's
 * intent, as a tap on the app icon would. Whatever activity it starts at once is built and set up
 * in turn, and that activity's window is drawn, so the picture shows where a user lands after any
 * forwarding.
 */
package com.calnevan.kidslocker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnevan.kidslocker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches MainActivity as the launcher does, follows the screen it
 * opens and writes that screen to target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Only the first activity that MainActivity started is followed, and only one step: if
        // that screen starts yet another, it is not opened.
        Intent next = shadowOf(main).getNextStartedActivity();
        View screen = main.getWindow().getDecorView();
        String name = "MainActivity";
        if (next != null) {
            // For a class inside the app's package this gives the name with that package cut off
            // and a leading dot kept, e.g. ".activity.LockActivity".
            name = next.getComponent().getShortClassName();
            Class<?> screenClass = Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(screenClass.asSubclass(android.app.Activity.class), next)
                    .setup().get().getWindow().getDecorView();
        }
        // The size comes from the layout that setup() ran; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png of " + name);
    }
}
