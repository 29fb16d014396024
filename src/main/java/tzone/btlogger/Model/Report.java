/*
 * Plain data holder for one downloaded report: identity, device details, limits, summary figures,
 * time span, notes and its records; only Generate has behavior, and it stamps a fresh report.
 */
package tzone.btlogger.Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A downloaded report, kept as JSON by ReportHelper. -1000 marks a figure that has no value. */
public class Report {
    public String ReportID;
    public String Token;
    public Date CreateTime;
    public int Status = 0;
    public String SN;
    public String ProductType;
    public String FirmwareVersion;
    public int Battery = -1000;
    public int SamplingInterval = -1000;
    public int DataCount = 0;
    public double LT = -1000;
    public double HT = -1000;
    public double MaxTemp = -1000;
    public double MinTemp = -1000;
    public double AvgTemp = -1000;
    public double MaxHumidity = -1000;
    public double MinHumidity = -1000;
    public double AvgHumidity = -1000;
    public Date BeginTime;
    public Date EndTime;
    public String Description;
    public String Location;
    public String ReviceMail;
    /**
     * Starts as an empty list rather than null, so a new report can take records straight away.
     */
    public List<ReportData> Data = new ArrayList<ReportData>();

    /** Gives a new report its ID (the time it was made, a safe file name), CreateTime and Status 0. */
    public void Generate() {
        CreateTime = new Date();
        // Seventeen digits, from year down to millisecond, so IDs sort in creation order as text;
        // two reports made in the same millisecond get the same ID.
        ReportID = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(CreateTime);
        Status = 0;
    }
}
