package com.jalreria.android.acquityam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, the way Android would: the launcher activity of the
 * manifest, the splash delay, the EULA accepted through its own button, the database init, up to
 * the main menu. Run it with {@code mvn test -Dtest=AppStart}; it prints the screen reached and the
 * titles of its cards, and writes target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The host's part: starts each activity the previous one asked for, until the main menu. */
    public static Activity reachMainMenu() throws Exception {
        // Each test is a new process for the app: its database singleton and the FileProvider's
        // cached roots (the files dir changes from test to test) must not outlive the last one.
        java.lang.reflect.Field db = com.jalreria.android.acquityam.data.DatabaseAM.class.getDeclaredField("dbInstance");
        db.setAccessible(true);
        db.set(null, null);
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true); // the device
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity current = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) {
            System.out.println("EULA shown, accepted");
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        while (!(current instanceof ActivityAppMainMenu)) {
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(current).getNextStartedActivity();
                if (next == null) Thread.sleep(20);
            }
            if (next == null) throw new IllegalStateException(current.getClass().getSimpleName() + " started nothing");
            current = start(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Texts of a view's TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity menu = reachMainMenu();
        System.out.println("Reached: " + menu.getClass().getSimpleName());
        int[] cards = {R.id.cardEntry, R.id.cardConsultation, R.id.cardReception, R.id.cardTransfer, R.id.cardSettings, R.id.cardStats};
        for (int id : cards) System.out.println("Card: " + String.join(" / ", texts(menu.findViewById(id))));
        View root = menu.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
