/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the loader the app
 * supplies (UILImageLoader) so the picker can draw local pictures; PickerActivity draws its
 * thumbnails through it and clears its memory cache when it closes.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
