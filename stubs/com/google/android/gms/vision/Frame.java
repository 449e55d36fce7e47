// A stand-in for com.google.android.gms.vision.Frame (Google Play services vision): one image
// (NV21 / YV12 luminance-first bytes) handed to a detector.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer data;
    private int width, height, format;

    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public Metadata getMetadata() {
        return new Metadata(width, height, format);
    }

    public static class Metadata {
        private final int width, height, format;

        Metadata(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
        }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public int getFormat() { return format; }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.width = width;
            frame.height = height;
            frame.format = format;
            return this;
        }

        /**
         * No check that image data was set, unlike Play services, whose build() throws
         * IllegalStateException when none was given.
         */
        public Frame build() {
            return frame;
        }
    }
}
