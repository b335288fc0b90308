/*
 * Stand-in for the GalleryFinal image picker library, which no registry serves: the picker's
 * colours as MyApplication sets them. PickerActivity paints its title bar with the title bar ones.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    int titleBarBgColor;
    int titleBarTextColor;
    /**
     * Only the two title bar colours are drawn here. The icon, button and check colours, which
     * GalleryFinal's picker paints with, are stored and never read.
     */
    int titleBarIconColor;
    int fabNornalColor;
    int fabPressedColor;
    int checkNornalColor;
    int checkSelectedColor;

    public static class Builder {
        private final ThemeConfig theme = new ThemeConfig();

        public Builder setTitleBarBgColor(int color) {
            theme.titleBarBgColor = color;
            return this;
        }

        public Builder setTitleBarTextColor(int color) {
            theme.titleBarTextColor = color;
            return this;
        }

        public Builder setTitleBarIconColor(int color) {
            theme.titleBarIconColor = color;
            return this;
        }

        public Builder setFabNornalColor(int color) {
            theme.fabNornalColor = color;
            return this;
        }

        public Builder setFabPressedColor(int color) {
            theme.fabPressedColor = color;
            return this;
        }

        public Builder setCheckNornalColor(int color) {
            theme.checkNornalColor = color;
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            theme.checkSelectedColor = color;
            return this;
        }

        public ThemeConfig build() {
            return theme;
        }
    }
}
