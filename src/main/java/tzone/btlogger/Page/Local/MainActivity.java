/*
 * Home screen. On create it readies storage and config through AppConfig, then wires six buttons,
 * each starting its own screen with whatever SN is in the text box at tap time. Every screen it
 * opens reads the SN from the same Bundle key.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import tzone.btlogger.AppConfig;
import tzone.btlogger.R;

/**
 * The launcher: prepares TZ_BTLogger and AppConfig.dat, then opens each screen with the typed SN
 * under "SN".
 */
public class MainActivity extends Activity {
    private EditText txtSN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Runs before any button is wired, so no screen can open before the data folder and config
        // exist.
        AppConfig.IsExistSDCard();
        AppConfig.InitConfig();

        txtSN = (EditText) findViewById(R.id.txtSN);
        Open(R.id.btnOpen, DeviceActivity.class);
        Open(R.id.btnRealtime, DeviceNoConnectActivity.class);
        Open(R.id.btnSetting, ConfigActivity.class);
        Open(R.id.btnReadData, SyncActivity.class);
        Open(R.id.txtHistoryReport, ReportListActivity.class);
        Open(R.id.txtPrint, PrinterActivity.class);
    }

    private void Open(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                Bundle bundle = new Bundle();
                // The SN is read here, on each tap, so edits made after onCreate reach the next
                // screen; an empty box passes an empty string.
                bundle.putString("SN", txtSN.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
