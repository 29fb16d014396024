/*
 * Base of the report screens. Each subclass calls onCreate(bundle, layout) from its own onCreate
 * and supplies ShowReport. Setup sets the layout, attaches the menu, wires its buttons, reads the
 * report ID from the Intent and starts a background load. The loader fills _Report and posts
 * ShowReport to the UI thread, so subclasses may read _Report there. Switching screens passes the
 * same ID on and finishes the current one.
 */
package tzone.btlogger.Page.Marathon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.R;

/**
 * What the report screens share, as SendEmailActivity does it: the sliding menu that switches
 * between them with the report's "ID", and the report, loaded off the UI thread.
 */
public abstract class ReportMenuActivity extends Activity {
    protected SlidingMenu menu;
    protected String ReportID = "";
    protected Report _Report;
    private ProgressDialog _ProgressDialog;

    /** Shows the loaded report; runs on the UI thread. */
    protected abstract void ShowReport();

    protected void onCreate(Bundle savedInstanceState, int layoutResID) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);

        // Attached before Open runs, because Open finds its buttons inside the menu's view.
        menu = AttachMenu(this);

        findViewById(R.id.btnOptions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menu.isMenuShowing()) {
                    menu.toggle();
                } else {
                    menu.showMenu();
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Open(R.id.btnGraph, GraphActivity.class);
        Open(R.id.btnSummary, SummaryActivity.class);
        Open(R.id.btnViewData, ViewDataActivity.class);
        Open(R.id.btnSendEmail, SendEmailActivity.class);

        try {
            // Without extras, getExtras() is null and this throws, so the screen toasts and closes
            // before loading; extras that lack "ID" give null, which goes on to GetReport.
            ReportID = getIntent().getExtras().getString("ID");
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.lan_96), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        LoadData();
    }

    /** The report screens' sliding menu (activity_report_leftmenu), put around the activity's content. */
    static SlidingMenu AttachMenu(Activity activity) {
        SlidingMenu menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.activity_report_leftmenu);
        return menu;
    }

    /** The menu entry of this screen only closes the menu; the others replace this screen. */
    private void Open(int viewId, final Class<?> screen) {
        menu.findViewById(viewId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exact class test: tapping the entry for the screen already shown only closes
                // the menu.
                if (screen == ReportMenuActivity.this.getClass()) {
                    menu.toggle();
                    return;
                }
                Intent i = new Intent(ReportMenuActivity.this, screen);
                Bundle bundle = new Bundle();
                bundle.putString("ID", ReportID);
                i.putExtras(bundle);
                startActivity(i);
                // Finishing keeps one report screen on the back stack, so back returns past all
                // menu switches.
                finish();
            }
        });
    }

    private void LoadData() {
        // Indeterminate and not cancelable, so the user waits until the load thread dismisses it.
        _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.lan_125), true, false, null);
        new Thread(new Runnable() {
            public void run() {
                _Report = new ReportHelper().GetReport(ReportID);
                // A null result skips ShowReport; the dialog still closes and the layout keeps its
                // empty views.
                if (_Report != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowReport();
                        }
                    });
                }
                _ProgressDialog.dismiss();
            }
        }).start();
    }
}
