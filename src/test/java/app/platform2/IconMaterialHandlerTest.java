/*
 * Checks the icon-material channel, which turns PDF and image bytes into PNG icon material and
 * cuts out a subject. Some tests replay scripted lines through Start and match the printed reply
 * lines. Others call the channel from the Dart executor and decode the returned PNG with ImageIO
 * to check its size and alpha. Replies to direct calls are delivered by idling the main looper
 * inside a polling loop.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import host.Start;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class IconMaterialHandlerTest {
    private static final String CHANNEL = "com.lordatix.ultrapod/icon_material";

    private static String call(String method, String args) {
        // Args are spliced in as raw JSON, so callers pass the script's {"$file": path} or
        // {"$base64": text} forms.
        return "{\"call\": \"" + CHANNEL + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    private static String[] play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        // Output is trimmed and split into lines; index 0 is a line printed before the first
        // reply, so replies start at index 1.
        return bytes.toString("UTF-8").trim().split("\n");
    }

    // Calls the channel from the Dart side and waits for the answer; returns the bytes or the error.
    private static Object convert(Activity activity, String method, Object input) throws Exception {
        // One-element array so the anonymous callback can set the answer; an error is stored as
        // {code, message, details}.
        Object[] answer = new Object[1];
        ((FlutterActivity) activity).getFlutterEngine().getDartExecutor().invokeFromDart(CHANNEL, method, input, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = new Object[] {code, message, details};
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so a reply posted from a worker is delivered; if nothing arrives, the result is
        // null.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size, with no alpha channel, encoded as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static BufferedImage image(Object bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream((byte[]) bytes));
    }

    @Test
    public void pdfAndHeicAnswerPngAndEmptyBytesAreRefused() throws Exception {
        // The PDF comes back as a 1024 x 1024 PNG and the wide PNG sent as heic as 4096 x 1024,
        // while empty base64 under avif is refused with the 64 MB bound message.
        String[] out = play(call("pdf", "{\"$file\": \"examples/icon-material/page.pdf\"}"),
                call("heic", "{\"$file\": \"examples/icon-material/wide.png\"}"),
                call("avif", "{\"$base64\": \"\"}"));
        assertTrue(out[1], out[1].startsWith("reply " + CHANNEL + " pdf success <png 1024x1024, "));
        assertTrue(out[2], out[2].startsWith("reply " + CHANNEL + " heic success <png 4096x1024, "));
        assertEquals("reply " + CHANNEL + " avif error invalid_icon_material Expected material bytes up to 64 MB null", out[3]);
    }

    @Test
    public void pdfPageIsScaledToTheSquareAndCentred() throws Exception {
        Activity activity = new Start().printingTo(new PrintStream(new ByteArrayOutputStream())).play(Arrays.asList());
        // A 612 x 792 page: the height fills the square, the width (about 791) is centred.
        BufferedImage square = image(convert(activity, "pdf", Files.readAllBytes(Paths.get("examples/icon-material/page.pdf"))));
        assertEquals(1024, square.getWidth());
        // Alpha is the top byte of getRGB. The page is 1024 x 612 / 792 ≈ 791 pixels wide, which
        // leaves about 116 transparent pixels on each side, so x = 100 is clear, x = 120 is inside
        // the page and x = 1000 is clear again.
        assertEquals(0, square.getRGB(100, 512) >>> 24);
        assertEquals(255, square.getRGB(120, 512) >>> 24);
        // The page spans the full height, so both the top row and the bottom row are opaque.
        assertEquals(255, square.getRGB(512, 0) >>> 24);
        assertEquals(255, square.getRGB(900, 1023) >>> 24);
        assertEquals(0, square.getRGB(1000, 512) >>> 24);
    }

    @Test
    public void decodedImagesAreCappedButNeverEnlarged() throws Exception {
        Activity activity = new Start().printingTo(new PrintStream(new ByteArrayOutputStream())).play(Arrays.asList());
        // 300 x 5000 is capped at height 4096 and the width is scaled by the same factor: 300 x
        // 4096 / 5000 = 245.76, which comes back as 246.
        BufferedImage tall = image(convert(activity, "avis", png(300, 5000)));
        assertEquals(246, tall.getWidth());
        assertEquals(4096, tall.getHeight());
        // A 10 x 3 image keeps its own size rather than being enlarged.
        BufferedImage small = image(convert(activity, "heic", png(10, 3)));
        assertEquals(10, small.getWidth());
        assertEquals(3, small.getHeight());
    }

    @Test
    public void failuresAnswerTheirCodes() throws Exception {
        Activity activity = new Start().printingTo(new PrintStream(new ByteArrayOutputStream())).play(Arrays.asList());
        // One byte over 20 MB is refused with the PDF's own limit.
        Object[] tooLarge = (Object[]) convert(activity, "pdf", new byte[20 * 1024 * 1024 + 1]);
        assertEquals("invalid_icon_material", tooLarge[0]);
        assertEquals("PDF icon material exceeds 20 MB", tooLarge[1]);
        // A String instead of bytes is answered invalid_icon_material.
        assertEquals("invalid_icon_material", ((Object[]) convert(activity, "heic", "not bytes"))[0]);
        // Any other failure is icon_material_failed, with the exception's type in the details.
        Object[] notPdf = (Object[]) convert(activity, "pdf", new byte[] {1, 2, 3});
        assertEquals("icon_material_failed", notPdf[0]);
        assertEquals("java.io.IOException", ((Map<?, ?>) notPdf[2]).get("type"));
        // An unknown method name is answered notImplemented.
        assertEquals("notImplemented", convert(activity, "webp", new byte[] {1}));
    }

    @Test
    public void cutoutChecksPlayServicesAndTheModelFirst() throws Exception {
        String input = "{\"$file\": \"examples/icon-material/wide.png\"}";
        // Before any Play services package is installed, cutout fails subject_unsupported with
        // detail 1; after com.google.android.gms with versionCode 1 is installed, the detail
        // becomes 2.
        String[] out = play(call("cutout", input),
                "{\"install\": \"com.google.android.gms\", \"versionCode\": 1}",
                call("cutout", input));
        assertTrue(out[1], out[1].startsWith("reply " + CHANNEL + " cutout error subject_unsupported "));
        assertTrue(out[1], out[1].contains("\"detail\":1,"));
        assertTrue(out[2], out[2].contains("\"detail\":2,"));
        // A fresh Start with versionCode 12451000: the first cutout answers
        // subject_model_unavailable and the second succeeds with a 4800 x 1200 PNG.
        out = play("{\"install\": \"com.google.android.gms\", \"versionCode\": 12451000}",
                call("cutout", input), call("cutout", input));
        assertTrue(out[1], out[1].startsWith("reply " + CHANNEL + " cutout error subject_model_unavailable "));
        assertTrue(out[2], out[2].startsWith("reply " + CHANNEL + " cutout success <png 4800x1200, "));
    }
}
