/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the picker's own
 * screen, started by GalleryFinal.openGallerySingle and openCamera. In gallery mode it shows the
 * jpg/jpeg/png files of the device's picture folders (Pictures, DCIM, the take-photo folder) in a
 * grid (id android.R.id.list) drawn through the app's ImageLoader; tapping one returns it. In
 * camera mode it asks the platform camera for a photo into the take-photo folder and returns that
 * file. When the FunctionConfig forces a square crop, the picture is first cut to a centre square
 * of cropWidth x cropHeight saved in the edit folder. The screen then finishes.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickerActivity extends Activity {

    static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMNS = 3;

    private final List<File> photos = new ArrayList<File>();
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            if (savedInstanceState != null) {
                photoFile = new File(savedInstanceState.getString("photoFile"));
            } else {
                openCamera();
            }
            return;
        }
        // Only these three folders are searched, file by file. Pictures stored elsewhere on the
        // device are not listed, unlike in GalleryFinal's picker, which lists the device's images
        // grouped by folder.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(GalleryFinal.coreConfig.takePhotoFolder);
        if (photos.isEmpty()) {
            GalleryFinal.failure("没有找到图片");
            finish();
            return;
        }
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        setContentView(createGallery());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleryFinal.coreConfig.imageLoader.clearMemoryCache();
    }

    private void scan(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                scan(file);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    && !photos.contains(file)) {
                photos.add(file);
            }
        }
    }

    private View createGallery() {
        ThemeConfig theme = GalleryFinal.coreConfig.themeConfig;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(theme.titleBarTextColor);
        title.setBackgroundColor(theme.titleBarBgColor);
        layout.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, dp(48));

        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        final ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GFImageView imageView = (GFImageView) convertView;
                if (imageView == null) {
                    imageView = new GFImageView(PickerActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                GalleryFinal.coreConfig.imageLoader.displayImage(PickerActivity.this,
                        photos.get(position).getAbsolutePath(), imageView, placeholder, size, size);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deliver(photos.get(position));
            }
        });
        layout.addView(grid, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return layout;
    }

    private void openCamera() {
        File folder = GalleryFinal.coreConfig.takePhotoFolder;
        folder.mkdirs();
        photoFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Given as clip data too, so the platform passes the file Uri on as it is.
        intent.setClipData(ClipData.newRawUri(null, output));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            GalleryFinal.failure("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            deliver(photoFile);
        } else {
            GalleryFinal.failure("拍照已取消");
            finish();
        }
    }

    private void deliver(File photo) {
        FunctionConfig config = GalleryFinal.functionConfig;
        try {
            // The crop is done only when forceCrop and cropSquare are both set, and the user has
            // no say in it. GalleryFinal's forceCrop opens its edit screen, where the user places
            // the crop frame; here the centre square is cut at once, and no edit screen opens
            // without a forced square crop.
            if (config.forceCrop && config.cropSquare) {
                photo = crop(photo, config.cropWidth, config.cropHeight);
            }
            GalleryFinal.success(photo.getAbsolutePath());
        } catch (IOException e) {
            GalleryFinal.failure(e.getMessage());
        }
        finish();
    }

    // Centre square of the picture, scaled to width x height, saved as a jpg in the edit folder.
    private File crop(File photo, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= Math.max(width, height)) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        if (source == null) {
            throw new IOException("无法读取图片");
        }
        side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        Bitmap cropped = Bitmap.createScaledBitmap(square, width, height, true);
        File folder = GalleryFinal.coreConfig.editPhotoCacheFolder;
        folder.mkdirs();
        File out = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        return out;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
