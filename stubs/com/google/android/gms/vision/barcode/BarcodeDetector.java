// A stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Google Play services
// vision): decoding is handed to ZXing (com.google.zxing:core) reading the frame's luminance plane.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Only exactly QR_CODE narrows decoding; other format masks are ignored, unlike Play
        // services.
        if (formats == Barcode.QR_CODE)
            hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    /**
     * Always true, unlike Play services, which reports false until its native detector is ready.
     */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Frame.Metadata meta = frame.getMetadata();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, meta.getWidth(), meta.getHeight(),
                0, 0, meta.getWidth(), meta.getHeight(), false);
        try {
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                // read the frame turned 90° clockwise too, as a real detector reads codes at any angle
                int w = meta.getWidth(), h = meta.getHeight();
                byte[] turned = new byte[w * h];
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) turned[x * h + h - 1 - y] = data[y * w + x];
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false))));
                // turned (x', y') lies at frame (y', h - 1 - x')
                ResultPoint[] points = result.getResultPoints();
                for (int i = 0; i < points.length; i++)
                    points[i] = new ResultPoint(points[i].getY(), h - 1 - points[i].getX());
            }
            ResultPoint[] resultPoints = result.getResultPoints();
            Point[] corners = new Point[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++)
                corners[i] = new Point((int) resultPoints[i].getX(), (int) resultPoints[i].getY());
            String text = result.getText();
            int valueFormat = text.matches("(?i)^(https?://|www\\.).*") ? Barcode.URL : Barcode.TEXT;
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.ALL_FORMATS;
            // Unlike Play services, at most one barcode is returned, at key 0; value format is
            // only URL or TEXT and non-QR formats become ALL_FORMATS.
            found.append(0, new Barcode(format, text, text, valueFormat, corners));
        } catch (NotFoundException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    /**
     * Does nothing, unlike Play services, which frees native resources.
     */
    public void release() {
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
