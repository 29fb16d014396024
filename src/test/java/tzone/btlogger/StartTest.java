/*
 * Checks how the launcher reads and writes AppConfig.dat, a four-line file: timezone, a 0/1 token
 * flag, a printer line "Name|Mac|1" or empty, and the server. Launch writes default settings when
 * the file is absent and loads it when present. A malformed printer line leaves no default printer
 * and makes the file be rewritten.
 */
package tzone.btlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tzone.btlogger.Page.Local.ConfigActivity;
import tzone.btlogger.Page.Local.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Host.Prepare();
    }

    private static String Read(String name) throws Exception {
        return new String(Files.readAllBytes(Host.File(name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Parent folders are made first, since the app's folder may not exist yet after Host.Prepare.
     */
    private static void Write(String name, String text) throws Exception {
        Host.File(name).getParentFile().mkdirs();
        Files.write(Host.File(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void launcherWritesDefaultSettingsAndOpensAScreenWithTheTypedSN() throws Exception {
        // The default file takes its server line from the ServerInfo value already in memory, so
        // it is preset here.
        AppConfig.ServerInfo = "127.0.0.1:1";
        MainActivity main = Host.Launch();

        // Defaults are timezone 8, flag 1, no printer and the preset server.
        assertEquals("8\n1\n\n127.0.0.1:1\n", Read("AppConfig.dat"));
        ((android.widget.EditText) main.findViewById(R.id.txtSN)).setText("12345678");
        main.findViewById(R.id.btnSetting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        // The typed SN goes to ConfigActivity as the "SN" extra.
        assertEquals("12345678", next.getStringExtra("SN"));
    }

    @Test
    public void launcherLoadsPrinterAndServerLines() throws Exception {
        Write("AppConfig.dat", "2\n0\nP-58|00:11:22:33:44:55|1\n127.0.0.1:9000\n");
        Host.Launch();

        assertEquals(2, AppConfig.Timezone);
        // A flag of 0 reads as false, and a third printer field of 1 as paired.
        assertEquals(false, AppConfig.IsShowToken);
        assertEquals("P-58", AppConfig.DefaultPrinter.Name);
        assertEquals("00:11:22:33:44:55", AppConfig.DefaultPrinter.MacAddress);
        assertEquals(true, AppConfig.DefaultPrinter.IsPair);
        assertEquals("127.0.0.1:9000", AppConfig.ServerInfo);
    }

    @Test
    public void malformedPrinterLineIsDroppedAndTheFileRewritten() throws Exception {
        AppConfig.ServerInfo = "127.0.0.1:1";
        Write("AppConfig.dat", "5\n0\nP-58 without address\n127.0.0.1:9000\n");
        // InitConfig is called directly, without launching a screen.
        AppConfig.InitConfig();

        assertNull(AppConfig.DefaultPrinter);
        assertEquals(5, AppConfig.Timezone);
        assertEquals("5\n0\n\n127.0.0.1:1\n", Read("AppConfig.dat"));
    }
}
