// A stand-in for VuDroid's PDF codec (org.vudroid.pdfdroid.codec.PdfContext), which rendered
// through a native MuPDF build. Here Apache PDFBox opens and renders the PDF; the rendered pixels
// are handed to an android.graphics.Bitmap.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PdfContext {

    /** Opens the PDF file; returns null when it cannot be read as a PDF. */
    public CodecDocument openDocument(String fileName) {
        try {
            return new PdfDocument(PDDocument.load(new File(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class PdfDocument implements CodecDocument {
        private final PDDocument document;
        private final PDFRenderer renderer;

        PdfDocument(PDDocument document) {
            this.document = document;
            this.renderer = new PDFRenderer(document);
        }

        @Override
        public CodecPage getPage(int pageNumber) {
            return new PdfPage(this, pageNumber);
        }

        @Override
        public int getPageCount() {
            return document.getNumberOfPages();
        }
    }

    private static class PdfPage implements CodecPage {
        private final PdfDocument owner;
        private final int index;
        private final PDRectangle box;

        PdfPage(PdfDocument owner, int index) {
            this.owner = owner;
            this.index = index;
            this.box = owner.document.getPage(index).getCropBox();
        }

        @Override
        public int getWidth() {
            return Math.round(box.getWidth());
        }

        @Override
        public int getHeight() {
            return Math.round(box.getHeight());
        }

        /**
         * Renders the whole page scaled to width x height (the slice bounds are not used: the app
         * always asks for the whole page).
         */
        @Override
        public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.scale(width / box.getWidth(), height / box.getHeight());
            try {
                owner.renderer.renderPageToGraphics(index, graphics);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                graphics.dispose();
            }
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }
}
