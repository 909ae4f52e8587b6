/*
 * Walks the app's start-up chain screen by screen. host.launch gives the first activity, and then,
 * while startsAnother sees a pending start, host.next brings up that activity and print dumps its
 * shown texts. Once five seconds pass with no new activity, the loop ends and the last activity's
 * decor view is drawn into an ARGB bitmap, which is written as a PNG at quality 100. The helpers
 * share no state; each reads Robolectric's application shadow or the view tree directly.
 */
package com.example.wushiqiu.zeiotapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, against the stand-in server: SplashActivity, then each activity
 * the app starts in turn. Prints each screen's visible texts and saves the last screen as
 * target/start.png. Not part of the test run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Activity screen = host.launch();
        print(screen);
        while (startsAnother()) {
            screen = host.next(screen);
            print(screen);
        }
        // The decor view spans the whole window, so its width and height size the bitmap, and the
        // NATIVE graphics mode set on the class makes draw produce real pixels.
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved as " + file.getAbsolutePath());
    }

    /** Whether the app asks for another activity within a few seconds. */
    private static boolean startsAnother() {
        // The bound is wall-clock time rather than a count of passes: 5_000_000_000 ns is five
        // seconds, and the app is settled on every pass before checking.
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; ) {
            Host.settle();
            // peek leaves the started intent queued, so the next host.next call can still take it.
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return true;
            }
        }
        return false;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // isShown is false when this view or any ancestor is hidden, and returning here also skips
        // every child below it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text wins when it is non-empty, otherwise the hint is shown in brackets; for
            // example, an empty field hinted Account prints [Account], and a view with neither
            // prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("   " + shown);
            }
        }
        // Recursion goes depth first, so texts print in layout order, parents before their
        // children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
