/*
 * Keeps the app's settings in static fields and saves them to AppConfig.dat under the TZ_BTLogger
 * folder. InitConfig resets the fields and reads the file through ReadFile. Whatever happens, it
 * then rewrites the file with SubmitChange, so a missing or unreadable file is replaced by one
 * built from the values in memory. The lines SubmitChange writes must keep the order InitConfig
 * reads them in: 0 timezone, 1 token flag, 2 printer, 3 server info.
 */
package tzone.btlogger;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tzone.btlogger.Model.Printer;

public class AppConfig extends  com.TZONE.Bluetooth.AppConfig{

    // 文件存储路径
    public static final String FilePath = Environment.getExternalStorageDirectory()
            + File.separator
            + "TZ_BTLogger"
            + File.separator;
    // 时区
    public static int Timezone = 8;
    // 是否显示Token
    public static boolean IsShowToken = true;
    // 默认打印设备信息
    public static Printer DefaultPrinter = null;
    // 服务器信息
    public static String ServerInfo = "192.168.1.100";

    /** 初始化配置文件 */
    public static void InitConfig() {

        // 初始化变量
        Timezone = 8;
        // Only these are reset, so ServerInfo keeps its value in memory when the file has no
        // fourth line.
        IsShowToken = true;
        DefaultPrinter = null;
        String FileName = FilePath + "AppConfig.dat";

        try {
            // A missing file gives null here, and the exception from size() sends control to the
            // catch block with the defaults in place.
            List<String> list = ReadFile(FileName);
            if (list.size() > 0){
                Timezone = Integer.parseInt(list.get(0));
            }
            if (list.size() > 1){
                // Only the exact text 0 turns tokens off; any other text, an empty line included,
                // turns them on.
                if (list.get(1).equals("0")){
                    IsShowToken = false;
                }
                else{
                    IsShowToken = true;
                }
            }
            if (list.size() > 2){
                // The expected form is name|mac|flag. A flag of 1 sets IsPair to true and anything
                // else sets it to false. A line with fewer than three fields throws and ends in
                // the catch block.
                String data = list.get(2);
                if (!data.isEmpty() && !data.equals("")){
                    DefaultPrinter = new Printer();
                    DefaultPrinter.Name = data.split("\\|")[0];
                    DefaultPrinter.MacAddress = data.split("\\|")[1];
                    if (data.split("\\|")[2].equals("1")){
                        DefaultPrinter.IsPair = true;
                    }
                    else{
                        DefaultPrinter.IsPair = false;
                    }
                }
            }
            if (list.size() > 3){
                ServerInfo = list.get(3);
            }

        } catch (Exception e) {
            // 读取错误删除配置文件
            // A printer line that failed half way leaves no default printer.
            DefaultPrinter = null;
            // The file is removed here and then rewritten by SubmitChange from the fields set
            // before the failure.
            DeleteFile(FileName);
        }
        // 重设并保存文件
        SubmitChange();
    }

    /** 提交配置文件 */
    public static void SubmitChange(){
        try {

            String FileName = FilePath + "AppConfig.dat";
            String FileData = "";
            FileData += Timezone + "\n";
            FileData += (IsShowToken ? "1" : "0") + "\n";
            if (DefaultPrinter != null){
                FileData += DefaultPrinter.Name + "|" + DefaultPrinter.MacAddress + "|" + (DefaultPrinter.IsPair ? "1" : "0")+ "\n";
            }
            else{
                // An absent printer still writes an empty line, so the server info stays at index
                // 3.
                FileData += "\n";
            }
            // An empty ServerInfo is left out, which gives a three-line file that leaves
            // ServerInfo unchanged on the next InitConfig.
            if (!ServerInfo.isEmpty()){
                FileData += ServerInfo + "\n";
            }
            SaveFile(FileName ,FileData) ;
        }
        catch (Exception ex){

        }
    }

    /** 检测设备SDCard是否存在 */
    public static boolean IsExistSDCard(){
        boolean IsExist = false;
        try{
            // The result reflects only the mount state: it stays true even if mkdir makes no
            // folder, and mkdir creates only the last level.
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                File destDir = new File(FilePath);
                if (!destDir.exists()) {
                    destDir.mkdir();
                }
                IsExist = true;
            }
        }
        catch (Exception e){

        }
        return IsExist;
    }

    /** 读取文件到List   */
    public static List<String> ReadFile(String FileName){
        try{
            File fileContent = new File(FileName);
            if (fileContent.isFile() && fileContent.exists()) {
                // Decodes the file as GBK. Gives an empty list for an empty file, and null when
                // the path is not a regular file or reading fails.
                InputStreamReader read = new InputStreamReader(new FileInputStream(
                        fileContent),"GBK");
                BufferedReader bufferedReader = new BufferedReader(read);
                List<String> list = new ArrayList<String>();
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null)
                {
                    list.add(lineTxt);
                }
                read.close();
                return list;
            }
        }catch (Exception e){

        }
        return null;
    }

    /**保存文件内容  */
    public static boolean SaveFile(String FileName ,String FileData) {
        boolean Result = false;
        try {
            // Overwrites any existing content; the result is true only after write, flush and
            // close all succeed.
            FileWriter fwriter = new FileWriter(FileName);
            fwriter.write(FileData);
            fwriter.flush();
            fwriter.close();
            Result = true;
        } catch (IOException ex) {
        }
        return Result;
    }

    /**删除文件  */
    public static void DeleteFile(String FileName){
        try{
            File fileContent = new File(FileName);
            // Directories and missing paths are left alone, and the delete result is ignored.
            if (fileContent.isFile() && fileContent.exists()) {
                fileContent.delete();
            }
        }catch (Exception ex){

        }
    }

}
