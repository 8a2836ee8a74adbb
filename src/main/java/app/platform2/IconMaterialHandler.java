/*
 * Turns image material bytes sent over a Flutter method channel into PNG bytes. onMethodCall
 * accepts the names pdf, heic, avif, avis and cutout with a non-empty byte array and rejects
 * oversized input at once. It queues the rest as a DispatchTask on a single worker thread, so
 * conversions run one at a time in arrival order. renderPdfFirstPage draws page one onto a
 * 1024-pixel square, decodeToPng decodes newer formats through ImageDecoder with a 4096-pixel cap,
 * and segmentSubject cuts out the foreground with an on-device segmenter. Failures with a
 * reportable cause are thrown as IconMaterialException with a code and details.
 */
package app.platform2;

import availability.AvailabilityChecker;
import availability.AvailabilityHolder;
import availability.Feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import kotlin.ExceptionsKt;

import app.widget.SegmenterSession;
import app.widget.SegmenterSessions;
import app.widget.TaskAwaiter;
import app.widget.ModelTypeOptions;
import app.widget.ModelType;
import app.widget.ErrorCode;
import app.widget.EventType;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;

import kotlin.Pair;

import builders.TaskApiCallBuilder;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import completion.TaskCompletionSource;
import components.ComponentRegistry;
import components.TaskExecutor;
import config.OptionsBuilder;
import features.FeatureSet;
import imageinput.ImageConverter;
import io.flutter.plugin.common.MethodCall;
import lists.ListBuilder;
import loading.ModelLoadRunnable;
import messages.ApiMessages;
import messages.ExecutorProvider;
import modelclient.ModelClient;
import modelclient.ModelDownloadCallable;
import modelclient.ModelRequestList;
import modelstate.ModelAvailability;
import modelstate.ModelDownloadResult;
import options.SegmenterOptionsBuilder;
import runners.ModelRunner;
import segmentation.SegmentationResult;
import segmentation.SegmenterOptions;
import segmenter.Segmenter;
import segmenter.SegmenterComponent;
import segmenter.SegmenterWrapper;
import validation.Checks;
import app.callbacks.DispatchTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IconMaterialHandler implements MethodChannel.MethodCallHandler {
    public final Context context;
    /**
     * A single worker thread, so queued conversions never overlap; onMethodCall stops accepting
     * work once this executor is shut down.
     */
    public final ExecutorService executor;
    public final Handler mainHandler;

    public IconMaterialHandler(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Encodes the bitmap as PNG and returns the bytes; the bitmap is not recycled here, so the
     * caller keeps ownership. If compress returns false an IllegalStateException is thrown, and on
     * any failure closeFinally closes the stream and attaches any close failure to the original
     * before it is rethrown.
     */
    public static byte[] toPngBytes(final Bitmap bitmap) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] result;
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                throw new IllegalStateException("PNG encoding failed");
            }
            result = output.toByteArray();
        } catch (final Throwable throwable) {
            CloseableKt.closeFinally(output, throwable);
            throw throwable;
        }
        output.close();
        Intrinsics.checkNotNullExpressionValue(result, "use(...)");
        return result;
    }
    public static byte[] decodeToPng(byte[] bytes, String format) throws IOException, IconMaterialException {
        // Example: format avif on API 30 fails the check and gives code avif_unsupported, message
        // "AVIF decoding requires Android API 31" and the SDK level 30 as details; heic on the
        // same device passes.
        final int requiredApi = Intrinsics.areEqual(format, "heic") ? 28 : 31;
        // Below API 28 every format is refused; from 28 to 30 only heic passes; from 31 on all
        // formats pass.
        if (Build.VERSION.SDK_INT < 28 || (!Intrinsics.areEqual(format, "heic")
                && Build.VERSION.SDK_INT < 31)) {
            final String code = Intrinsics.stringPlus(format, "_unsupported");
            final String upperFormat = format.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperFormat, "toUpperCase(...)");
            final String message = upperFormat + " decoding requires Android API " + requiredApi;
            final IconMaterialException iconMaterialException = new IconMaterialException(
                    code, message, (Serializable) Build.VERSION.SDK_INT);
            throw iconMaterialException;
        }
        // ImageSizeLimiter scales the decode so the longer side is at most 4096 pixels; the
        // finally recycles the bitmap after encoding, whether or not encoding succeeds.
        final Bitmap bitmap = ImageDecoder.decodeBitmap(
                ImageDecoder.createSource(ByteBuffer.wrap(bytes)), new ImageSizeLimiter());
        Intrinsics.checkNotNullExpressionValue(bitmap, "decodeBitmap(...)");
        try {
            return toPngBytes(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Blocks the calling thread on each task it starts. The steps run in this order: Play services
     * check, PNG decode, segmenter setup, availability check, an optional download request,
     * segmentation, then the alpha check.
     */
    public final byte[] segmentSubject(byte[] bytes) {
        try {
            final AvailabilityChecker checker = AvailabilityHolder.INSTANCE;
            final int status = checker.isGooglePlayAvailable(this.context,
                    AvailabilityChecker.REQUIRED_VERSION);
            // Any non-zero availability status ends the call with code subject_unsupported and the
            // status as details, before the input is decoded.
            if (status != 0) {
                final IconMaterialException iconMaterialException = new IconMaterialException(
                        "subject_unsupported", "Google Play services is unavailable for subject segmentation",
                        Integer.valueOf(status));
                throw iconMaterialException;
            }
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for data it cannot decode, which is reported as an
            // IllegalArgumentException.
            if (bitmap == null) {
                throw new IllegalArgumentException("Subject input PNG cannot be decoded");
            }
            final SegmenterOptionsBuilder builder = new SegmenterOptionsBuilder();
            builder.enabled = true;
            final SegmenterOptions options = new SegmenterOptions(builder);
            // The segmenter is built from the registered component with options whose enabled flag
            // is set, and the same component supplies the executor the wrapper uses.
            final SegmenterComponent component = (SegmenterComponent) ComponentRegistry.getInstance()
                    .get(SegmenterComponent.class);
            final Segmenter segmenter = (Segmenter) component.factory.create(options);
            final Executor mainExecutor = (Executor) component.holder.executorSupplier.get();
            final SegmenterSession session = SegmenterSessions.create();
            final SegmenterWrapper model = new SegmenterWrapper(segmenter, mainExecutor);
            final OptionsBuilder request = new OptionsBuilder(8);
            request.modelType = ModelType.TYPE_THIN;
            final ListBuilder typeList = new ListBuilder(4);
            typeList.items = options.asList();
            typeList.errorCode = ErrorCode.NO_ERROR;
            request.typeOptions = new ModelTypeOptions(typeList);
            final ModelRunner createBeforeDownload = new ModelRunner(request, 1);
            // Submits a ModelLoadRunnable tagged with the create event type and this session's id
            // before any availability check or download.
            TaskExecutor.INSTANCE.execute(new ModelLoadRunnable(session, createBeforeDownload,
                    EventType.ON_DEVICE_SUBJECT_SEGMENTATION_CREATE, session.sessionId()));
            byte[] subject;
            try {
                // From here the input bitmap and the model wrapper belong to this try: both the
                // failure and the success path close the model once and recycle the input once.
                final ModelClient client = new ModelClient(this.context,
                        ModelClient.configOptions, ApiMessages.DEFAULT, ExecutorProvider.INSTANCE);
                // TaskAwaiter.await blocks until the availability task completes; an unavailable
                // model leads to a download request instead of segmentation.
                if (!((ModelAvailability) TaskAwaiter.await(client.checkAvailability(model))).available) {
                    final ArrayList list = new ArrayList<>();
                    list.add(model);
                    // The list holds exactly the one model added above, so this check passes.
                    Checks.checkArgument("APIs must not be empty.", !list.isEmpty());
                    final ModelRequestList requests = ModelRequestList.of(list, true);
                    final TaskCompletionSource downloadTask;
                    // An empty request list gets a task already completed with
                    // ModelDownloadResult(0, false) instead of an enqueued API call.
                    if (requests.models.isEmpty()) {
                        final ModelDownloadResult emptyResult = new ModelDownloadResult(0, false);
                        downloadTask = new TaskCompletionSource();
                        downloadTask.setResult(emptyResult);
                    } else {
                        final TaskApiCallBuilder apiCall = new TaskApiCallBuilder();
                        apiCall.features = new Feature[]{FeatureSet.DOWNLOAD};
                        apiCall.automatic = true;
                        apiCall.requestCode = 27304;
                        apiCall.callable = new ModelDownloadCallable(client, requests, 1);
                        downloadTask = client.enqueue(0, apiCall.build());
                    }
                    final ModelDownloadResult downloadResult = (ModelDownloadResult) TaskAwaiter
                            .await(downloadTask);
                    // Even after the download task completes, this call still fails with
                    // subject_model_unavailable and the download status as details; segmentation
                    // happens only on a later call that finds the model available.
                    final IconMaterialException iconMaterialException = new IconMaterialException(
                            "subject_model_unavailable",
                            "Subject model download requested; the model is not yet available",
                            (Serializable) downloadResult.status);
                    throw iconMaterialException;
                }
                final SegmentationResult segmentation = (SegmentationResult) TaskAwaiter.await(
                        model.segment(ImageConverter.convert(bitmap)));
                final Bitmap foreground = segmentation.foreground;
                if (foreground == null) {
                    // A missing foreground goes through the one-argument constructor, so its code
                    // is no_subject.
                    throw new IconMaterialException("The subject service returned no foreground");
                }
                try {
                    // The cut-out must keep the input's exact width and height; a resized result
                    // is rejected, not returned.
                    if (foreground.getWidth() != bitmap.getWidth()
                            || foreground.getHeight() != bitmap.getHeight()) {
                        throw new IllegalStateException(
                                "Subject output changed the original canvas extent");
                    }
                    // Holds width times height pixels. The loop encodes on the first pixel with
                    // non-zero alpha and stops; a 2×2 result whose four pixels all have alpha 0
                    // leaves detected null and fails with code no_subject.
                    final int[] pixels = new int[foreground.getWidth() * foreground.getHeight()];
                    foreground.getPixels(pixels, 0, foreground.getWidth(), 0, 0,
                            foreground.getWidth(), foreground.getHeight());
                    byte[] detected = null;
                    for (final int pixel : pixels) {
                        if (Color.alpha(pixel) > 0) {
                            detected = toPngBytes(foreground);
                            break;
                        }
                    }
                    if (detected == null) {
                        throw new IconMaterialException("No foreground subject was detected");
                    }
                    subject = detected;
                } finally {
                    // The foreground is recycled here unless it is the input bitmap itself, which
                    // the outer cleanup recycles, so no bitmap is recycled twice.
                    if (foreground != bitmap) {
                        foreground.recycle();
                    }
                }
            } catch (final Throwable failure) {
                // Failure path: close the model, attach any close failure to the original as
                // suppressed, recycle the input, then rethrow the original; the inner catch still
                // recycles the input if attaching the suppressed failure throws.
                try {
                    model.close();
                } catch (final Throwable closeFailure) {
                    try {
                        ExceptionsKt.addSuppressed(failure, closeFailure);
                    } catch (final Throwable recycleFailure) {
                        bitmap.recycle();
                        throw recycleFailure;
                    }
                }
                bitmap.recycle();
                throw failure;
            }
            // Success path: the input is recycled even when closing the model throws, and in that
            // case the close failure is thrown and the subject bytes are dropped.
            try {
                model.close();
            } finally {
                bitmap.recycle();
            }
            return subject;
        } catch (Throwable throwable) {
            // Checked exceptions such as IconMaterialException leave this method unchanged, not
            // wrapped, although the method declares none.
            throw sneakyThrow(throwable);
        }
    }
    public final byte[] renderPdfFirstPage(byte[] bytes) throws Exception {
        // PdfRenderer reads from a file descriptor, so the bytes are first written to a temporary
        // file in the cache directory; both the success and the failure path below delete it.
        final File file = File.createTempFile("icon_material_",
                ".pdf", this.context.getCacheDir());
        byte[] rendered;
        try {
            Intrinsics.checkNotNull(file);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(bytes);
            } catch (Throwable writeFailure) {
                CloseableKt.closeFinally(stream, writeFailure);
                throw writeFailure;
            }
            stream.close();
            // Opened read-only after the output stream has been closed, so every byte written is
            // in the file.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                PdfRenderer pdfRenderer = new PdfRenderer(descriptor);
                try {
                    // An empty document fails with a plain IllegalArgumentException, not an
                    // IconMaterialException.
                    if (pdfRenderer.getPageCount() == 0) {
                        throw new IllegalArgumentException("PDF has no first page");
                    }
                    PdfRenderer.Page page = pdfRenderer.openPage(0);
                    try {
                        // A page that reports a non-positive size fails with code pdf_unsupported
                        // and a map of its width and height in points as details.
                        if ((page.getWidth() <= 0) || (page.getHeight() <= 0)) {
                            Pair[] pairs = new Pair[2];
                            pairs[0] = new Pair("widthPoints", Integer.valueOf(page.getWidth()));
                            pairs[1] = new Pair("heightPoints", Integer.valueOf(page.getHeight()));
                            Serializable details = (Serializable) MapsKt.mapOf(pairs);
                            throw new IconMaterialException("pdf_unsupported", "PDF first-page dimensions cannot be represented by Android's integer point-sized page API", details);
                        }
                        // Fits the longer page side to 1024 pixels. Example: a 612×792 page gives
                        // scale 1024/792 ≈ 1.293 and a drawn width ≈ 791.3, so the translation
                        // below offsets x by ≈ 116.4 and y by 0.
                        float scale = 1024.0f / Math.max(page.getWidth(), page.getHeight());
                        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                        try {
                            // eraseColor(0) makes the canvas fully transparent, so the margins
                            // around a non-square page stay transparent in the PNG.
                            bitmap.eraseColor(0);
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            // Centre the scaled page on the square canvas
                            matrix.postTranslate((1024.0f - page.getWidth() * scale) / 2.0f, (1024.0f - page.getHeight() * scale) / 2.0f);
                            page.render(bitmap, null, matrix, 1);
                            rendered = toPngBytes(bitmap);
                        } finally {
                            bitmap.recycle();
                        }
                    } catch (Throwable pageFailure) {
                        AutoCloseableKt.closeFinally(page, pageFailure);
                        throw pageFailure;
                    }
                    // Resources close innermost first: page, then renderer, then descriptor; on
                    // failure each close failure is attached to the exception being rethrown.
                    AutoCloseableKt.closeFinally(page, null);
                } catch (Throwable rendererFailure) {
                    AutoCloseableKt.closeFinally(pdfRenderer, rendererFailure);
                    throw rendererFailure;
                }
                AutoCloseableKt.closeFinally(pdfRenderer, null);
            } catch (Throwable descriptorFailure) {
                CloseableKt.closeFinally(descriptor, descriptorFailure);
                throw descriptorFailure;
            }
            CloseableKt.closeFinally(descriptor, null);
        } catch (Throwable failure) {
            // On failure, a temporary file that cannot be deleted is recorded as a suppressed
            // exception, so the original error still surfaces.
            if (!file.delete()) {
                ExceptionsKt.addSuppressed(failure, new IllegalStateException(Intrinsics.stringPlus("Unable to delete temporary PDF ", file.getName())));
            }
            throw failure;
        }
        // On success a failed delete throws, and the rendered bytes are discarded.
        if (!file.delete()) {
            throw new IllegalStateException(Intrinsics.stringPlus("Unable to delete temporary PDF ", file.getName()));
        }
        return rendered;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        // Only these five method names are handled; any other name gets notImplemented.
        List codecs = CollectionsKt.listOf(new String[]{"pdf", "heic", "avif", "avis", "cutout"});
        String operation = (String) call.method;
        if (codecs.contains(operation)) {
            // An argument that is not a byte array becomes null and gets the same
            // invalid_icon_material reply as empty or oversized input.
            final byte[] source = call.arguments instanceof byte[] ? (byte[]) call.arguments : null;
            if (source != null && source.length != 0) {
                // 67108864 is 64 × 1024 × 1024 bytes, the cap for every format.
                if (source.length <= 67108864) {
                    // A shut-down executor cannot take work, so the call is answered with
                    // icon_material_closed instead of being queued.
                    if (this.executor.isShutdown()) {
                        result.error("icon_material_closed", "The icon material engine has closed", null);
                        return;
                    } else if (Intrinsics.areEqual(operation, "pdf")
                            && source.length > 20971520) {
                        // PDF input has a lower cap: 20971520 is 20 × 1024 × 1024 bytes.
                        result.error("invalid_icon_material", "PDF icon material exceeds 20 MB", null);
                        return;
                    } else {
                        // The result is handed to the queued DispatchTask with the call and the
                        // bytes; this thread sends no reply on this path.
                        this.executor.execute(
                                new DispatchTask(call, this, source, result, 8));
                        return;
                    }
                }
            }
            result.error("invalid_icon_material", "Expected material bytes up to 64 MB", null);
            return;
        }
        result.notImplemented();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
