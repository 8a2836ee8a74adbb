/*
 * Replaces PdfRenderer and its Page under Robolectric. The constructor reads the whole file once,
 * counts page objects and takes the size of the first MediaBox. openPage makes a bare Page
 * carrying that size, so every page has the first box's size, and a file with no MediaBox gives
 * 0×0 pages. render paints the page rectangle, mapped by the transform, opaque white into the
 * bitmap, within the clip.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the platform's PDF renderer (pdfium), which Robolectric lacks. It reads the page
 * count and the first page's MediaBox from the file, and a page renders as its page area, opaque
 * white, drawn where the transform puts it. Registered in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class PdfRendererStandIn {
    /**
     * Matches "/Type /Page" but not "/Pages" or a longer name; each match counts as one page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private int pageCount;
    private int width;
    private int height;
    private boolean closed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays open: the caller closes it, as with the platform renderer.
        FileInputStream stream = new FileInputStream(input.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        // ISO-8859-1 maps every byte to exactly one char, so binary content can never fail to
        // decode and the regexes see the raw bytes.
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
        Matcher page = PAGE.matcher(text);
        while (page.find()) pageCount++;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            // The size is the upper corner minus the lower one, rounded: [0 0 612 792] gives
            // 612×792.
            width = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            height = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
    }

    @Implementation
    protected int getPageCount() {
        if (closed) throw new IllegalStateException("Already closed");
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (closed) throw new IllegalStateException("Already closed");
        if (index < 0 || index >= pageCount) throw new IllegalArgumentException("Invalid page index");
        // newInstanceOf skips the real constructor. The fields are set reflectively so that
        // getIndex, getWidth and getHeight read these values.
        PdfRenderer.Page page = Shadow.newInstanceOf(PdfRenderer.Page.class);
        ReflectionHelpers.setField(page, "mIndex", index);
        ReflectionHelpers.setField(page, "mWidth", width);
        ReflectionHelpers.setField(page, "mHeight", height);
        return page;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected void finalize() {
    }

    /** A page of the stand-in renderer. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        @org.robolectric.annotation.RealObject
        private PdfRenderer.Page real;

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            // With a transform the page rectangle is mapped through it: a 612×792 page scaled by
            // 0.5 covers 306×396 from the origin. With no transform the page fills the whole
            // bitmap.
            RectF area = new RectF(0, 0, real.getWidth(), real.getHeight());
            if (transform != null) {
                transform.mapRect(area);
            } else {
                area.set(0, 0, destination.getWidth(), destination.getHeight());
            }
            Rect bounds = clip != null ? new Rect(clip) : new Rect(0, 0, destination.getWidth(), destination.getHeight());
            Rect drawn = new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
            // The drawn area is cut to both the clip and the bitmap bounds; if either cut leaves
            // nothing, the bitmap is left untouched.
            if (!drawn.intersect(bounds) || !drawn.intersect(0, 0, destination.getWidth(), destination.getHeight())) return;
            int[] row = new int[drawn.width()];
            // One white row is filled once and written to every line of the area.
            Arrays.fill(row, 0xffffffff);
            for (int y = drawn.top; y < drawn.bottom; y++) {
                destination.setPixels(row, 0, row.length, drawn.left, y, row.length, 1);
            }
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
