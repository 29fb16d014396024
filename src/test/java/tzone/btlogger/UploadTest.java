/*
 * Uploads a downloaded report to a local ReportServer and checks the outcomes: a full upload marks
 * the stored report as uploaded, a refused report is never stored by the server, and a server that
 * does not answer leaves the status unchanged. Setup points the config's server line at that
 * server and downloads a five-record report from LoggerStandIn on the sync screen, whose
 * Cloud_Upload each test calls.
 */
package tzone.btlogger;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Date;

import reportserver.ReportServer;
import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Page.Local.SyncActivity;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private ReportServer server;
    private SyncActivity sync;

    @Before
    public void setUp() throws Exception {
        Host.Prepare();
        // Port 0 lets the system pick a free port, which Port() then reports.
        server = new ReportServer(0);
        Host.File("").mkdirs();
        // The config has timezone 8, no printer line, and this server.
        Files.write(Host.File("AppConfig.dat").toPath(), ("8\n1\n\n127.0.0.1:" + server.Port() + "\n").getBytes());
        sync = new LoggerStandIn("00:11:22:33:44:01", "12345678").Download(Host.Launch());
    }

    @After
    public void tearDown() {
        // Stopping after each test frees the port even when an assertion failed.
        server.Stop();
    }

    @Test
    public void aDownloadedReportReachesTheServerWholeAndIsStoredAsUploaded() {
        ReportHelper helper = new ReportHelper();
        Report report = helper.GetReport(helper.GetReportList().get(0).ReportID);
        long begin = report.BeginTime.getTime();
        sync.Cloud_Upload(report);
        Host.Await(() -> "Report uploaded".equals(Host.LatestDialogMessage()));
        // The upload must not shift BeginTime on the caller's report object.
        assertEquals(begin, report.BeginTime.getTime());

        JSONObject received = server.Reports.get(0);
        assertEquals(report.ReportID, received.getString("ReportID"));
        assertEquals(5, received.getJSONArray("Data").size());
        assertEquals(25.0, received.getDoubleValue("MaxTemp"), 0);
        // The sent BeginTime is 8 hours (28800000 ms) later than the stored one, matching the
        // timezone of 8 in the config.
        assertEquals(begin + 8 * 3600000L, received.getLongValue("BeginTime"));
        // Status 1 must be saved, both in the stored report and in the list.
        assertEquals(1, helper.GetReport(report.ReportID).Status);
        assertEquals(1, helper.GetReportList().get(0).Status);
    }

    @Test
    public void aReportTheServerRefusesIsSaidToBeRefused() {
        Report report = new Report();
        // Only the times are set, so the report has no ID or data, and the server refuses it.
        report.BeginTime = report.EndTime = report.CreateTime = new Date();
        sync.Cloud_Upload(report);
        Host.Await(() -> "The server refused the report".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, server.Reports.size());
    }

    @Test
    public void noAnswerIsAFailedUpload() {
        // With the server stopped before the call, no answer comes, so the stored status stays 0.
        server.Stop();
        ReportHelper helper = new ReportHelper();
        sync.Cloud_Upload(helper.GetReport(helper.GetReportList().get(0).ReportID));
        Host.Await(() -> "Upload failed: the server did not answer".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, helper.GetReportList().get(0).Status);
    }
}
