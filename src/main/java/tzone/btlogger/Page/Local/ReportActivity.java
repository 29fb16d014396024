/*
 * Shows one stored logger report, chosen by the "ID" intent extra, with its summary values and a
 * temperature/humidity line chart, and lets the user resend it to a web service or print it on the
 * configured Bluetooth printer. On the normal path onCreate forwards the ID to GraphActivity and
 * finishes at once; the view setup, listeners and LoadData run only inside its exception handler.
 * LoadData reads the report on a worker thread into _Report, fills the labels on the UI thread and
 * then calls LoadChart. Cloud_Upload and Print both read _Report, share one progress dialog field,
 * and report back through dialogs or toasts on the UI thread.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.Utils.DateUtil;
import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Core.PrintHelper;
import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Model.ReportData;
import tzone.btlogger.Page.Marathon.GraphActivity;
import tzone.btlogger.R;

public class ReportActivity extends Activity {

    private ImageView btnBack;
    private TextView labReportID2, labToken2, labSN2;
    private TextView labSaveInterval2, labDataCount2;
    private TextView labTempMax2, labTempMin2;
    private TextView labHumidityMax2, labHumidityMin2;
    private TextView labBeginTime2, labEndTime2;
    private TextView labPrintDevice2;
    private Button btnPrintReport;
    private EditText txtReviceMail;
    private Button btnSendReport;
    private LineChart chart;
    /**
     * Assigned by the worker thread in LoadData, then read on the UI thread by the label code,
     * LoadChart, the send and print buttons and the upload callbacks; it stays null until
     * GetReport returns a report.
     */
    private Report _Report;
    /**
     * Report key from the "ID" extra; onCreate forwards it to GraphActivity and LoadData passes it
     * to ReportHelper.GetReport.
     */
    private String ReportID = "";
    /**
     * One progress dialog at a time: LoadData, Cloud_Upload and Print each dismiss any dialog
     * still showing before opening a new one, so a later dialog replaces an earlier one rather
     * than stacking on it.
     */
    private ProgressDialog _ProgressDialog;
    /**
     * Re-entry guard for Cloud_Upload: set before the request is built and cleared in onFinish, on
     * an encoding failure or on any other exception, so a second tap while a request is in flight
     * returns at once.
     */
    public boolean IsUploadRunning = false;
    /**
     * Holds the latest alert shown by any handler; each new alert overwrites the reference.
     */
    private Dialog _AlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);


        //--- 取得控制項
        btnBack = (ImageView) findViewById(R.id.btnBack);
        labReportID2 = (TextView) findViewById(R.id.labReportID2);
        labToken2 = (TextView) findViewById(R.id.labToken2);
        labSN2 = (TextView) findViewById(R.id.labSN2);
        labSaveInterval2 = (TextView) findViewById(R.id.labSaveInterval2);
        labDataCount2 = (TextView) findViewById(R.id.labDataCount2);
        labTempMax2 = (TextView) findViewById(R.id.labTempMax2);
        labTempMin2 = (TextView) findViewById(R.id.labTempMin2);
        labHumidityMax2 = (TextView) findViewById(R.id.labHumidityMax2);
        labHumidityMin2 = (TextView) findViewById(R.id.labHumidityMin2);
        labBeginTime2 = (TextView) findViewById(R.id.labBeginTime2);
        labEndTime2 = (TextView) findViewById(R.id.labEndTime2);
        labPrintDevice2 = (TextView) findViewById(R.id.labPrintDevice2);
        btnPrintReport = (Button) findViewById(R.id.btnPrintReport);
        txtReviceMail = (EditText) findViewById(R.id.txtReviceMail);
        btnSendReport = (Button) findViewById(R.id.btnSendReport);
        chart = (LineChart) findViewById(R.id.chart);

        // The ID is handed straight to GraphActivity and this activity finishes; getExtras returns
        // null when the intent has no extras, and the exception from reading that null bundle is
        // what sends control into the handler below.
        try {
            Bundle bundle = getIntent().getExtras();
            ReportID = bundle.getString("ID");
            Intent myIntent = new Intent(this, GraphActivity.class);
            bundle = new Bundle();
            bundle.putString("ID", ReportID);
            myIntent.putExtras(bundle);
            this.startActivity(myIntent);
            this.finish();
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.lan_96), Toast.LENGTH_SHORT).show();
            // finish() only asks the activity to close; the method keeps running, so the listener
            // setup and LoadData below still execute.
            this.finish();

            //--- 指定給後退按鈕事件
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //--- 重傳報告按鈕事件
            btnSendReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mailbox is copied into the report before the checks, so the upload sends
                    // whatever the text field holds at tap time.
                    _Report.ReviceMail = txtReviceMail.getText().toString();
                    //如果沒有填寫信箱,則需要警告
                    if (_Report.ReportID == null || _Report.ReportID.equals(""))
                    {
                        // A report without a ReportID is refused first, then an empty mailbox;
                        // only when both are present does Cloud_Upload start.
                        _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                .setTitle(getString(R.string.lan_2))
                                .setMessage("The report is not generated, can not be sent!")
                                .setPositiveButton(getString(R.string.lan_79), null)
                                .show();
                    }
                    else if (_Report.ReviceMail == null || _Report.ReviceMail.equals(""))
                    {
                        _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                .setTitle(getString(R.string.lan_2))
                                .setMessage("Please fill out the receiving mailbox!")
                                .setPositiveButton(getString(R.string.lan_79), null)
                                .show();
                    }
                    else
                        Cloud_Upload(_Report);
                }
            });
            // Hidden until LoadData sees Status 0; a successful upload sets Status to 1, so a sent
            // report never shows this button.
            btnSendReport.setVisibility(View.GONE);

            //--- 列印報告按鈕事件
            btnPrintReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DefaultPrinter is checked again at click time because Print reads its
                    // MacAddress.
                    if (AppConfig.DefaultPrinter != null)
                    {
                        //--- 開始列印
                        Print(_Report);
                    }
                    else
                        _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                .setTitle(getString(R.string.lan_2))
                                .setMessage(getString(R.string.lan_124))
                                .setPositiveButton(getString(R.string.lan_79), null)
                                .show();
                }
            });

            // Printing is enabled only when a default printer is configured, and that printer's
            // name is shown next to the button.
            btnPrintReport.setEnabled(false);
            if (AppConfig.DefaultPrinter != null)
            {
                labPrintDevice2.setText(AppConfig.DefaultPrinter.Name+"");
                btnPrintReport.setEnabled(true);
            }
            //--- 顯示報告內容
            LoadData();
        }

    }

    //--- 顯示報告內容
    protected void LoadData() {
        try {

            //--- 若已有進度視窗,先關閉
            if(_ProgressDialog != null && _ProgressDialog.isShowing())
                _ProgressDialog.dismiss();
            // Indeterminate and not cancelable, so the user can't close it; it stays until the
            // worker thread dismisses it after the load.
            _ProgressDialog = ProgressDialog.show(ReportActivity.this, "", getString(R.string.lan_125), true, false, null);

            //--- 建立執行緒以讀取資料
            Thread th = new Thread(new Runnable(){
                public void run()
                {
                    try {
                        // The one-second pause runs on the worker thread, so the progress dialog
                        // stays up at least that long.
                        Thread.sleep(1000);

                        //--- 顯示報告內容
                        ReportHelper _ReportHelper = new ReportHelper();
                        // _Report is assigned on this worker thread; the label code is posted with
                        // runOnUiThread because views may only be touched on the UI thread.
                        _Report = _ReportHelper.GetReport(ReportID);
                        if (_Report != null) {
                            ReportActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        //--- 將資料顯示到控制項
                                        labReportID2.setText(_Report.ReportID + "");
                                        labToken2.setText(_Report.Token + "");
                                        labSN2.setText(_Report.SN);
                                        labSaveInterval2.setText(_Report.SamplingInterval + " s");
                                        labDataCount2.setText(_Report.DataCount+"");
                                        // -1000 marks a missing reading: the label keeps its
                                        // layout text instead of showing the sentinel. LoadChart
                                        // skips the same sentinel for humidity points.
                                        if (_Report.MaxTemp != -1000)
                                            labTempMax2.setText(_Report.MaxTemp + " ℃");
                                        if (_Report.MinTemp != -1000)
                                            labTempMin2.setText(_Report.MinTemp + " ℃");
                                        if (_Report.MaxHumidity != -1000)
                                            labHumidityMax2.setText(_Report.MaxHumidity + " %");
                                        if (_Report.MinHumidity != -1000)
                                            labHumidityMin2.setText(_Report.MinHumidity + " %");
                                        // Times are shown shifted by AppConfig.Timezone hours; for
                                        // example a BeginTime of 08:00:00 with Timezone 8 displays
                                        // as 16:00:00.
                                        labBeginTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.BeginTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                                        labEndTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.EndTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                                        txtReviceMail.setText(_Report.ReviceMail);

                                        // Reset to hidden before the check, so a reload of a
                                        // report with a non-zero Status never leaves the button
                                        // showing.
                                        btnSendReport.setVisibility(View.GONE);
                                        if (_Report.Status == 0)
                                            btnSendReport.setVisibility(View.VISIBLE);

                                        //--- 將結果繪製成圖形
                                        LoadChart();

                                    } catch (Exception ex) {

                                    }
                                }
                            });

                        }
                        // Runs on the worker thread right after the label update is posted, so the
                        // dialog may close before the labels are filled; the catch path dismisses
                        // it too, so a failed read never leaves it open.
                        _ProgressDialog.dismiss();
                    }
                    catch (Exception ex) {
                        _ProgressDialog.dismiss();
                    }

                    }
            });
            th.start();
        }
        catch (Exception ex) {
            this.finish();
        }
    }

    /**
     * Builds the chart from _Report.Data: each record with a RecordTime becomes one x index,
     * temperature and humidity become two lines over those indexes, and HT and LT become flat
     * dashed lines spanning the whole range. Any exception leaves the chart as it was.
     */
    private void LoadChart() {
        try {

            //--- 設定圖面格式
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            Description d = new Description();
            d.setText("");
            chart.setDescription(d);

            chart.setAlpha(0.8f);

            // enable touch gestures
            chart.setTouchEnabled(true);
            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            // if disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(true);

            // set the bottom axis
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            // Only two labels, rotated 45 degrees, because each label is a full date-time string
            // taken from xVals.
            xAxis.setLabelCount(2);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(45F);

            // set right axis data
            final YAxis yAxisRight = chart.getAxisRight();
            // The right axis is drawn blank; all four data sets use the library's default left
            // axis for scaling.
            yAxisRight.setDrawLabels(false);
            yAxisRight.setDrawGridLines(false);
            yAxisRight.setDrawAxisLine(false);


            final YAxis yAxisLeft = chart.getAxisLeft();
            yAxisLeft.setDrawAxisLine(true);
            // The left axis follows the data range instead of starting at zero, so readings such
            // as 20 to 25 ℃ aren't squeezed into the top of the chart.
            yAxisLeft.setStartAtZero(false);
            //--- 建立繪圖資料容器
            List<String> xVals = new ArrayList<String>();
            // xVals holds one formatted time per kept record; its index is the x value of every
            // entry, which is how the axis formatter and the marker map an x back to a time.
            List<Entry> yVals = new ArrayList<>();
            List<Entry> yVals2 = new ArrayList<>();
            List<Entry> yHT = new ArrayList<>();
            List<Entry> yLT = new ArrayList<>();

            //--- 讀取資料並放入容器
            for (int i = 0; i < _Report.Data.size(); i++) {
                ReportData _Data = _Report.Data.get(i);
                // Records without a RecordTime are skipped entirely, so x indexes count only kept
                // records: records A, B (no time), C give entries at x 0 and x 1.
                if (_Data.RecordTime != null) {
                    try {
                        xVals.add(DateUtil.ToString(DateUtil.DateAddHours(_Data.RecordTime, AppConfig.Timezone), "yyyy/MM/dd HH:mm:ss"));
                        // x is the index of the time just added, which keeps each temperature
                        // paired with its time.
                        yVals.add(new Entry(xVals.size() - 1, (float) _Data.Temperature));
                        // Humidity is left out for -1000 readings, so its line can skip indexes
                        // while temperature stays continuous: humidity 55, -1000, 56 gives points
                        // at x 0 and x 2.
                        if(_Data.Humidity!=-1000)
                            yVals2.add(new Entry(xVals.size() - 1, (float) _Data.Humidity));
                    } catch (Exception ex) {
                        // A record that fails to convert is logged by its position in Data and the
                        // loop moves on to the next one.
                        Log.e("ReportActivity", " i:" + i);
                    }
                }
            }
            // Two points at the first and last index draw HT and LT as horizontal lines across the
            // data; with 120 kept records the HT line runs from x 0 to x 119. With no kept records
            // no limit lines are added.
            if (xVals.size() > 0) {
                yHT.add(new Entry(0, (float)_Report.HT));
                yHT.add(new Entry(xVals.size()-1, (float)_Report.HT));
                yLT.add(new Entry(0, (float)_Report.LT));
                yLT.add(new Entry(xVals.size()-1, (float)_Report.LT));
            }

            //--- 設定X軸顯示格式 , 注意 : 一定要擺在XVALS 建立後
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    // The axis position is truncated to an int and used as an index into xVals to
                    // get the label text.
                    return xVals.get((int) v);
                }
            });

            //--- 如果資料較多,則進行縮小
            if (xVals.size() > 500)
            {
                // Above 500 points the chart starts zoomed in on x so roughly 500 points fill the
                // view; 1500 points give a factor of 3.0, and the floating division gives 1.5 for
                // 750.
                float sc = (float)(xVals.size()/500.0);
                chart.zoom(sc, 0, 0, 0);
            }

            Legend l = chart.getLegend();
            l.setEnabled(true);
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals, getString(R.string.lan_126));
            set1.setDrawCircles(true);
            set1.setColor(Color.parseColor("#FF7F00"));
            set1.setCircleColor(Color.parseColor("#FF7F00"));
            LineDataSet set2 = new LineDataSet(yVals2, getString(R.string.lan_127));
            set2.setDrawCircles(true);
            set2.setColor(Color.parseColor("#008000"));
            set2.setCircleColor(Color.parseColor("#008000"));
            // The HT and LT legend entries are labelled with the threshold value itself, converted
            // to text.
            LineDataSet HT = new LineDataSet(yHT, _Report.HT+"");
            HT.enableDashedLine(10, 10, 0);
            HT.setDrawCircles(false);
            HT.setColor(Color.parseColor("#FF0000"));
            HT.setCircleColor(Color.parseColor("#FF0000"));

            LineDataSet LT = new LineDataSet(yLT, _Report.LT+"");
            LT.enableDashedLine(10, 10, 0);
            LT.setDrawCircles(false);
            LT.setColor(Color.parseColor("#0080FF"));
            LT.setCircleColor(Color.parseColor("#0080FF"));

            // The order of addDataSet fixes the data set indexes and the legend order:
            // temperature, humidity, HT, LT.
            LineData data = new LineData();
            data.addDataSet(set1);
            data.addDataSet(set2);
            data.addDataSet(HT);
            data.addDataSet(LT);
            // Point values are hidden on every set, leaving the marker view as the way to read a
            // single point.
            data.setDrawValues(false);

            // set data
            chart.setData(data);
            //--- 設定動畫
            chart.animateX(0);
            // Sets the smallest allowed scale: 0.5 on x, 1 on y.
            chart.setScaleMinima(0.5f, 1f);

            // refresh
            chart.invalidate();

            // 新增一個自定義的視圖
            MarkerView mv = new CustomMarkerView(this, R.layout.control_chart_tip, xVals);
            // The marker gets the same xVals list, so a tapped point shows its own time and value.
            chart.setMarkerView(mv);

        }
        catch (Exception ex) {


        }
    }

    //--- 資料上傳到雲端
    public void Cloud_Upload(Report report) {

        // Sends the report as JSON to the server's idata_report endpoint; only a 200 response
        // whose "result" is 1 counts as sent, which sets Status to 1 on _Report and stores it
        // through ReportHelper.Update.
        try {

            //--- 判斷是否正在更新
            if (IsUploadRunning)
                return;

            //--- 標記為上傳中
            IsUploadRunning = true;
            // The button stays disabled until onFinish, which re-enables it only while Status is
            // still 0.
            btnSendReport.setEnabled(false);

            //--- 建立雲端請求
            String requestUrl = "http://" + AppConfig.ServerInfo + "/ajax/idata_report.aspx";

            //--- 調整時間 (on a copy: the shown and stored report keeps its own times)
            report = JSON.parseObject(JSON.toJSONString(report), Report.class);
            // Times are shifted by AppConfig.Timezone hours, matching what the labels show, and
            // the copy is serialized only after every shift so the body carries the adjusted
            // times.
            report.BeginTime = DateUtil.DateAddHours(report.BeginTime, AppConfig.Timezone);
            report.EndTime = DateUtil.DateAddHours(report.EndTime, AppConfig.Timezone);
            report.CreateTime = DateUtil.DateAddHours(report.CreateTime, AppConfig.Timezone);
            for (int j = 0; j < report.Data.size(); j++) {
                report.Data.get(j).RecordTime = DateUtil.DateAddHours(report.Data.get(j).RecordTime, AppConfig.Timezone);
                report.Data.get(j).ServerTime = DateUtil.DateAddHours(report.Data.get(j).ServerTime, AppConfig.Timezone);
            }

            //--- 轉換JSON 內容
            final String requestData = JSON.toJSONString(report);

            AsyncHttpClient client = new AsyncHttpClient();
            StringEntity entity;
            try {
                // The body is encoded as gb2312, the content type declares the same charset and
                // the response handler decodes with it; an unsupported charset throws
                // UnsupportedEncodingException, handled below.
                entity = new StringEntity(requestData, "gb2312");
                // Only the connect timeout is set, to 10 seconds; other timeouts keep the client's
                // defaults.
                client.setConnectTimeout(10000);
                client.post(ReportActivity.this, requestUrl, entity, "application/json;charset=gb2312", new JsonHttpResponseHandler("gb2312") {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        Log.e("ReportActivity", "onSuccess:statusCode:" + statusCode);
                        boolean isSuccess = false;
                        try {
                            // Success needs status 200, a non-null body and result 1; a null body
                            // leaves isSuccess false and shows the error toast, while a body
                            // without "result" throws in getInt and is only logged.
                            if (statusCode == 200) {
                                if (response == null) {
                                } else if (response.getInt("result") == 1) {

                                    isSuccess = true;
                                    //--- 回傳結果
                                    ReportActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {

                                                _ProgressDialog.dismiss();

                                                //--- 標記目前的狀態
                                                btnSendReport.setEnabled(false);
                                                // The status change is made on _Report, not on the
                                                // time-shifted copy, so the stored report keeps its
                                                // original times.
                                                _Report.Status = 1;
                                                ReportHelper _ReportHelper = new ReportHelper();
                                                _ReportHelper.Update(_Report);

                                                _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                                        .setTitle(getString(R.string.lan_2))
                                                        .setMessage(getString(R.string.lan_128))
                                                        .setPositiveButton(getString(R.string.lan_79), null)
                                                        .show();
                                            } catch (Exception ex) {
                                                Log.e("ReportActivity", "Cloud_Upload runOnUiThread:" + ex.toString());
                                            }

                                        }
                                    });
                                }
                            }

                            // errMsg comes from resources; the toast is skipped when that string
                            // is empty.
                            if (!isSuccess) {
                                String errMsg = getString(R.string.lan_129);
                                if (!errMsg.isEmpty()) {
                                    Toast toast = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            }
                        } catch (Exception ex) {

                            Log.e("ReportActivity", "onSuccess:" + ex.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, JSONObject errorResponse) {

                        // Every failure reaching this overload shows the same toast; the status
                        // code and error are not inspected.
                        Log.e("ReportActivity", "Cloud_Upload:" + getString(R.string.lan_130));
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.lan_130), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after either outcome, so the dialog and the flag are
                        // cleared here rather than in each branch.
                        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                            _ProgressDialog.dismiss();
                        }
                        IsUploadRunning = false;
                        // After a successful send Status is 1 and the button stays disabled.
                        if (_Report.Status == 0)
                            btnSendReport.setEnabled(true);

                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("ReportActivity", "client.post:" + e.toString());
                // No request was sent, so no callback will clear the flag; it is cleared here
                // instead.
                IsUploadRunning = false;
            }

            // Opened after post() returns; the request runs asynchronously, so its callbacks
            // dismiss this dialog later.
            if (_ProgressDialog != null && _ProgressDialog.isShowing())
                _ProgressDialog.dismiss();
            _ProgressDialog = ProgressDialog.show(ReportActivity.this, "", getString(R.string.lan_131), true, false, null);

        } catch (Exception ex) {
            IsUploadRunning = false;
        }


    }

    //--- 列印
    private PrintHelper _Print = null;
    /**
     * Each print replaces _Print: any previous helper is disconnected and dropped first, so at
     * most one printer connection is held. Connect() returning false ends the attempt with an
     * alert; otherwise a worker thread waits for the connection and prints.
     */
    private void Print(final Report report) {
        try {
            //--- 若已有進度視窗,先關閉
            if(_ProgressDialog != null && _ProgressDialog.isShowing())
                _ProgressDialog.dismiss();
            _ProgressDialog = ProgressDialog.show(ReportActivity.this, "", getString(R.string.lan_132), true, false, null);

            if(_Print != null)
            {
                //如果已經連結,則先中斷連結
                if(_Print.IsConnected)
                    _Print.Disconnect();
                _Print = null;
            }
            _Print = new PrintHelper(this, AppConfig.DefaultPrinter.MacAddress);
            // Even after Connect() returns true, the worker thread still waits for IsConnected
            // before printing.
            if(!_Print.Connect()) {
                _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                        .setTitle(getString(R.string.lan_2))
                        .setMessage(getString(R.string.lan_133))
                        .setPositiveButton(getString(R.string.lan_79), null)
                        .show();
                _ProgressDialog.dismiss();
                return;
            }

            //--- 進行連結後列印
            Thread th = new Thread(new Runnable(){
                public void run()
                {
                    // Polls once a second: prints as soon as IsConnected is true, otherwise gives
                    // up on the eleventh check; i climbs from 1 to 11 over ten unconnected checks,
                    // and the check with i at 11 disconnects and stops, about 11 seconds in all.
                    int i=1;
                    boolean isOK = false;
                    while (true) {
                        try {
                            // An interrupt skips the rest of the pass without raising i, and the
                            // loop simply checks again.
                            Thread.sleep(1000);

                            if (_Print.IsConnected) {
                                // The connection is closed right after a single print attempt,
                                // whatever its result.
                                isOK = _Print.PrintReport(report);
                                _Print.Disconnect();
                                break;
                            }
                            else if (i > 10) {
                                _Print.Disconnect();
                                break;
                            }
                            i++;


                        } catch (InterruptedException e) {
                        }
                    }

                    // Dismissed from this worker thread; only the result dialogs are posted to the
                    // UI thread.
                    _ProgressDialog.dismiss();
                    if(isOK) {
                        ReportActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                                _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_134))
                                        .setPositiveButton(getString(R.string.lan_79), null)
                                        .show();
                            }
                        });
                    }
                    else
                    {
                        ReportActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                _AlertDialog = new AlertDialog.Builder(ReportActivity.this)
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_135))
                                        .setPositiveButton(getString(R.string.lan_79), null)
                                        .show();
                            }
                        });
                    }
                }
            });
            th.start();
        }
        catch (Exception ex) {
            _ProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Chart marker showing the touched point's time, looked up in xVals by its x index, and its y
     * value, as "<time> , 23.5".
     */
    public class CustomMarkerView extends MarkerView {

        private TextView labContent;
        private List<String> _xVals;

        public CustomMarkerView(Context context, int layoutResource, List<String> xVals) {
            super(context, layoutResource);
            labContent = (TextView)findViewById(R.id.labContent);
            _xVals = xVals;
        }

        // 每次carView回調來刷新
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            try {
                // A failed index lookup is swallowed and the label keeps its previous text.
                labContent.setText(_xVals.get((int) e.getX())+" , "+ e.getY());
            }
            catch (Exception ex)
            {

            }

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Negative half width and full height put the marker centred horizontally just above
            // the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
