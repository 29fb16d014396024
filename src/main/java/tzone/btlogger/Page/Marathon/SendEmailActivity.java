/*
 * Shows one stored report's summary and chart, and on request writes the report as PDF and CSV
 * files and hands both to a mail app chooser. onCreate wires the views and sliding-menu navigation
 * and reads the report ID from the "ID" extra; LoadData then fetches the report on a worker thread
 * and fills the labels and chart on the UI thread. The send button runs SavePDF, then SaveCSV,
 * then SendEmail in that order, so both files are written before the chooser opens. The static
 * LoadChart keys every data set by label index, and CustomMarkerView maps a touched entry's x back
 * to its time label through the same list. _Report is set by the background load and read by every
 * later step.
 */
package tzone.btlogger.Page.Marathon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.Utils.DateUtil;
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Model.ReportData;
import tzone.btlogger.R;

/**
 * If _Report is still null when the send button is pressed, SavePDF and SaveCSV each fail inside
 * their own try, and SendEmail's null check keeps the chooser from opening.
 */
public class SendEmailActivity extends Activity {

    private ImageView btnOptions;
    private Button btnSendReport;
    private LineChart chart;
    private SlidingMenu menu;
    private LinearLayout btnBack;
    private TextView btnSendEmail;
    private TextView btnSummary;
    private TextView btnGraph;
    private TextView btnViewData;
    /**
     * SavePDF and SaveCSV write <ReportID>.pdf and <ReportID>.csv into this directory, and
     * SendEmail rebuilds the same two paths to attach them.
     */
    private final String FilePath = Environment.getExternalStorageDirectory() + File.separator+ "TZ_BTLogger"+File.separator+"Report";
    /**
     * Replaced in onCreate from the "ID" extra; the navigation handlers pass it on under the same
     * key.
     */
    private String ReportID="";
    /**
     * Set on the worker thread in LoadData; null until that load returns, and stays null if
     * GetReport returns null.
     */
    private Report _Report;
    private ProgressDialog _ProgressDialog;
    private TextView labReportID2,labSN2,labSaveInterval2,labAlarm2,labDataCount2,
            labTempMax2,labTempMin2,labTempAvg2,labHumidityMax2,labHumidityMin2,labHumidityAvg2,
            labBeginTime2,labEndTime2,labDescription2,labLocation2;
    private Dialog _AlertDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_email);

        // configure the SlidingMenu
        menu = ReportMenuActivity.AttachMenu(this);

        labReportID2 = (TextView) findViewById(R.id.labReportID2);
        labSN2 = (TextView) findViewById(R.id.labSN2);
        labSaveInterval2 = (TextView) findViewById(R.id.labSaveInterval2);
        labAlarm2 = (TextView) findViewById(R.id.labAlarm2);
        labDataCount2 = (TextView) findViewById(R.id.labDataCount2);
        labTempMax2 = (TextView) findViewById(R.id.labTempMax2);
        labTempMin2 = (TextView) findViewById(R.id.labTempMin2);
        labTempAvg2 = (TextView) findViewById(R.id.labTempAvg2);
        labHumidityMax2 = (TextView) findViewById(R.id.labHumidityMax2);
        labHumidityMin2 = (TextView) findViewById(R.id.labHumidityMin2);
        labHumidityAvg2 = (TextView) findViewById(R.id.labHumidityAvg2);
        labBeginTime2 = (TextView) findViewById(R.id.labBeginTime2);
        labEndTime2 = (TextView) findViewById(R.id.labEndTime2);
        labDescription2 = (TextView) findViewById(R.id.labDescription2);
        labLocation2 = (TextView) findViewById(R.id.labLocation2);

        btnSendReport = (Button) findViewById(R.id.btnSendReport);
        btnOptions = (ImageView) findViewById(R.id.btnOptions);
        btnBack =(LinearLayout)findViewById(R.id.btnBack);

        btnGraph = (TextView) menu.findViewById(R.id.btnGraph);
        btnSummary = (TextView) menu.findViewById(R.id.btnSummary);
        btnViewData = (TextView) menu.findViewById(R.id.btnViewData);
        btnSendEmail = (TextView) menu.findViewById(R.id.btnSendEmail);
        chart = (LineChart) findViewById(R.id.chart);

        btnOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both opens and closes the sliding menu, depending on whether it is
                // showing.
                if(menu.isMenuShowing())
                {
                    menu.toggle();
                }
                else
                {
                    menu.showMenu();
                }
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                SendEmailActivity.this.finish();
            }
        });

        btnGraph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation target gets the current ReportID under "ID", and this screen is
                // finished, so Back from the new screen does not return here.
                Intent i = new Intent(SendEmailActivity.this, GraphActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", ReportID);
                i.putExtras(bundle);
                startActivity(i);
                SendEmailActivity.this.finish();
            }
        });

        btnSummary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SendEmailActivity.this, SummaryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", ReportID);
                i.putExtras(bundle);
                startActivity(i);
                SendEmailActivity.this.finish();
            }
        });

        btnViewData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SendEmailActivity.this, ViewDataActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", ReportID);
                i.putExtras(bundle);
                startActivity(i);
                SendEmailActivity.this.finish();
            }
        });
        btnSendEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is already the send-email view, so its own menu entry only closes
                // the menu.
                menu.toggle();

            }
        });

        btnSendReport.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Starts the chain SavePDF → SaveCSV → SendEmail; each step calls the next, so
                // this one call produces both files and the chooser.
                SavePDF();
            }
        });

        try {

            // getExtras() is null when the intent carries no extras, and the resulting exception
            // lands in the catch: a toast, finish, and no LoadData. Bundle.getString returns null
            // for a missing key, so extras without "ID" leave ReportID null.
            ReportID = this.getIntent().getExtras().getString("ID");
        }
        catch (Exception ex)
        {
            Toast.makeText(this,getString(R.string.lan_96),Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        LoadData();

    }

    /**
     * Closes any dialog still showing before opening a new one, so repeated calls do not stack
     * dialogs; the report is then fetched on a new thread and the views are filled through
     * runOnUiThread.
     */
    protected void LoadData() {

        try {
            if (_ProgressDialog != null) {
                if (_ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }
            }

            // Indeterminate and not cancelable, so the user cannot dismiss it while the fetch
            // runs.
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.lan_125), true, false, null);
            new Thread(new Runnable() {
                public void run() {
                    try {

                        // Fixed one-second pause before the fetch, so the dialog is up for at
                        // least that long.
                        Thread.sleep(1000);

                        ReportHelper helper=new ReportHelper();
                        // GetReport runs on this worker thread, off the UI thread.
                        _Report=helper.GetReport(ReportID);

                        // When no report is found, the labels and chart keep their layout defaults
                        // and only the dialog is dismissed.
                        if(_Report!=null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {

                                        // Concatenating with "" always passes a String, so setText
                                        // never receives a number that it would treat as a
                                        // resource ID.
                                        labReportID2.setText(""+_Report.ReportID);
                                        labSN2.setText(_Report.SN);
                                        labSaveInterval2.setText(_Report.SamplingInterval+" s");
                                        labAlarm2.setText(_Report.LT+"℃,"+_Report.HT+"℃");
                                        labDataCount2.setText(""+_Report.DataCount);
                                        // Each statistic equal to -1000 is skipped, leaving that
                                        // label as laid out; the PDF prints "--" for the same
                                        // case.
                                        if(_Report.MaxTemp!=-1000)
                                        {
                                            labTempMax2.setText(_Report.MaxTemp+" ℃");
                                        }
                                        if(_Report.MinTemp!=-1000)
                                        {
                                            labTempMin2.setText(_Report.MinTemp+" ℃");
                                        }
                                        if(_Report.AvgTemp!=-1000)
                                        {
                                            labTempAvg2.setText(_Report.AvgTemp+" ℃");
                                        }
                                        if(_Report.MaxHumidity!=-1000)
                                        {
                                            labHumidityMax2.setText(_Report.MaxHumidity+" %");
                                        }
                                        if(_Report.MinHumidity!=-1000)
                                        {
                                            labHumidityMin2.setText(_Report.MinHumidity+" %");
                                        }
                                        if(_Report.AvgHumidity!=-1000)
                                        {
                                            labHumidityAvg2.setText(_Report.AvgHumidity+" %");
                                        }
                                        // Times are shifted by AppConfig.Timezone hours before
                                        // formatting; the PDF and CSV apply the same shift.
                                        labBeginTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.BeginTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                                        labEndTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.EndTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                                        labDescription2.setText(""+_Report.Description );
                                        labLocation2.setText(""+_Report.Location);

                                        // Called inside the UI runnable, after the labels, because
                                        // it touches the chart view.
                                        LoadChart();

                                    } catch (Exception ex1) {
                                    }
                                }
                            });
                        }
                        // Called from the worker thread right after posting the UI runnable,
                        // whether or not a report was found.
                        _ProgressDialog.dismiss();

                    } catch (Exception ex2) {
                    }
                }
            }).start();
        } catch (Exception ex) {
            // If showing the dialog or starting the thread throws, the screen closes.
            finish();
        }
    }

    /**
     * Instance form of the static LoadChart, using this activity's chart and loaded report.
     */
    private void LoadChart()
    {
        LoadChart(this, chart, _Report);
    }

    /** Draws the report's chart; GraphActivity draws its chart the same way. */
    static void LoadChart(Context context, LineChart chart, Report _Report)
    {

        // Any exception aborts the remaining setup without a message, leaving the chart as it was.
        try
        {
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            Description description=new Description();
            description.setText("");
            chart.setDescription(description);
            chart.setAlpha(0.8f);

            // enable touch gestures
            chart.setTouchEnabled(true);

            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);

            chart.setPinchZoom(true);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            // Two labels rotated 45°, with first/last clipping avoided, keep the long date-time
            // labels readable.
            xAxis.setLabelCount(2);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(45);


            // The right axis draws nothing, so values are read only from the left axis.
            YAxis yAxis = chart.getAxisRight();
            yAxis.setDrawLabels(false);
            yAxis.setDrawGridLines(false);
            yAxis.setDrawAxisLine(false);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            // Lets the left axis fit the data range instead of always including zero.
            leftAxis.setStartAtZero(false);

            // xVals is captured by the axis formatter and handed to the marker; both index it with
            // an entry's x, so every x used must be a valid index.
            List<String> xVals = new ArrayList<>();
            List<Entry> yVals = new ArrayList<>();
            List<Entry> yVals2 = new ArrayList<>();
            List<Entry> yHT = new ArrayList<>();
            List<Entry> yLT = new ArrayList<>();

            for(int i=0;i<_Report.Data.size();i++)
            {
                ReportData data=_Report.Data.get(i);

                // Samples without a RecordTime get neither a label nor a point.
                if(data.RecordTime!=null) {
                    try
                    {
                        xVals.add(DateUtil.ToString(DateUtil.DateAddHours(data.RecordTime,AppConfig.Timezone), "yyyy/MM/dd HH:mm:ss"));
                        // x is the position of the sample's label in xVals, so samples without a
                        // time leave no gap, and a sample's temperature and humidity share an x.
                        yVals.add(new Entry(xVals.size()-1, (float) data.Temperature));
                        // Humidity equal to -1000 is left out, so the humidity set can hold fewer
                        // points than the temperature set while staying aligned on x.
                        if(data.Humidity!=-1000) {
                            yVals2.add(new Entry(xVals.size()-1, (float) data.Humidity));
                        }
                    }  catch (Exception ex) {
                        // Logs the sample index and continues with the next sample.
                        Log.e("SendEmailActivity",  " i:" + i);
                    }
                }
            }

            // The two dashed lines are flat two-point sets from the first to the last label index.
            // With 200 labels they run from x=0 to x=199 at the report's HT and LT values; with no
            // label there is no line, and no x without a label.
            if(xVals.size()>0) {
                yHT.add(new Entry(0, (float) _Report.HT));
                yHT.add(new Entry(xVals.size()-1, (float) _Report.HT));
                yLT.add(new Entry(0, (float) _Report.LT));
                yLT.add(new Entry(xVals.size()-1, (float)_Report.LT));
            }

            // The cast truncates, so an axis value of 3.7 shows the label at index 3.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    // Axis values are the label positions used as Entry x.
                    return xVals.get((int)v);
                }
            });

            // Above 500 labels the chart starts zoomed so about 500 labels are in view; 1500
            // labels gives a horizontal zoom of 3.0.
            if(xVals.size()>500)
            {
                float z=(float)((xVals.size()/500.0));
                chart.zoom(z,0,0,0);
            }

            Legend l = chart.getLegend();
            l.setEnabled(true);

            // The set names come from string resources and appear in the legend.
            LineDataSet set1 = new LineDataSet(yVals,context.getString(R.string.lan_126));
            set1.setDrawCircles(true);
            set1.setColor(Color.parseColor("#FF7F00"));
            set1.setCircleColor(Color.parseColor("#FF7F00"));

            LineDataSet set2 = new LineDataSet(yVals2,context.getString(R.string.lan_127));
            set2.setDrawCircles(true);
            set2.setColor(Color.parseColor("#008000"));
            set2.setCircleColor(Color.parseColor("#008000"));

            // The limit lines are named by their own value, so the legend shows the HT and LT
            // numbers.
            LineDataSet setHT = new LineDataSet(yHT,_Report.HT+"");
            setHT.enableDashedLine(10f, 10f, 0f);
            setHT.setDrawCircles(false);
            setHT.setColor(Color.parseColor("#FF0000"));
            setHT.setCircleColor(Color.parseColor("#FF0000"));

            LineDataSet setLT = new LineDataSet(yLT,_Report.LT+"");
            setLT.enableDashedLine(10f, 10f, 0f);
            setLT.setDrawCircles(false);
            setLT.setColor(Color.parseColor("#0080FF"));
            setLT.setCircleColor(Color.parseColor("#0080FF"));

            // Sets are added as temperature, humidity, HT, LT; this is also their order in the
            // legend.
            LineData lineData=new LineData();
            lineData.addDataSet(set1);
            lineData.addDataSet(set2);
            lineData.addDataSet(setHT);
            lineData.addDataSet(setLT);
            lineData.setDrawValues(false);

            chart.setData(lineData);
            // A duration of 0 draws the data without a visible animation.
            chart.animateX(0);
            chart.setScaleMinima(0.5f,1);
            chart.invalidate();

            // The marker gets the same xVals list, so its tip shows the time of the touched point.
            CustomMarkerView mv = new CustomMarkerView (context, R.layout.control_chart_tip,xVals);
            chart.setMarkerView(mv);

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Renders the chart to a scaled PNG, then writes an A4 PDF with the report fields, one line
     * per reading and the chart image at the end. Any exception stops the PDF silently, but
     * SaveCSV still runs because it is called after the catch.
     */
    private void SavePDF()
    {
        try
        {
            // Captures the chart as currently drawn, including any zoom or scroll the user
            // applied.
            Bitmap bmp = chart.getChartBitmap();
            Matrix matrix = new Matrix();
            matrix.postScale(0.6f, 0.6f);
            // Scales both sides to 60%, so a 1000×600 chart becomes 600×360.
            Bitmap bitmapN = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmapN.compress(Bitmap.CompressFormat.PNG, 100, output);
            // The PNG bytes are already in output, so the scaled bitmap can be released.
            bitmapN.recycle();
            byte[] result =  output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Image image = Image.getInstance(result);
            image.setXYRatio(0.5f);

            Document doc = new Document(new Rectangle(PageSize.A4));
            // FileOutputStream replaces any earlier file for the same report ID.
            PdfWriter.getInstance(doc, new FileOutputStream(FilePath+File.separator+ReportID +".pdf"));

            BaseFont baseFont= BaseFont.createFont();

            doc.open();
            doc.addTitle("Data Report - "+ReportID);
            doc.addAuthor("TZONE");

            // The heading uses the current time at export, not the report's begin or end time.
            Paragraph p1 = new Paragraph(new Chunk("Data Report - " + new Date().toString(),new Font(baseFont,16.0f)));
            doc.add(p1);
            doc.add(new Paragraph("\r\n\r\n"));

            Paragraph p2 = new Paragraph(new Chunk("No. "+_Report.ReportID));
            doc.add(p2);

            Paragraph p3 = new Paragraph(new Chunk("Description: "+_Report.Description ));
            doc.add(p3);

            Paragraph p4 = new Paragraph(new Chunk("Location: "+_Report.Location));
            doc.add(p4);

            Paragraph p5 = new Paragraph(new Chunk("SN: "+_Report.SN));
            doc.add(p5);

            Paragraph p6 = new Paragraph(new Chunk("Storage Interval: "+_Report.SamplingInterval ));
            doc.add(p6);

            Paragraph p7 = new Paragraph(new Chunk("Alarm Settings: "+_Report.LT+"°C , "+_Report.HT+"°C"));
            doc.add(p7);

            // Counts every entry in Data, including ones the listing below leaves out.
            Paragraph px = new Paragraph(new Chunk("Total Records: "+_Report.Data.size()));
            doc.add(px);

            // A value of -1000 prints as "--" followed by the unit; the same pattern holds for the
            // five lines below.
            Paragraph p8 = new Paragraph(new Chunk("Max Temp: "+ (_Report.MaxTemp==-1000?"--":_Report.MaxTemp)+"°C"));
            doc.add(p8);
            Paragraph p9 = new Paragraph(new Chunk("Min Temp: "+ (_Report.MinTemp==-1000?"--":_Report.MinTemp)+"°C"));
            doc.add(p9);
            Paragraph p10 = new Paragraph(new Chunk("Avg Temp: "+ (_Report.AvgTemp==-1000?"--":_Report.AvgTemp)+"°C"));
            doc.add(p10);

            Paragraph p11 = new Paragraph(new Chunk("Max Humidity: "+ (_Report.MaxHumidity==-1000?"--":_Report.MaxHumidity)+"%"));
            doc.add(p11);
            Paragraph p12 = new Paragraph(new Chunk("Min Humidity: "+(_Report.MinHumidity==-1000?"--":_Report.MinHumidity)+"%"));
            doc.add(p12);
            Paragraph p13 = new Paragraph(new Chunk("Avg Humidity: "+(_Report.AvgHumidity==-1000?"--":_Report.AvgHumidity)+"%"));
            doc.add(p13);

            Paragraph p14 = new Paragraph(new Chunk("StartTime: "+DateUtil.ToString(DateUtil.DateAddHours(_Report.BeginTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss")));
            doc.add(p14);
            Paragraph p15 = new Paragraph(new Chunk("EndTime: "+DateUtil.ToString(DateUtil.DateAddHours(_Report.EndTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss")));
            doc.add(p15);

            doc.add(new Paragraph("\r\n"));
            doc.add(new Paragraph("------------------------------------------------------------------------------------------------------------------------"));
            doc.add(new Paragraph("\r\n"));

            doc.add(new Paragraph(new Chunk("Temperature and humidity data",new Font(baseFont, 16.0f))));
            doc.add(new Paragraph("\r\n"));

            for(ReportData item:_Report.Data)
            {
                // Readings whose temperature is -1000 are left out. The red case needs both limits
                // other than -1000; with LT 2 and HT 8, readings of 8.0 and 2.0 are red and 7.9 is
                // not.
                if(item.Temperature!=-1000) {

                    // readings at or beyond the alarm limits are printed in red
                    if(_Report.HT!=-1000 && _Report.LT!=-1000 && (item.Temperature>=_Report.HT ||item.Temperature<=_Report.LT))
                    {

                        Paragraph p17 = new Paragraph(new Chunk(DateUtil.ToString(DateUtil.DateAddHours(item.RecordTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss")+"     "+
                                item.Temperature + "℃"+"     "+(item.Humidity==-1000?"--":item.Humidity)+"%"+"     ",new Font(baseFont,12.0f, Font.NORMAL, harmony.java.awt.Color.RED)));
                        doc.add(p17);
                    }
                    else
                    {
                        Paragraph p16 = new Paragraph(new Chunk(DateUtil.ToString(DateUtil.DateAddHours(item.RecordTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss")+"     "+
                                item.Temperature + "℃"+"     "+(item.Humidity==-1000?"--":item.Humidity)+"%"+"     "));
                        doc.add(p16);
                    }
                }
            }

            doc.add(new Paragraph("\r\n"));
            doc.add(new Paragraph("------------------------------------------------------------------------------------------------------------------------"));
            doc.add(new Paragraph("\r\n"));
            doc.add(new Paragraph(new Chunk("Temperature and humidity graph",new Font(baseFont,16.0f))));
            // The chart image built at the start is placed after all reading lines.
            doc.add(image);

            doc.add(new Paragraph("\r\n"));
            // Closing finishes and writes out the PDF file.
            doc.close();
        }
        catch(Exception ex)
        {
        }

        // Runs after the try/catch, so it is reached even if the PDF failed.
        SaveCSV();

    }

    /**
     * Writes one comma-separated line per Data entry with no header row: a 1-based row number, the
     * shifted time, temperature and humidity. A third entry with temperature -1000 and humidity
     * 45.0 gives "3," then its time, ",--,45.0".
     */
    private void SaveCSV()
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            int i=0;
            for(ReportData item:_Report.Data)
            {

                sb.append((i+1)+","+DateUtil.ToString(DateUtil.DateAddHours(item.RecordTime,AppConfig.Timezone), "yyyy/MM/dd HH:mm:ss")+","+(item.Temperature==-1000?"--":item.Temperature)+","+(item.Humidity==-1000?"--":item.Humidity)+"");
                sb.append("\r\n");
                i++;
            }

            // FileWriter replaces any earlier CSV for this report ID.
            FileWriter fwriter = new FileWriter(FilePath + File.separator+ReportID +".csv");
            fwriter.write(sb.toString());
            fwriter.flush();
            fwriter.close();

        }
        catch(Exception ex)
        {
        }

        // Called after the catch, so the chooser step is reached even if the CSV failed.
        SendEmail(ReportID);

    }



    /**
     * Rebuilds the paths SavePDF and SaveCSV wrote to and attaches both files.
     */
    private void SendEmail(String reportID)
    {
        String url=FilePath + File.separator+ reportID;
        try
        {

            // Without a loaded report, nothing is sent and the method returns quietly.
            if (_Report!=null) {

                // ACTION_SEND_MULTIPLE carries the two file URIs as an EXTRA_STREAM list, with the
                // subject "Report".
                Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_SUBJECT, "Report");
                ArrayList<Uri> fileList = new ArrayList<Uri>();
                fileList.add(Uri.fromFile(new File(url+".pdf")));
                fileList.add(Uri.fromFile(new File(url+".csv")));
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileList );
                // Intent.setType clears data set earlier, so the mailto: URI above is replaced and
                // apps are matched by the text/plain type.
                i.setType("text/plain");

                // The chooser lists apps that accept the intent and lets the user pick one each
                // time.
                startActivity(Intent.createChooser(i, "Choose Email Client"));
            }

        }
        catch(Exception ex)
        {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send_email, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chart tip showing the touched entry's time label and y value, drawn centered above the
     * point.
     */
    public static class CustomMarkerView extends MarkerView {
        private TextView labContent;
        private List<String> _xVals;

        public CustomMarkerView(Context context, int layoutResource,List<String> xVals) {
            super(context, layoutResource);

            // labContent comes from the layout passed to the constructor, so that layout must
            // contain R.id.labContent.
            labContent=(TextView)findViewById(R.id.labContent);
            _xVals=xVals;
            // this markerview only displays a textview
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)

        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            try
            {
                // An entry at x 12 with y 23.5 shows label 12 followed by " , 23.5"; an index
                // outside xVals is caught and the previous text stays.
                labContent.setText((_xVals.get((int)e.getX()))+" , "+e.getY());


            }
            catch(Exception ex)
            {

            }

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {

            // Shifting by half the width and the full height centers the tip horizontally and
            // places it above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
