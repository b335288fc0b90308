/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves. Written from its
 * callers: MyApplication hands it a CoreConfig once, and PersonalActivity and NewPostActivity ask
 * it for one picture, from the gallery or from the camera, through a callback. It opens
 * PickerActivity (declared in the app's manifest) and keeps the callback for the one pick in
 * flight.
 */
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    static CoreConfig coreConfig;
    private static int requestCode;
    static FunctionConfig functionConfig;
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, false);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, true);
    }

    // open* get no Context, so the picker is started from the one the CoreConfig holds.
    private static void open(int code, FunctionConfig config, OnHanlderResultCallback resultCallback, boolean camera) {
        requestCode = code;
        functionConfig = config;
        callback = resultCallback;
        Intent intent = new Intent(coreConfig.context, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_CAMERA, camera);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.context.startActivity(intent);
    }

    // Both are called by PickerActivity on the main thread.
    static void success(String path) {
        OnHanlderResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback != null) {
            List<PhotoInfo> list = new ArrayList<PhotoInfo>();
            list.add(new PhotoInfo(path));
            resultCallback.onHanlderSuccess(requestCode, list);
        }
    }

    static void failure(String message) {
        OnHanlderResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback != null) {
            resultCallback.onHanlderFailure(requestCode, message);
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
