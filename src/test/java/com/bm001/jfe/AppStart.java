/*
 * Runs the app start under Robolectric with native graphics, so views draw real pixels. It builds
 * MainActivity, waits for the route list to load, and advances the main looper until the update
 * dialog exists. It then composes the screen and the dialog into one PNG and prints the mounted
 * module, the routes and the stored last-version value.
 */
package com.bm001.jfe;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.RouterManager;
import com.bm001.jfe.util.AppContext;
import com.bm001.jfe.util.SPUtils;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: MainApplication, then MainActivity, past the update check 5 s later; saves the
 * screen as target/start-screen.png and prints what was mounted and fetched.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until RouterManager holds at least one router before the clock is advanced.
        Wait.until(() -> !RouterManager.getInstance().getRouters().isEmpty());
        // Running the main-looper tasks due within 6 s covers the check scheduled 5 s after start.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View dialogView = dialog.getWindow().getDecorView();
        // An alpha of 96 out of 255 darkens the screen by about 38% behind the dialog.
        canvas.drawARGB(96, 0, 0, 0);
        // Centres the dialog on the screen. A 1080-wide screen and a 960-wide dialog give an x
        // offset of (1080 - 960) / 2 = 60.
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Expects the first child of the content frame to be a ReactRootView; any other view fails
        // the cast.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Mounted: " + root.getJSModuleName());
        for (Router router : RouterManager.getInstance().getRouters()) {
            System.out.println("Route: " + router.getUri() + " -> " + router.getRemote_file());
        }
        // Reads the "BM_APP_LASTVERSION" preference, which is empty if never stored.
        System.out.println("Update check: " + SPUtils.get(AppContext.getInstance(), "BM_APP_LASTVERSION", ""));
        System.out.println("Screen saved: target/start-screen.png");
    }
}
