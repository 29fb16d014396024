/*
 * Keeps reports under TZ_BTLogger/Report in two forms. Each report is stored as UTF-8 JSON in
 * ReportID.dat, and Report.dat is an index holding one ID|Token|CreateTime-millis|Status line per
 * report. Add writes the JSON and appends an index line. Update rewrites the JSON and replaces
 * matching index lines. GetReportList reads only the index, and GetReport loads one full report.
 * Each method catches its own exceptions and reports failure only through false, null or nothing.
 */
package tzone.btlogger.Core;

import android.os.Environment;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import tzone.btlogger.Model.Report;

public class ReportHelper {

    private final String FilePath = Environment.getExternalStorageDirectory()
            + File.separator
            + "TZ_BTLogger"
            + File.separator
            + "Report"
            + File.separator;

    /** 添加一个报告 */
    public boolean Add(Report report){
        boolean IsSave = false;
        try{
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File destDir = new File(FilePath);
                if (!destDir.exists()) {
                    // mkdir creates only the Report level, so the TZ_BTLogger folder must already
                    // exist, as AppConfig.IsExistSDCard ensures.
                    destDir.mkdir();
                }
                // 存储单个报告
                String fileName = FilePath + report.ReportID + ".dat";
                // The JSON is written before the index. If the index write then fails, the JSON
                // file stays but Add returns false.
                String res = JSON.toJSONString(report);
                FileOutputStream outStream1 = new FileOutputStream(fileName, false);
                OutputStreamWriter writer1 = new OutputStreamWriter(outStream1, "UTF-8");
                writer1.write(res);
                writer1.flush();
                writer1.close();
                outStream1.close();

                // 存储报告列表
                fileName = FilePath + "Report.dat";
                res = report.ReportID
                        + "|" + report.Token
                        + "|" + report.CreateTime.getTime()
                        + "|" + report.Status;
                res = res + "\n";
                // The index is opened in append mode with no duplicate check. Adding the same
                // ReportID twice leaves two lines, which GetReportList returns as two entries.
                FileOutputStream outStream = new FileOutputStream(fileName, true);
                OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
                writer.write(res);
                writer.flush();
                writer.close();
                outStream.close();

                IsSave = true;
            }
        }
        catch (Exception e){

        }
        return  IsSave;
    }

    /** 更新一个报告 */
    public void Update(Report report){
        // Unlike Add, this neither checks the storage state nor creates the folder.
        try{
            // 存储单个报告
            String fileName = FilePath + report.ReportID + ".dat";
            String res = JSON.toJSONString(report);
            FileOutputStream outStream1 = new FileOutputStream(fileName, false);
            OutputStreamWriter writer1 = new OutputStreamWriter(outStream1, "UTF-8");
            writer1.write(res);
            writer1.flush();
            writer1.close();
            outStream1.close();

            // 存储报告列表
            fileName = FilePath + "Report.dat" ;
            // If the index is missing, the JSON above is already rewritten and only the index
            // update is skipped.
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            // split drops trailing empty strings, so the final newline adds no blank item, and
            // each kept line gets its newline back. For example, "A|t|1|0\nB|t|2|0\n" updated for
            // B with Status 1 becomes "A|t|1|0\nB|t|2|1\n". An unknown ID leaves the lines as they
            // were.
            String[] items = res.split("\\n");
            res = "";
            for (int i = 0; i < items.length; i ++){
                try{
                    String TmpReportID  = items[i].split("\\|")[0];
                    if (TmpReportID.equals(report.ReportID)){
                        res += report.ReportID
                                + "|" + report.Token
                                + "|" + report.CreateTime.getTime()
                                + "|" + report.Status
                                + "\n";
                    }
                    else{
                        res += items[i] + "\n";
                    }
                }
                catch (Exception e){
                }
            }
            FileOutputStream outStream = new FileOutputStream(fileName,false);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
            writer.write(res);
            writer.flush();
            writer.close();
            outStream.close();
        }
        catch (Exception e){
        }
    }

    /** 获取报告列表 */
    public List<Report> GetReportList(){
        List<Report> reportList = null;
        try{
            String fileName = FilePath + "Report.dat";
            // A missing index gives null, which is different from the empty list returned for an
            // empty file or one with only malformed lines.
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            reportList = new ArrayList<Report>();
            String[] items = res.split("\\n");
            for (int i = 0 ; i < items.length; i++){
                try{
                    // Lines with fewer than four fields or a non-numeric time or status are
                    // skipped. These reports carry only the four index fields, and GetReport loads
                    // the rest.
                    Report report = new Report();
                    report.ReportID = items[i].split("\\|")[0];
                    report.Token = items[i].split("\\|")[1];
                    report.CreateTime = new Date(Long.parseLong(items[i].split("\\|")[2]));
                    report.Status = Integer.parseInt(items[i].split("\\|")[3]);
                    reportList.add(report);
                }
                catch (Exception e){

                }
            }
            // Reversal puts the last appended line first; Update keeps line positions, so the
            // order follows the order of Add calls.
            Collections.reverse(reportList);
        }
        catch (Exception e){
            reportList = null;
        }
        return reportList;
    }

    /** 获取单个报告 */
    public Report GetReport(String reportID){
        Report report = null;
        try{
            String fileName = FilePath + reportID + ".dat";
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            // A missing file or invalid JSON leaves the result null.
            report = JSON.parseObject(res, Report.class);
        }
        catch (Exception e){
        }
        return report;
    }
}
