/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the image view the
 * picker hands to the app's ImageLoader for each thumbnail.
 */
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
