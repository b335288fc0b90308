/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the per-pick
 * settings PersonalActivity and NewPostActivity build. PickerActivity acts on the forced square
 * crop (cropSquare + forceCrop, cropWidth x cropHeight); the other switches are kept as given.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    /**
     * GalleryFinal uses these switches to offer editing, rotating, a camera entry and preview in
     * its picker; the picker in this stub offers none of them.
     */
    boolean enableEdit;
    boolean enableCrop;
    boolean enableRotate;
    boolean enableCamera;
    boolean cropSquare;
    int cropWidth;
    int cropHeight;
    boolean forceCrop;
    boolean forceCropEdit;
    boolean enablePreview;

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableEdit(boolean enable) {
            config.enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            config.enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            config.enableRotate = enable;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            config.enableCamera = enable;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            config.cropSquare = square;
            return this;
        }

        public Builder setCropWidth(int width) {
            config.cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            config.cropHeight = height;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            config.forceCrop = force;
            return this;
        }

        public Builder setForceCropEdit(boolean force) {
            config.forceCropEdit = force;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            config.enablePreview = enable;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
