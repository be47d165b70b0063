/*
 * Starts the local server first, so the wisle.server property is set before the app sends any
 * request. It then finds the launcher activity's class by name from the manifest's launch intent
 * and starts it. The latest popup window is taken as the consent pop. The decor view and the popup
 * are drawn onto one bitmap, with the popup at the bitmap's top-left corner rather than its place
 * on screen.
 */
package com.telvetec.wisleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the stand-in server, then the manifest's launcher activity under
 * Robolectric; prints the first screen's texts and writes it to target/start.png. Run with
 * {@code mvn -B test -Dtest=StartApp}; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // start() sets wisle.server, which OkGo's interceptor reads on each request to send it to
        // this server.
        System.out.println("stand-in server: " + StandIn.start());
        // This is null when the manifest has no launcher activity, and the next statement then
        // throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Gives the window focus as a real start would, before the popup is looked up.
        controller.windowFocusChanged(true);
        View screen = controller.get().getWindow().getDecorView();
        // getLatestPopupWindow is null when no popup was shown, and getContentView then throws.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        System.out.println("first screen: " + controller.get().getClass().getSimpleName() + ", under its consent pop:");
        printTexts(screen);
        System.out.println("consent pop:");
        printTexts(pop);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        pop.draw(canvas);
        // FileOutputStream throws when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown skips texts in hidden subtrees. Any TextView, buttons included, is printed
        // rather than searched further.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
