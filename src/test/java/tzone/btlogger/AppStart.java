/*
 * Starts the app's launcher activity under Robolectric and prints the visible text of its window.
 * It resolves the package's launch intent to an activity class, builds and sets it up, then walks
 * the view tree from the decor view.
 */
package tzone.btlogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: starts the app in its host. Robolectric launches the manifest's launcher activity and
 * this prints what it shows. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Marked mounted before setup, because MainActivity.onCreate calls AppConfig.IsExistSDCard
        // and InitConfig.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("tzone.btlogger");
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(launcher.getClass().getSimpleName() + " shows:");
        Print(launcher.getWindow().getDecorView());
    }

    private static void Print(View view) {
        // EditText is tested before TextView because it is a TextView; fields print hint and text
        // even when hidden, while other text prints only when visible.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Groups print nothing themselves; their children print in layout order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
