/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the settings
 * MyApplication builds once (context, the ImageLoader that draws the thumbnails, the colours, the
 * folders for cropped pictures and for camera shots).
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

public class CoreConfig {

    Context context;
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    boolean debug;
    File editPhotoCacheFolder;
    File takePhotoFolder;

    public static class Builder {
        private final CoreConfig config = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.themeConfig = themeConfig;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setEditPhotoCacheFolder(File folder) {
            config.editPhotoCacheFolder = folder;
            return this;
        }

        public Builder setTakePhotoFolder(File folder) {
            config.takePhotoFolder = folder;
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
