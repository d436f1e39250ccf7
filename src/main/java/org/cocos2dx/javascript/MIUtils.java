/*
 * Static helpers used around the app activity: getNetworkType turns the active connection into a
 * small integer code, verifyStoragePermissions asks for runtime permissions, and deleteFile and
 * writeToDisk manage a "ddz" folder on external storage. writeToDisk appends messages to one text
 * file per day in that folder, and deleteFile clears the folder's entries. The two file helpers
 * share no state beyond that folder path, which each builds the same way.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MIUtils {


    // 获取网络状态
    // 0 无网络
    // 1 wifi
    // 2 2g
    // 3 3g
    // 4 4g
    // 5 other
    public static int getNetworkType() {
        int netType = 0;
        // The context comes from the AppActivity accessor; a null ConnectivityManager gives 0, the
        // same code as having no network.
        ConnectivityManager connMgr = (ConnectivityManager) AppActivity.Get().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return netType;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, or one that is not available, netType stays 0.
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // The subtype and its name are only consulted for mobile connections.
                int nSubType = networkInfo.getSubtype();
                String subTypeName = networkInfo.getSubtypeName();

                // Each listed 2G subtype maps to 2, each listed 3G-family subtype to 3, and LTE
                // alone to 4; for example HSPAP gives 3 and EDGE gives 2.
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 4;
                        break;
                    default:
                        // Subtypes with no case are matched by name, ignoring case: "TD-SCDMA",
                        // "WCDMA" or "cdma2000" give 3, and any other name gives 5.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 5;
                        }
                }
            } else {
                // Connection types other than wifi and mobile, such as ethernet, fall here and
                // give 5.
                netType = 5;
            }
        }
        return netType;
    }

    public static void verifyStoragePermissions(AppActivity activity) {
        try {
            // Below API 23 permissions are granted at install time, so nothing is requested there.
            if (Build.VERSION.SDK_INT >= 23) {

                // If any one of the three permissions is missing, all three are requested together
                // with request code 0.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET}, 0);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers never see an exception.
            e.printStackTrace();
        }
    }

    public static void deleteFile() {
        // The folder is "ddz" directly under the external storage root, the same path writeToDisk
        // writes into.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "ddz");

        // Only direct children are removed; a child directory is deleted only if it is empty,
        // because File.delete does not recurse, and the log line is written whether or not delete
        // succeeded.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles gives null when the directory cannot be read.
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                f.delete();
                Log.v(MIConst.compositeTag, "删除文件：" +f.getName() );
            }
        } else if (dir.exists()) {
            // If "ddz" exists as a plain file rather than a folder, that file itself is deleted.
            dir.delete();
        }

    }


    public static void writeToDisk(String msg) {
        // A null message is ignored; an empty string is still written, followed by the separator.
        if (msg == null) {
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "ddz");
        // The mkdirs result is not checked; if the folder cannot be made, opening the writer below
        // throws and is caught.
        if (!dir.exists()) dir.mkdirs();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The file name is the current date as year-month-day plus ".txt", so every call on the
        // same day appends to one file.
        File file = new File(dir.getAbsolutePath() + File.separator + format.format(new Date()) + ".txt");

        if (!file.exists()) {
            try {
                // A failed create is only printed; FileWriter in append mode creates a missing
                // file anyway.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.v(MIConst.compositeTag, "存入sd卡的msg" +  msg);

        PrintWriter out = null;
        try {
            // Append mode keeps the messages already written that day.
            out = new PrintWriter(new FileWriter(file, true));
            out.println(msg);
            // Because the string already ends in a newline, println leaves a dashed line and then
            // a blank line between entries.
            out.println("---------------------------------------\n");
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle on every path where the writer was
            // opened.
            if (out != null) {
                out.close();
            }
        }
    }




}
