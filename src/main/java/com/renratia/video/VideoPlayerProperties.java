/*
 * Holds the settings for one VideoPlayer.init, collected by Builder. The builder's constructor
 * requires the file name, and every other setting is optional. The fields are final and
 * package-private, and VideoPlayer reads them directly.
 */
package com.renratia.video;

/**
 * How VideoPlayer shows a movie. The filename is relative to the app's internal storage.
 */
public class VideoPlayerProperties {

    final String filename;
    /**
     * Attaches a MediaController to the video view.
     */
    final boolean showUi;
    final boolean showCloseButton;
    /**
     * A tap on the player's container closes it.
     */
    final boolean closeOnClick;
    /**
     * Closes the player, and so resumes Unity, when the movie plays to its end.
     */
    final boolean closeOnFinish;
    /** The background colour, each channel from 0 to 1. */
    final float red, green, blue, alpha;
    /** In milliseconds. */
    final int startPos;
    /** 1 fits the movie inside the screen; any other value fills it. */
    final int aspectFit;

    /**
     * Takes each builder value as it stands now, so the built object doesn't follow later builder
     * changes.
     */
    private VideoPlayerProperties(Builder builder) {
        filename = builder.filename;
        showUi = builder.showUi;
        showCloseButton = builder.showCloseButton;
        closeOnClick = builder.closeOnClick;
        closeOnFinish = builder.closeOnFinish;
        red = builder.red;
        green = builder.green;
        blue = builder.blue;
        alpha = builder.alpha;
        startPos = builder.startPos;
        aspectFit = builder.aspectFit;
    }

    public static class Builder {
        private final String filename;
        private boolean showUi;
        private boolean showCloseButton;
        private boolean closeOnClick;
        private boolean closeOnFinish;
        /**
         * Unset channels stay 0, so a builder that sets none gives a fully transparent black
         * background.
         */
        private float red, green, blue, alpha;
        /**
         * Unset means 0, playing from the start.
         */
        private int startPos;
        /**
         * Unset means 0, which fills rather than fits; call aspectFit(1) to fit the movie inside.
         */
        private int aspectFit;

        /**
         * The file name is the only required value; the booleans default to false.
         */
        public Builder(String filename) {
            this.filename = filename;
        }

        public Builder showUi(boolean value) {
            showUi = value;
            return this;
        }

        public Builder showCloseButton(boolean value) {
            showCloseButton = value;
            return this;
        }

        public Builder closeOnClick(boolean value) {
            closeOnClick = value;
            return this;
        }

        public Builder closeOnFinish(boolean value) {
            closeOnFinish = value;
            return this;
        }

        public Builder red(float value) {
            red = value;
            return this;
        }

        public Builder green(float value) {
            green = value;
            return this;
        }

        public Builder blue(float value) {
            blue = value;
            return this;
        }

        public Builder alpha(float value) {
            alpha = value;
            return this;
        }

        public Builder startPos(int milliseconds) {
            startPos = milliseconds;
            return this;
        }

        public Builder aspectFit(int value) {
            aspectFit = value;
            return this;
        }

        public VideoPlayerProperties build() {
            return new VideoPlayerProperties(this);
        }
    }
}
