/*
 * Helpers that set up the Robolectric phone the tests drive. Prepare gives a fresh card and
 * Bluetooth before each test, and Launch opens MainActivity. Open and Next follow button taps into
 * the screens they start, and Token answers the prompt those screens show. Idle and Await run the
 * main looper, where the app's and the logger's posted work executes.
 */
package tzone.btlogger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import tzone.btlogger.Page.Local.MainActivity;

/** The phone the tests run the app on: storage, Bluetooth, the launcher and the main looper. */
public final class Host {
    /** One card for the whole run: AppConfig.FilePath is fixed when the class first loads. */
    public static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();

    private Host() {
    }

    /** A mounted, empty card and Bluetooth on. */
    public static void Prepare() {
        // Wiped and recreated on every call, so reports and config from an earlier test don't
        // carry over.
        Delete(SDCARD.toFile());
        SDCARD.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static File File(String name) {
        // Mirrors the app's folder on the card, under SDCARD.
        return new File(SDCARD.toFile(), "TZ_BTLogger" + File.separator + name);
    }

    public static MainActivity Launch() {
        // setup() runs create, start and resume, so the buttons are wired when this returns.
        return Robolectric.buildActivity(MainActivity.class, Intent.makeMainActivity(null)).setup().get();
    }

    /** Types the SN in the launcher, taps the view and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T Open(Activity from, int viewId, String sn) {
        ((EditText) from.findViewById(R.id.txtSN)).setText(sn);
        return (T) Next(from, viewId);
    }

    /** Taps the view and starts the screen it asks for. */
    public static Activity Next(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // The click must have started an activity; otherwise this intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The new screen is built from the same Intent, so it sees the extras the click
            // packed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Answers the token prompt. */
    public static void Token(String token) {
        // The prompt's custom view must be the EditText; the token goes in before the positive
        // button is pressed.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(token);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button posted, so the screen's next step has happened on return.
        Idle();
    }

    public static String LatestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into the text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void Await(BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition that holds on the last pass
        // still succeeds; between passes, the sleep lets background threads such as the report
        // loader post their work.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    private static void Delete(File file) {
        // Children go first because File.delete fails on a directory that still has entries;
        // listFiles is null for plain files and missing paths.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                Delete(child);
            }
        }
        file.delete();
    }
}
