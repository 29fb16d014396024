/*
 * Drives the saved-report screens: the history list, the report screen that forwards to the graph,
 * the summary, the record list, the chart and the e-mail export. Reports are seeded with
 * ReportStoreTest.Sample through ReportHelper, then reached by tapping rows and sliding-menu
 * entries. Robolectric only records started intents, so each next screen is built from the
 * recorded intent. Host.Await polls until a screen has filled its views, because they fill
 * asynchronously.
 */
package tzone.btlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Page.Local.ReportActivity;
import tzone.btlogger.Page.Marathon.GraphActivity;
import tzone.btlogger.Page.Marathon.SendEmailActivity;
import tzone.btlogger.Page.Marathon.SummaryActivity;
import tzone.btlogger.Page.Marathon.ViewDataActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportViewsTest {
    /**
     * A fresh main screen is launched for every test and is the entry point to the history list.
     */
    private Activity main;

    @Before
    public void setUp() {
        Host.Prepare();
        main = Host.Launch();
    }

    private static String Text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Report Saved(String sn, int records) {
        Report report = ReportStoreTest.Sample(sn, records);
        // The report is returned so tests can compare its ReportID with what the screens show.
        new ReportHelper().Add(report);
        return report;
    }

    /** Opens the graph of the list's row at the position, as a tap does: list, ReportActivity, GraphActivity. */
    private static GraphActivity OpenRow(ListActivity list, int position) {
        list.getListAdapter().getView(position, null, list.getListView()).performClick();
        // ReportActivity is only a relay: building it must at once start GraphActivity, which the
        // next assertion enforces.
        Activity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Intent graph = shadowOf(report).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        return Robolectric.buildActivity(GraphActivity.class, graph).setup().get();
    }

    /** Taps the sliding menu's entry and waits for the screen it opens to show the report. */
    private static Activity Menu(Activity from, int entry, int filledView) {
        from.findViewById(R.id.btnOptions).performClick();
        Activity next = Host.Next(from, entry);
        // The readiness test depends on the view: a chart needs data, a ListView needs an adapter,
        // and any other view is taken to be a TextView with non-empty text, e.g. labTempMax2 once
        // the summary has loaded.
        Host.Await(() -> filledView == R.id.chart ? ((LineChart) next.findViewById(R.id.chart)).getData() != null
                : next.findViewById(filledView) instanceof ListView ? ((ListView) next.findViewById(filledView)).getAdapter() != null
                : !Text(next, filledView).isEmpty());
        return next;
    }

    @Test
    public void theListShowsSavedReportsNewestFirstAndOpensTheGraphOfTheOneTapped() throws Exception {
        Report older = Saved("11111111", 3);
        Thread.sleep(5);
        Report newer = Saved("22222222", 4);
        ListActivity list = (ListActivity) Host.Next(main, R.id.txtHistoryReport);

        ListAdapter rows = list.getListAdapter();
        assertEquals(2, rows.getCount());
        // Row 0 holds the newer report, the one saved after the pause.
        assertEquals(newer.ReportID, ((TextView) rows.getView(0, null, list.getListView()).findViewById(R.id.labReportID2)).getText().toString());
        GraphActivity graph = OpenRow(list, 1);
        Host.Await(() -> ((LineChart) graph.findViewById(R.id.chart)).getData() != null);
        // Row 1 is the older report of 3 records, so its chart has 3 entries.
        assertEquals(3, ((LineChart) graph.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntryCount());
    }

    @Test
    public void withNoReportTheListIsEmpty() {
        ListActivity list = (ListActivity) Host.Next(main, R.id.txtHistoryReport);
        assertEquals(0, list.getListAdapter().getCount());
    }

    @Test
    public void theReportScreensShowTheFiguresTheRecordsAndTheChart() {
        Saved("12345678", 3);
        ListActivity list = (ListActivity) Host.Next(main, R.id.txtHistoryReport);
        GraphActivity graph = OpenRow(list, 0);

        Activity summary = Menu(graph, R.id.btnSummary, R.id.labTempMax2);
        assertTrue(summary instanceof SummaryActivity);
        // With 3 records Sample gives a maximum of 20 + 3 - 1 = 22 and a minimum of 20.
        assertEquals("22.0 ℃", Text(summary, R.id.labTempMax2));
        assertEquals("20.0 ℃", Text(summary, R.id.labTempMin2));
        // Sample sets no average, and the summary leaves that label empty.
        assertEquals("", Text(summary, R.id.labTempAvg2));
        // The alarm label joins LT = 2 and HT = 8, in that order.
        assertEquals("2.0℃,8.0℃", Text(summary, R.id.labAlarm2));
        assertEquals("2023-11-15 06:13:20", Text(summary, R.id.labBeginTime2));

        Activity records = Menu(summary, R.id.btnViewData, android.R.id.list);
        assertTrue(records instanceof ViewDataActivity);
        ListView rows = (ListView) records.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        TextView time = rows.getAdapter().getView(2, null, rows).findViewById(R.id.labDataTime);
        // Row 2 is record i = 2: 1200 s after the first record, 22.0 degrees and 50 - 2 = 48 %.
        assertEquals("2023-11-15 06:33:20", time.getText().toString());
        assertEquals("22.0 ℃", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.labTemp)).getText().toString());
        assertEquals("48.0 %", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.labHum)).getText().toString());

        Activity chart = Menu(records, R.id.btnGraph, R.id.chart);
        assertTrue(chart instanceof GraphActivity);
    }

    @Test
    public void theChartLabelsEveryPointOfAReportWithAnUntimedSampleOrWithNoSample() throws Exception {
        Report untimed = ReportStoreTest.Sample("12345678", 3);
        // A record without a time and a report whose Data is emptied cover the chart's labelling
        // of missing times and of no points.
        untimed.Data.get(1).RecordTime = null;
        new ReportHelper().Add(untimed);
        Thread.sleep(5);
        Report empty = ReportStoreTest.Sample("12345678", 1);
        // Sample needs at least one record, so the empty report is made by clearing one; its
        // DataCount still says 1.
        empty.Data.clear();
        new ReportHelper().Add(empty);
        ListActivity list = (ListActivity) Host.Next(main, R.id.txtHistoryReport);

        // The empty report was saved last, so it is row 0 and the untimed one is row 1. Drawing to
        // a bitmap passes only if labelling throws nothing.
        for (int row = 0; row < 2; row++) {
            LineChart chart = (LineChart) OpenRow(list, row).findViewById(R.id.chart);
            Host.Await(() -> chart.getData() != null);
            chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void aReportScreenWithoutAnIdSaysSoAndCloses() {
        // Built with no intent extras, the screen has no report ID, so it must show the toast and
        // finish.
        Activity screen = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        assertEquals("Invalid parameter", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendEmailWritesThePdfAndTheCsvAndOffersBoth() throws Exception {
        Report report = Saved("12345678", 3);
        ListActivity list = (ListActivity) Host.Next(main, R.id.txtHistoryReport);
        Activity email = Menu(OpenRow(list, 0), R.id.btnSendEmail, R.id.labReportID2);
        assertTrue(email instanceof SendEmailActivity);
        // The chart must hold data before the send, since its image goes into the PDF.
        Host.Await(() -> ((LineChart) email.findViewById(R.id.chart)).getData() != null);
        email.findViewById(R.id.btnSendReport).performClick();

        // No wait follows the click, so the PDF and CSV must already be written under Report/
        // named by ReportID when performClick returns.
        PdfReader pdf = new PdfReader(Host.File("Report/" + report.ReportID + ".pdf").getPath());
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        assertTrue(text, text.contains("SN: 12345678"));
        assertTrue(text, text.contains("Max Temp: 22.0°C"));
        String raw = new String(Files.readAllBytes(Host.File("Report/" + report.ReportID + ".pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(raw.contains("/Subtype/Image"));
        List<String> csv = Files.readAllLines(Host.File("Report/" + report.ReportID + ".csv").toPath());
        assertEquals(3, csv.size());
        // A CSV line is the 1-based index, the time with slashes, the temperature and the
        // humidity, both with one decimal place.
        assertEquals("1,2023/11/15 06:13:20,20.0,50.0", csv.get(0));

        // The send intent is wrapped in a chooser and attaches both files as file URIs, the PDF
        // first.
        Intent chooser = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(Host.File("Report/" + report.ReportID + ".pdf")), files.get(0));
        assertEquals(Uri.fromFile(Host.File("Report/" + report.ReportID + ".csv")), files.get(1));
    }
}
