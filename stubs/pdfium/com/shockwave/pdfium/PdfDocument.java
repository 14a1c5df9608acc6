// Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android, whose native renderer ships for Android
// only): an opened PDF file, with the size of each page in points as read from its text.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfDocument {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(s?)(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*]");
    /** A4, in points, for pages whose size the file does not give in plain text. */
    private static final float[] A4 = {595, 842};

    final List<float[]> pageSizes = new ArrayList<>();
    final ParcelFileDescriptor fileDescriptor;

    /**
     * Reads the plain-text page objects (/Type /Page) in the order they stand in the file, each
     * with its own /MediaBox or else that of the page tree (/Type /Pages). Object streams are not
     * unpacked, so a file whose pages all lie in them is refused.
     */
    PdfDocument(byte[] data, ParcelFileDescriptor fileDescriptor) throws IOException {
        this.fileDescriptor = fileDescriptor;
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file");
        }
        float[] treeSize = A4;
        List<float[]> pages = new ArrayList<>();
        Matcher object = PAGE.matcher(text);
        while (object.find()) {
            float[] size = mediaBox(text, object.start());
            if (object.group(1).isEmpty()) {
                pages.add(size);
            } else if (size != null && treeSize == A4) {
                treeSize = size;
            }
        }
        if (pages.isEmpty()) {
            throw new IOException("No pages found in the PDF file");
        }
        for (float[] size : pages) {
            pageSizes.add(size != null ? size : treeSize);
        }
    }

    /** The width and height of the /MediaBox in the object around the index, or null. */
    private static float[] mediaBox(String text, int index) {
        int start = Math.max(0, text.lastIndexOf(" obj", index));
        int end = text.indexOf("endobj", index);
        Matcher box = MEDIA_BOX.matcher(text).region(start, end < 0 ? text.length() : end);
        if (!box.find()) {
            return null;
        }
        return new float[]{
                Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))};
    }

    /** The document's information; its entries are not read. */
    public static class Meta {
    }

    /** A link on a page; none are read, as the pages are drawn blank. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
