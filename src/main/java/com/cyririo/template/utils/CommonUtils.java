package com.cyririo.template.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CommonUtils {

    /**
     * The body as UTF-8 text; a leading BOM is dropped so the JSON's first key reads right.
     */
    public static String getResponse(byte[] responseBody) throws UnsupportedEncodingException {
        String response = new String(responseBody, "UTF-8");
        if (response.startsWith("\ufeff")) {
            response = response.substring(1);
        }
        return response;
    }

    /**
     * The cached text saved under path + name, or null when there is none or it cannot be read.
     */
    public static String readFile(String path, String name) {
        File file = new File(path, name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes data to path + name as UTF-8, creating the folder and replacing an older file.
     */
    public static void saveData(String path, String name, String data) throws IOException {
        File dir = new File(path);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data.getBytes("UTF-8"));
        out.close();
    }

    public static boolean isConnectNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
