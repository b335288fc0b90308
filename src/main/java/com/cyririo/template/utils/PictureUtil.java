package com.cyririo.template.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class PictureUtil {

    /**
     * Decodes the picture at filePath halved as often as it stays at least 480x800, or null when
     * the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= 480
                && options.outHeight / (inSampleSize * 2) >= 800) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Saves the bitmap as JPEG to path/photoName.jpg, creating the folder. path may end with "/"
     * or not. A null bitmap leaves an empty file; a write error is only logged.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        try {
            File dir = new File(path);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, photoName + ".jpg"));
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
