package com.jalreria.android.acquityam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalreria.android.acquityam.activities.ActivityConsultation;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What the user and Android do between the app's screens, for the job tests. */
public final class Jobs {

    private Jobs() {
    }

    /** The main menu, reached from the launcher. */
    public static ActivityAppMainMenu mainMenu() throws Exception {
        return (ActivityAppMainMenu) AppStart.reachMainMenu();
    }

    /** Taps a card of the main menu and picks an item of the context menu it opens. */
    public static Activity menu(Activity mainMenu, int itemId) {
        mainMenu.onContextItemSelected(new RoboMenuItem(itemId));
        idle();
        return next(mainMenu);
    }

    /** Starts the activity that {@code from} asked for last (Android's part), or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) return null;
        shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result of a finished {@code child} back to {@code parent}, as Android does. */
    public static void giveBack(Activity parent, Activity child) {
        if (!child.isFinishing()) child.finish();
        Intent started = child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main thread, until {@code done} holds (work of the app's own threads). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The dialog shown last, if still showing. */
    public static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog shown last. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Presses "new photo" on ActivityPhoto and plays the camera app's part: a JPEG to the given uri, OK. */
    public static void takePhoto(Activity photo) throws java.io.IOException {
        shadowOf(photo.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(photo.findViewById(R.id.btnGeneralPhotoNew));
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) throw new AssertionError(camera);
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream os = photo.getContentResolver().openOutputStream(out)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** Opens a list of the Consultation card from the main menu. */
    public static Activity consultationList(Activity mainMenu, int label) {
        click(mainMenu.findViewById(R.id.cardConsultation));
        ActivityConsultation consultation = (ActivityConsultation) next(mainMenu);
        consultation.onListItemClick(label);
        return next(consultation);
    }

    /** The text of a TextView of {@code a}. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view. */
    public static void click(View v) {
        v.performClick();
        idle();
    }
}
