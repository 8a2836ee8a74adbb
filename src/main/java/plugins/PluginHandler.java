/*
 * Bundles several unrelated roles into one object, chosen by the constructor called: each
 * constructor stores a numeric kind and fills the five untyped slots config, target, source, extra
 * and holder with objects that only its own group of methods knows how to cast. The secure-storage
 * roles pick the saved and requested cipher algorithms and then finish or abandon a data migration
 * in onSuccess and onError. The audio role answers method-channel calls and queues outgoing calls
 * until the plugin is attached. The subtitle role turns a TTML tree into sorted event times and
 * cues. The camera roles wire a capture pipeline, link dual-camera outputs and validate builder
 * fields, and a recursive walk compares two tries code point by code point. A method is only
 * meaningful on an instance built by the constructor that filled the slots it casts; otherwise it
 * fails with a ClassCastException or NullPointerException.
 */
package plugins;

import pipeline.CameraHandle;
import pipeline.QuirkLookup;
import pipeline.CaptureConfigBuilder;
import pipeline.SurfaceHolder;
import pipeline.ConfigKeys;
import pipeline.CaptureConfig;
import pipeline.ImageKeys;
import pipeline.FixedSurface;

import search.LongArrays;

import calls.MethodCall;

import camera.CaptureReplies;
import camera.ErrorReporter;

import unicode.CharTable;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import app.widget.ImageReaders;
import app.widget.Logger2;
import app.widget.Preconditions;

import com.ryanheise.audioservice.AudioService;

import app.compat.DifferenceListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

import javax.crypto.Cipher;

import app.tasks.CaptureStage;

import imaging.ColorRange;
import imaging.CaptureException;
import imaging.ImageQueue;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

/**
 * The same five Object slots hold different types depending on the constructor, so a maintainer
 * changing one role must check every method that reads a slot before giving it a new meaning.
 */
public class PluginHandler implements inject.Provider, subtitles.Subtitle, securestorage.MigrationCallback, MethodChannel.MethodCallHandler {
  /**
   * Leaves all five slots null, so only methods that fill a slot before reading it, such as
   * getStreamHandler, work on such an instance.
   */
  public PluginHandler(int kind) {
    this.kind = kind;
  }

  /**
   * Maps its arguments in order to config, target, source, extra and holder; get relies on this
   * order to read the executor, backend, event-store, scheduler and guard providers.
   */
  public PluginHandler(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
    this.kind = kind;
    this.config = first;
    this.target = second;
    this.source = third;
    this.extra = fourth;
    this.holder = fifth;
  }

  /**
   * Shifts the mapping by one so the first argument lands in holder; the boolean only selects this
   * overload and its value is not read.
   */
  public PluginHandler(Object first, Object second, Object third, Object fourth, Object fifth, int kind, boolean reordered) {
    this.kind = kind;
    this.holder = first;
    this.config = second;
    this.target = third;
    this.source = fourth;
    this.extra = fifth;
  }

  /**
   * Leaves config and target holding the previously saved key and storage algorithms, and source
   * and extra holding the requested ones limited to what the running SDK supports;
   * hasAlgorithmChanged and the createPrevious and create methods depend on this split.
   */
  public PluginHandler(prefs.ListBuilder prefsPair, String keyAlgorithmName, String storageAlgorithmName, securestorage.StorageOptions storageOptions) {
    this.kind = 16;
    SharedPreferences fallbackPreferences = (SharedPreferences) prefsPair.fallback;
    this.holder = storageOptions;
    SharedPreferences preferences = (SharedPreferences) prefsPair.primary;
    // Each saved name is read from the primary preferences first and only taken from the fallback
    // preferences when the primary has no entry.
    String savedKeyAlgorithm = preferences.getString("FlutterSecureSAlgorithmKey", null);
    if (savedKeyAlgorithm == null) {
      savedKeyAlgorithm = fallbackPreferences.getString("FlutterSecureSAlgorithmKey", null);
    }
    String savedStorageAlgorithm = preferences.getString("FlutterSecureSAlgorithmStorage", null);
    if (savedStorageAlgorithm == null) {
      savedStorageAlgorithm = fallbackPreferences.getString("FlutterSecureSAlgorithmStorage", null);
    }
    ciphers.StorageAlgorithm defaultStorageAlgorithm = ciphers.StorageAlgorithm.AES_CBC_PKCS7Padding;
    ciphers.KeyAlgorithm defaultKeyAlgorithm = ciphers.KeyAlgorithm.RSA_ECB_PKCS1Padding;
    // A half-saved pair counts as nothing saved: if either name is missing, both previous
    // algorithms become the defaults, so the key and storage choices stay consistent with each
    // other.
    if (savedKeyAlgorithm == null || savedStorageAlgorithm == null) {
      this.config = defaultKeyAlgorithm;
      this.target = defaultStorageAlgorithm;
    } else {
      // The biometric variant is stored under its own name but shares the plain GCM enum constant,
      // so the name is rewritten before valueOf, which would otherwise throw
      // IllegalArgumentException for a name with no constant.
      if ("AES_GCM_NoPadding_BIOMETRIC".equals(savedKeyAlgorithm)) {
        savedKeyAlgorithm = "AES_GCM_NoPadding";
      }
      this.config = ciphers.KeyAlgorithm.valueOf(savedKeyAlgorithm);
      if ("AES_GCM_NoPadding_BIOMETRIC".equals(savedStorageAlgorithm)) {
        savedStorageAlgorithm = "AES_GCM_NoPadding";
      }
      this.target = ciphers.StorageAlgorithm.valueOf(savedStorageAlgorithm);
    }
    if ("AES_GCM_NoPadding_BIOMETRIC".equals(storageAlgorithmName)) {
      storageAlgorithmName = "AES_GCM_NoPadding";
    }
    ciphers.StorageAlgorithm storageAlgorithm = ciphers.StorageAlgorithm.valueOf(storageAlgorithmName);
    // A requested algorithm whose minSdk is above the running SDK is replaced by the default; for
    // example a minSdk of 23 on SDK 21 gives AES_CBC_PKCS7Padding.
    this.extra = storageAlgorithm.minSdk <= Build.VERSION.SDK_INT ? storageAlgorithm : defaultStorageAlgorithm;
    if ("AES_GCM_NoPadding_BIOMETRIC".equals(keyAlgorithmName)) {
      keyAlgorithmName = "AES_GCM_NoPadding";
    }
    ciphers.KeyAlgorithm keyAlgorithm = ciphers.KeyAlgorithm.valueOf(keyAlgorithmName);
    this.source = keyAlgorithm.minSdk <= Build.VERSION.SDK_INT ? keyAlgorithm : defaultKeyAlgorithm;
    // Writes only on the very first run with no saved pair and only when skipSave is off; once
    // written, later constructions read these values back as the previous algorithms.
    if ((savedKeyAlgorithm != null && savedStorageAlgorithm != null) || storageOptions.skipSave) {
      return;
    }
    SharedPreferences.Editor edit = preferences.edit();
    saveAlgorithms(edit);
    edit.apply();
  }

  /**
   * Holds the messenger in config, an API client built on it in target, the context that
   * runOnMainThread uses in extra and the host callbacks in holder; a null messenger fails here
   * through checkNotNullParameter.
   */
  public PluginHandler(BinaryMessenger messenger, Context context, app.callbacks.HostCallbacks callbacks) {
    this.kind = 10;
    Intrinsics.checkNotNullParameter(messenger, "binaryMessenger");
    this.config = messenger;
    this.target = new camera.ApiClient(new camera.ApiCodec(new app.callbacks.MessengerCodec(messenger), 20), (byte) 0);
    this.extra = context;
    this.holder = callbacks;
  }

  /**
   * Registering itself as handler routes every call on that channel name to onMethodCall; holder
   * starts as an empty queue that dispatchMethod fills while the plugin is not attached.
   */
  public PluginHandler(BinaryMessenger messenger) {
    this.kind = 17;
    this.extra = new Handler(Looper.getMainLooper());
    this.holder = new LinkedList();
    this.config = messenger;
    MethodChannel channel = new MethodChannel(messenger, "com.example.audio_service.handler.methods");
    this.target = channel;
    channel.setMethodCallHandler(this);
  }

  /**
   * Stores the browser host in both holder and extra; createService later reads holder to build
   * the service it keeps in target.
   */
  public PluginHandler(media.BrowserHost host) {
    this.kind = 3;
    this.holder = host;
    this.kind = 3;
    this.extra = host;
    this.config = new ArrayList();
  }

  /**
   * The TreeSet both sorts the collected event times and drops duplicates, so target ends up
   * ascending and unique, which the index search in getNextEventTimeIndex needs; collected times
   * 0, 2000, 2000 and 5000 become the array 0, 2000, 5000.
   */
  public PluginHandler(ttml.TtmlNode root, HashMap styles, HashMap regions, HashMap images) {
    this.kind = 5;
    this.config = root;
    this.extra = regions;
    this.holder = images;
    // getCues reads this read-only view, so later changes to the caller's map are visible through
    // it while the map cannot be changed through it.
    this.source = Collections.unmodifiableMap(styles);
    TreeSet eventTimes = new TreeSet();
    root.collectEventTimes(eventTimes, false);
    long[] times = new long[eventTimes.size()];
    Iterator it = eventTimes.iterator();
    int index = 0;
    while (it.hasNext()) {
      times[index] = ((Long) it.next()).longValue();
      index++;
    }
    this.target = times;
  }

  /**
   * Keeps the two camera handles in target and source and the dual configuration in config.
   */
  public PluginHandler(CameraHandle primaryCamera, CameraHandle secondaryCamera, app.storage.DualConfig dualConfig) {
    this.kind = 4;
    this.target = primaryCamera;
    this.source = secondaryCamera;
    this.config = dualConfig;
  }

  /**
   * Must run on the main thread. Unpacks the capture configuration, chooses the output formats,
   * builds the input and output descriptors and wires image queues or a custom reader, listeners
   * and consumer slots into one CaptureStage kept in source; close later tears down the surfaces
   * created here.
   */
  public PluginHandler(CaptureConfig captureConfig, Size size, CameraCharacteristics characteristics, boolean customReader) {
    this.kind = 0;
    threads.Threads.checkMainThread();
    this.config = captureConfig;
    // Without an unpacker the configuration cannot be turned into a built config, so construction
    // stops with an IllegalStateException that names the target, or the config's toString when no
    // target name is set.
    app.tasks.OptionUnpacker unpacker = (app.tasks.OptionUnpacker) captureConfig.retrieveOption(ConfigKeys.OPTION_UNPACKER, null);
    if (unpacker == null) {
      String fallbackName = captureConfig.toString();
      String message = "Implementation is missing option unpacker for " + (String) captureConfig.retrieveOption(camconfig.TargetConfig.TARGET_NAME, fallbackName);
      throw new IllegalStateException(message);
    }
    CaptureConfigBuilder builder = new CaptureConfigBuilder();
    unpacker.unpack(captureConfig, builder);
    this.target = builder.build();
    CaptureStage stage = new CaptureStage();
    stage.request = null;
    stage.imageSource = null;
    this.source = stage;
    // The configured executor wins and the shared IO executor is only the default; requireNonNull
    // guards against an explicit null stored under that key.
    executors.DefaultExecutor defaultExecutor = threads.CameraExecutors.ioExecutor();
    Executor executor = (Executor) captureConfig.retrieveOption(camconfig.IoConfig.EXECUTOR, defaultExecutor);
    Objects.requireNonNull(executor);
    ProcessingStage processingStage = new ProcessingStage(executor, characteristics);
    this.extra = processingStage;
    ArrayList formats = new ArrayList();
    // With dual output enabled both formats 32 and 256 are produced; otherwise an explicit
    // override wins, then a requested input format of 4101 or 32 is kept and anything else,
    // including none, becomes 256, so a request for 35 yields 256.
    if (((Integer) captureConfig.retrieveOption(ImageKeys.DUAL_OUTPUT, Integer.valueOf(0))).intValue() != 0) {
      formats.add(Integer.valueOf(32));
      formats.add(Integer.valueOf(256));
    } else {
      Integer bufferFormat = (Integer) captureConfig.retrieveOption(CaptureConfig.OUTPUT_FORMAT_OVERRIDE, null);
      int format;
      if (bufferFormat != null) {
        format = bufferFormat;
      } else {
        Integer requestedFormat = (Integer) captureConfig.retrieveOption(ImageKeys.INPUT_FORMAT, null);
        format = requestedFormat != null && requestedFormat.intValue() == 4101 ? 4101
            : requestedFormat != null && requestedFormat.intValue() == 32 ? 32 : 256;
      }
      formats.add(Integer.valueOf(format));
    }
    int inputFormat = captureConfig.inputFormat();
    if (captureConfig.retrieveOption(CaptureConfig.PROCESSOR_OPTION, null) != null) {
      throw new ClassCastException();
    }
    processing.ConsumerSlot captureSlot = new processing.ConsumerSlot();
    processing.ConsumerSlot completionSlot = new processing.ConsumerSlot();
    CaptureInput input = new CaptureInput(size, inputFormat, formats, customReader, captureSlot, completionSlot);
    this.holder = input;
    // The stage must not already hold an input or primary reader, because it is wired exactly once
    // below and nothing here can rebuild it.
    Preconditions.checkState("CaptureNode does not support recreation yet.", (CaptureInput) stage.input == null && (imaging.ForwardingImageSource) stage.primaryReader == null);
    stage.input = input;
    CaptureCallbackAdapter callback = new CaptureCallbackAdapter(stage, 0);
    // 1 when two output formats are captured at once
    int hasSecondary;
    if (formats.size() > 1) {
      hasSecondary = 1;
    } else {
      hasSecondary = 0;
    }
    pipeline.ImageReaderSource imageSource;
    ImageQueue secondaryQueue;
    pipeline.CameraCaptureCallback secondaryCallback;
    pipeline.CameraCaptureCallback primaryCallback;
    CaptureConsumer captureConsumer;
    // Without a custom reader, every queue gets four slots and its capture callback is combined
    // with the stage callback so both see each capture event.
    if (!customReader) {
      ImageQueue primaryQueue;
      if (hasSecondary != 0) {
        int width = size.getWidth();
        int height = size.getHeight();
        // In dual mode the two queues use the fixed formats 256 and 32 instead of inputFormat,
        // matching the two entries added to formats above.
        primaryQueue = new ImageQueue(width, height, 256, 4);
        imageSource = primaryQueue;
        primaryCallback = listeners.Listeners.combine(callback, primaryQueue.captureCallback);
        int secondaryWidth = size.getWidth();
        int secondaryHeight = size.getHeight();
        secondaryQueue = new ImageQueue(secondaryWidth, secondaryHeight, 32, 4);
        secondaryCallback = listeners.Listeners.combine(callback, secondaryQueue.captureCallback);
      } else {
        int width = size.getWidth();
        int height = size.getHeight();
        primaryQueue = new ImageQueue(width, height, inputFormat, 4);
        imageSource = primaryQueue;
        primaryCallback = listeners.Listeners.combine(callback, primaryQueue.captureCallback);
        secondaryCallback = null;
        secondaryQueue = null;
      }
      captureConsumer = new CaptureConsumer(stage, 0);
    } else {
      // A custom reader is wrapped as the image source and also recorded on the stage; its
      // consumer uses mode 1 instead of 0, and only the stage callback is attached.
      encoding.ReaderHandle readerHandle = ImageReaders.create(size.getWidth(), size.getHeight(), inputFormat, 4);
      imageSource = new imagesource.WrappedImageSource(readerHandle, 4);
      stage.imageSource = imageSource;
      captureConsumer = new CaptureConsumer(stage, 1);
      primaryCallback = callback;
      secondaryCallback = null;
      secondaryQueue = null;
    }
    input.cameraCallback = primaryCallback;
    // The secondary callback is only set in dual mode; single-format inputs leave it unset.
    if (hasSecondary != 0 && secondaryCallback != null) {
      input.secondaryCallback = secondaryCallback;
    }
    Surface surface = imageSource.getSurface();
    Objects.requireNonNull(surface);
    // The surface may be assigned only once; a second assignment fails the state check instead of
    // leaking the first surface.
    Preconditions.checkState("The surface is already set.", input.surface == null);
    input.surface = new FixedSurface(surface, size, inputFormat);
    stage.primaryReader = new imaging.ForwardingImageSource(imageSource);
    // Image-available events are delivered on the main-thread executor, the same thread the
    // constructor and close require.
    imageSource.setListener(new ImageAvailableListener(stage, 0), threads.CameraExecutors.mainThreadExecutor());
    if (hasSecondary != 0 && secondaryQueue != null) {
      Surface secondarySurface = secondaryQueue.getSurface();
      Preconditions.checkState("The secondary surface is already set.", input.secondarySurface == null);
      input.secondarySurface = new FixedSurface(secondarySurface, size, inputFormat);
      stage.secondaryReader = new imaging.ForwardingImageSource(secondaryQueue);
      secondaryQueue.setListener(new ImageAvailableListener(stage, 0), threads.CameraExecutors.mainThreadExecutor());
    }
    // The capture slot feeds the mode 0 or 1 consumer chosen above and the completion slot always
    // feeds a mode 2 consumer.
    captureSlot.consumer = captureConsumer;
    completionSlot.consumer = new CaptureConsumer(stage, 2);
    processing.ConsumerSlot inputSlot = new processing.ConsumerSlot();
    processing.ConsumerSlot requestSlot = new processing.ConsumerSlot();
    // The output descriptor is shared by the stage and the processing stage, and its two slots
    // route input images and requests to processing consumers in modes 0 and 1.
    CaptureOutput output = new CaptureOutput(inputSlot, requestSlot, inputFormat, formats);
    stage.output = output;
    processingStage.captureOutput = output;
    inputSlot.consumer = new ProcessingConsumer(processingStage, 0);
    requestSlot.consumer = new ProcessingConsumer(processingStage, 1);
    processingStage.inputConversion = new conversions.ConversionOperation(3);
    QuirkLookup quirks = processingStage.quirks;
    processingStage.quirkOperation = new quirkops.QuirkOperation(quirks, 5);
    processingStage.outputConversion = new conversions.ConversionOperation(2);
    processingStage.fileOperation = new files.FileOperation(1);
    processingStage.bitmapOperation = new bitmaps.BitmapOperation(2);
    processingStage.encodeOperation = new encoders.EncodeOperation(3);
    processingStage.finalEncodeOperation = new encoders.EncodeOperation(2);
    // 35 is the YUV_420_888 image format
    if (inputFormat == 35 || processingStage.needsYuvOperation) {
      // The extra file operation is only created for YUV input or when the processing stage asks
      // for it, so other formats leave yuvFileOperation null.
      processingStage.yuvFileOperation = new files.FileOperation(2);
    }
  }

  public static int instanceCount;
  /**
   * onSuccess and onError branch on this value: 14 selects the legacy-preferences migration and
   * every other value the biometric migration.
   */
  public int kind;
  /**
   * The five slots below are cast to different types by each role; see the constructors for which
   * object each one holds.
   */
  public Object target;
  public Object source;
  public Object config;
  public Object extra;
  public Object holder;

  /**
   * Writes the throwable's simple class name, message and full stack trace in one error-level log
   * entry; a null message is appended as the text null.
   */
  public static void logWebChromeError(Throwable error) {
    Log.e("WebChromeClientImpl",
        error.getClass().getSimpleName() + ", Message: " + error.getMessage() + ", Stacktrace: "
        + Log.getStackTraceString(error));
  }

  /**
   * Requires createService to have run, since target holds the service only after that; the
   * options bundle is not forwarded.
   */
  public void notifyChildrenChanged(String parentId, Bundle options) {
    ((media.BrowserService) target).notifyChildrenChanged(parentId);
  }

  /**
   * The service is stored before onCreate is called, so calls made back into this object during
   * onCreate already find it in target.
   */
  public void createService() {
    MediaBrowserService service = new media.BrowserService(this, (media.BrowserHost) holder);
    target = service;
    service.onCreate();
  }

  /**
   * Uses source as the executor, config as the temporary file, extra as the error reporter and
   * target as the reply. A failed deletion of the temp file is attached to the capture exception
   * as suppressed and logged, the mapped message is posted to the reporter's runner, and the reply
   * receives the error; the finally block shuts the executor down even if reporting throws.
   */
  public void onCaptureError(CaptureException exception) {
    ExecutorService executor = (ExecutorService) source;
    File tempFile = (File) config;
    try {
      if (tempFile.exists() && !tempFile.delete()) {
        IOException cleanupError = new IOException("Could not delete temporary capture: " + tempFile);
        exception.addSuppressed(cleanupError);
        Log.e("CameraXCapture", "Temporary capture cleanup failed", cleanupError);
      }
      ErrorReporter reporter = (ErrorReporter) extra;
      int errorCode = exception.errorCode;
      // Error codes map as 1 to the file-saving message, 2 to the framework failure, 3 to the
      // closed camera and 4 to the invalid binding; every other code, such as 0 or 7, gets the
      // generic message.
      String message = errorCode != 1
          ? errorCode != 2
          ? errorCode != 3
          ? errorCode != 4
          ? "An unknown error has occurred while attempting to take a picture. Check the logs for more details."
          : "The ImageCapture use case was bound to an invalid camera by the Flutter camera plugin. If you see this error, please file an issue if you cannot find one that already exists: https://github.com/flutter/flutter/issues/."
          : "Image capture failed due to the camera being closed."
          : "The camera framework failed to fulfill the image capture request."
          : "An error occurred while attempting to save the captured image to a file.";
      reporter.host.runner.post(new camera.ReportTask(reporter, message, 2));
      CaptureReplies.error(exception, (BasicMessageChannel.Reply<Object>) target);
    } finally {
      executor.shutdown();
    }
  }

  /**
   * Compares the saved algorithms in config and target with the requested ones in source and extra
   * by reference, which is enough because they are enum constants.
   */
  public boolean hasAlgorithmChanged() {
    return (ciphers.KeyAlgorithm) config != (ciphers.KeyAlgorithm) source
        || (ciphers.StorageAlgorithm) target != (ciphers.StorageAlgorithm) extra;
  }

  /**
   * An Activity context uses runOnUiThread, which runs the task at once when already on the UI
   * thread; any other context always posts through a new main-looper handler.
   */
  public void runOnMainThread(Runnable runnable) {
    Context context = (Context) extra;
    if (context instanceof Activity) {
      ((Activity) context).runOnUiThread(runnable);
      return;
    }
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /**
   * Stores the requested algorithms, not the previous ones, so the next construction reads them
   * back as saved; the caller must still apply or commit the editor.
   */
  public void saveAlgorithms(SharedPreferences.Editor editor) {
    editor.putString("FlutterSecureSAlgorithmKey", ((ciphers.KeyAlgorithm) source).name());
    editor.putString("FlutterSecureSAlgorithmStorage", ((ciphers.StorageAlgorithm) extra).name());
  }

  @Override
  public void onSuccess(Object result) {
    // For kind 14, migrates from encrypted preferences to plain ones; for every other kind,
    // finishes the biometric migration once authentication has produced a cipher.
    switch (kind) {
      case 14: {
        completion.Completer completer = (completion.Completer) extra;
        SharedPreferences preferences = (SharedPreferences) target;
        encryptedprefs.EncryptedPreferences encryptedPreferences = (encryptedprefs.EncryptedPreferences) config;
        securestorage.SecureStorage storage = (securestorage.SecureStorage) holder;
        try {
          // Preferences are switched only after migrate returns, and the legacy data is deleted
          // only after the switch; any exception keeps the encrypted preferences, and the
          // completer is completed with null on both paths.
          storage.migrate(encryptedPreferences, preferences, storage.storageCipher);
          storage.preferences = preferences;
          Log.i("FlutterSecureStorage", "Migration completed successfully. Now using custom cipher storage.");
          securestorage.SecureStorage.deleteLegacy((prefs.ListBuilder) source);
          completer.complete(null);
        } catch (Exception e) {
          Log.e("FlutterSecureStorage", "Migration failed. Falling back to EncryptedSharedPreferences.", e);
          storage.preferences = encryptedPreferences;
          completer.complete(null);
        }
        return;
      }
      default: {
        // A failed Kotlin result rethrows its exception here, before any cipher is built or data
        // written.
        ResultKt.throwOnFailure(result);
        bridge.ChannelBridge reply = (bridge.ChannelBridge) extra;
        securestorage.SecureStorage storage = (securestorage.SecureStorage) holder;
        try {
          Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...");
          // config holds the authenticated Cipher, target the values to re-encrypt and source the
          // preferences they are written to.
          ciphers.StorageCipher storageCipher = storage.cipherFactory.createCipherStorage(storage.context, (Cipher) config);
          Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...");
          HashMap values = (HashMap) target;
          securestorage.SecureStorage.writeAll(values, (SharedPreferences) source, storageCipher);
          // The new cipher is installed only after every value is written, so a failure in
          // writeAll leaves the old cipher active and sends the exception to the reply.
          storage.storageCipher = storageCipher;
          Log.i("FlutterSecureStorage", "Non-biometric\u2192Biometric migration completed! Data now requires biometric authentication.");
          reply.success(null);
        } catch (Exception e) {
          Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e);
          reply.error(e);
        }
        return;
      }
    }
  }

  /**
   * Only config and extra are required; target, source and holder may be null. When both required
   * slots are null the message reads "Missing required properties: bitrate sampleRate".
   */
  public encoding.AudioSpec buildAudioConfig() {
    String concat = config == null ? " bitrate" : "";
    if (extra == null) {
      concat = Intrinsics.stringPlus(concat, " sampleRate");
    }
    if (concat.isEmpty()) {
      return new encoding.AudioSpec((Range) config, (Integer) target, (Integer) source, (Range) extra, (Integer) holder);
    }
    throw new IllegalStateException("Missing required properties:".concat(concat));
  }

  /**
   * Unboxing all five slots first means a null slot throws a NullPointerException before
   * validation. The settings are built early but returned only if every check passes;
   * captureSampleRate 0 and channelCount -2 give "Required settings missing or non-positive:
   * captureSampleRate channelCount".
   */
  public recording.AudioSettings buildAudioSettings() {
    String concat = "";
    if (!"".isEmpty()) {
      throw new IllegalStateException("Missing required properties:".concat(""));
    }
    int audioSource = (Integer) config;
    int captureSampleRate = (Integer) target;
    int encodeSampleRate = (Integer) source;
    int channelCount = (Integer) extra;
    int audioFormat = (Integer) holder;
    recording.AudioSettings settings = new recording.AudioSettings(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat);
    // -1 marks an unset audio source or format, while rates and channel count are rejected when
    // zero or negative.
    if (audioSource == -1) {
      concat = " audioSource";
    }
    if (captureSampleRate <= 0) {
      concat = concat.concat(" captureSampleRate");
    }
    if (encodeSampleRate <= 0) {
      concat = Intrinsics.stringPlus(concat, " encodeSampleRate");
    }
    if (channelCount <= 0) {
      concat = Intrinsics.stringPlus(concat, " channelCount");
    }
    if (audioFormat == -1) {
      concat = Intrinsics.stringPlus(concat, " audioFormat");
    }
    if (concat.isEmpty()) {
      return settings;
    }
    throw new IllegalArgumentException("Required settings missing or non-positive:".concat(concat));
  }

  /**
   * All five slots are required; each null one adds its name in slot order to the exception
   * message, so null config and holder give " surface dynamicRange".
   */
  public pipeline.OutputConfig buildSurfaceConfig() {
    String concat = config == null ? " surface" : "";
    if (target == null) {
      concat = concat.concat(" sharedSurfaces");
    }
    if (source == null) {
      concat = Intrinsics.stringPlus(concat, " mirrorMode");
    }
    if (extra == null) {
      concat = Intrinsics.stringPlus(concat, " surfaceGroupId");
    }
    if (holder == null) {
      concat = Intrinsics.stringPlus(concat, " dynamicRange");
    }
    if (concat.isEmpty()) {
      return new pipeline.OutputConfig(
          (SurfaceHolder) config,
          (List) target,
          (Integer) source,
          (Integer) extra,
          (ColorRange) holder
      );
    }
    throw new IllegalStateException("Missing required properties:".concat(concat));
  }

  /**
   * While the plugin is not attached, each call is queued in holder together with its callback
   * instead of being sent, so no reply arrives until something drains that queue.
   */
  public void dispatchMethod(String method, HashMap arguments, MethodChannel.Result callback) {
    if (audio.PluginState.attached) {
      ((MethodChannel) target).invokeMethod(method, arguments, callback);
    } else {
      ((LinkedList) holder).add(new audio.PendingInvocation(method, arguments, callback));
    }
  }

  /**
   * GCM storage uses the channel-bridge cipher when the key cipher is an AuthKeyCipher and the
   * mode-1 implementation otherwise; any other algorithm needs a non-null implementation and then
   * gets mode 0.
   */
  public ciphers.StorageCipher createCipher(Context context, ciphers.KeyCipher keyCipher, Cipher cipher, ciphers.StorageAlgorithm algorithm) throws Exception {
    securestorage.StorageOptions storageOptions = (securestorage.StorageOptions) holder;
    if (algorithm == ciphers.StorageAlgorithm.AES_GCM_NoPadding) {
      return keyCipher instanceof ciphers.AuthKeyCipher ? new bridge.ChannelBridge(context, cipher, storageOptions) : new ciphers.StorageCipherImpl(context, keyCipher, storageOptions, 1);
    }
    if (algorithm.implementation == null) {
      throw new Exception("No implementation available for algorithm: " + algorithm.name());
    }
    return new ciphers.StorageCipherImpl(context, keyCipher, storageOptions, 0);
  }

  /**
   * Builds the cipher for the requested algorithms in source and extra, the ones new data is
   * written with.
   */
  public ciphers.StorageCipher createCipherStorage(Context context, Cipher cipher) throws Exception {
    return createCipher(context, ((ciphers.KeyAlgorithm) source).factory.create(context, (securestorage.StorageOptions) holder), cipher, (ciphers.StorageAlgorithm) extra);
  }

  /**
   * Builds the cipher for the previously saved algorithms in config and target, so data written
   * before a change can still be read.
   */
  public ciphers.StorageCipher createPreviousCipherStorage(Context context, Cipher cipher) throws Exception {
    return createCipher(context, ((ciphers.KeyAlgorithm) config).factory.create(context, (securestorage.StorageOptions) holder), cipher, (ciphers.StorageAlgorithm) target);
  }

  public ciphers.KeyCipher createPreviousStorage(Context context) throws Exception {
    return ((ciphers.KeyAlgorithm) config).factory.create(context, (securestorage.StorageOptions) holder);
  }

  public ciphers.KeyCipher createStorage(Context context) throws Exception {
    return ((ciphers.KeyAlgorithm) source).factory.create(context, (securestorage.StorageOptions) holder);
  }

  /**
   * Checks only the key algorithm; a change limited to the storage algorithm returns false here
   * but true from hasAlgorithmChanged.
   */
  public boolean hasKeyAlgorithmChanged() {
    return (ciphers.KeyAlgorithm) config != (ciphers.KeyAlgorithm) source;
  }

  /**
   * Created lazily on first use and cached in source, so every later call returns the same handler
   * bound to this object.
   */
  public MessageCodec<Object> getStreamHandler() {
    if ((app.callbacks.CallHandler) source == null) {
      source = new app.callbacks.CallHandler(this);
    }
    app.callbacks.CallHandler handler = (app.callbacks.CallHandler) source;
    Intrinsics.checkNotNull(handler);
    return handler;
  }

  /**
   * Routes each method name to AudioService or to local state. Any exception is caught and
   * reported with its message as the error code, and an unknown method name returns without
   * calling the result.
   */
  @Override
  public void onMethodCall(io.flutter.plugin.common.MethodCall methodCall, MethodChannel.Result methodChannelResult) {
    try {
      Map arguments = (Map) methodCall.arguments;
      switch ((String) methodCall.method) {
        case "prepareForPlayback": {
          // The running service is read from a static field; when it is absent, the call fails
          // with a named error instead of throwing.
          AudioService service = AudioService.O;
          if (service == null) {
            methodChannelResult.error("audio_service_unavailable", "Audio service is not running", null);
            return;
          }
          // service.J is incremented on every call and i() runs only on the step from zero to one.
          if (service.J == 0) {
            service.i();
          }
          service.J++;
          methodChannelResult.success(null);
          break;
        }
        case "releasePlaybackPreparation": {
          AudioService service = AudioService.O;
          if (service != null) {
            int preparations = service.J;
            if (preparations == 0) {
              throw new IllegalStateException("No playback preparation to release");
            }
            preparations--;
            service.J = preparations;
            if (preparations == 0 && !service.I) {
              service.stopForeground(2);
              if (service.y.isHeld()) {
                service.y.release();
              }
            }
          }
          // A missing service still counts as success here, unlike prepareForPlayback.
          methodChannelResult.success(null);
          return;
        }
        case "setMediaItem":
          // setMediaItem and setQueue each run a MediaTask on a new single-thread executor, modes
          // 0 and 1, and that task replies to the result, so this branch returns without replying.
          Executors.newSingleThreadExecutor().execute(new audio.MediaTask(this, arguments, methodChannelResult, 0));
          return;
        case "setQueue":
          Executors.newSingleThreadExecutor().execute(new audio.MediaTask(this, arguments, methodChannelResult, 1));
          return;
        case "setState": {
          Map state = (Map) arguments.get("state");
          // The Dart-side index is looked up in the ordinals table; an index outside it throws,
          // and the outer catch reports the error.
          int processingState = app.tasks.EnumSupport.ordinals(6)[((Integer) state.get("processingState")).intValue()];
          boolean playing = (Boolean) state.get("playing");
          List controls = (List) state.get("controls");
          List compactActionIndices = (List) state.get("androidCompactActionIndices");
          List systemActions = (List) state.get("systemActions");
          long updatePosition = audio.PluginState.toLong(state.get("updatePosition"));
          long bufferedPosition = audio.PluginState.toLong(state.get("bufferedPosition"));
          float speed = (float) ((Double) state.get("speed")).doubleValue();
          // When no update time is sent, the current wall-clock time is used, and clockOffset is
          // subtracted from either value before it reaches the service.
          long updateTime = state.get("updateTime") == null ? System.currentTimeMillis()
              : audio.PluginState.toLong(state.get("updateTime")).longValue();
          Integer errorCode = (Integer) state.get("errorCode");
          String errorMessage = (String) state.get("errorMessage");
          int repeatMode = (Integer) state.get("repeatMode");
          int shuffleMode = (Integer) state.get("shuffleMode");
          Long queueIndex = audio.PluginState.toLong(state.get("queueIndex"));
          boolean captioningEnabled = (Boolean) state.get("captioningEnabled");
          long adjustedUpdateTime = updateTime - audio.PluginState.clockOffset;
          ArrayList actions = new ArrayList();
          Iterator iterator = controls.iterator();
          // Bit mask of all enabled actions
          long actionBits = 0L;
          while (iterator.hasNext()) {
            Map control = (Map) iterator.next();
            String icon = (String) control.get("androidIcon");
            String label = (String) control.get("label");
            // Each control's action index becomes one bit of a long, so action 2 sets bit value 4
            // and indices up to 63 fit.
            long action = 1L << ((Integer) control.get("action")).intValue();
            actionBits |= action;
            Map customActionMap = (Map) control.get("customAction");
            audio.CustomAction customAction;
            if (customActionMap != null) {
              String name = (String) customActionMap.get("name");
              Map extras = (Map) customActionMap.get("extras");
              customAction = new audio.CustomAction(name, extras);
            } else {
              customAction = null;
            }
            actions.add(new audio.ControlAction(icon, label, action, customAction));
          }
          // System actions only add bits to the mask; they produce no ControlAction entries.
          for (Integer systemAction : (List<Integer>) systemActions) {
            actionBits |= 1L << systemAction.intValue();
          }
          int[] compactIndices;
          if (compactActionIndices != null) {
            // At most three compact indices are passed on; a list of five keeps only its first
            // three, and a missing list passes null.
            int count = Math.min(3, compactActionIndices.size());
            compactIndices = new int[count];
            for (int i = 0; i < count; i++) {
              compactIndices[i] = (Integer) compactActionIndices.get(i);
            }
          } else {
            compactIndices = null;
          }
          AudioService.O.n(actions, actionBits, compactIndices, processingState, playing, updatePosition, bufferedPosition, speed, adjustedUpdateTime, errorCode, errorMessage,
              repeatMode, shuffleMode, captioningEnabled, queueIndex);
          methodChannelResult.success(null);
          return;
        }
        case "setAndroidPlaybackInfo": {
          Map playbackInfo = (Map) arguments.get("playbackInfo");
          int playbackType = (Integer) playbackInfo.get("playbackType");
          Integer volumeControlType = (Integer) playbackInfo.get("volumeControlType");
          Integer maxVolume = (Integer) playbackInfo.get("maxVolume");
          Integer volume = (Integer) playbackInfo.get("volume");
          AudioService.O.m(playbackType, volumeControlType, maxVolume, volume);
          methodChannelResult.success(null);
          return;
        }
        case "notifyChildrenChanged": {
          String parentMediaId = (String) arguments.get("parentMediaId");
          Map childOptions = (Map) arguments.get("options");
          AudioService.O.a(parentMediaId, audio.PluginState.toBundle(childOptions));
          methodChannelResult.success(null);
          return;
        }
        case "androidForceEnableMediaButtons": {
          // The track is created once and filled with 2048 zero bytes; later calls reuse it and
          // replay that buffer through reloadStaticData and play.
          if ((AudioTrack) source == null) {
            byte[] silence = new byte[2048];
            AudioTrack track = new AudioTrack(3, 44100, 2, 3, 2048, 0);
            source = track;
            track.write(silence, 0, 2048);
          }
          ((AudioTrack) source).reloadStaticData();
          ((AudioTrack) source).play();
          methodChannelResult.success(null);
          return;
        }
        // When the service runs, K(false) is called only if z.G() is true, then the notification
        // is cancelled and the service stops itself; success is reported either way.
        case "stopService": {
          AudioService service = AudioService.O;
          if (service != null) {
            if (service.z.G()) {
              service.z.K(false);
            }
            ((NotificationManager) service.getSystemService("notification")).cancel(1124);
            service.stopSelf();
          }
          methodChannelResult.success(null);
          return;
        }
        default:
          return;
      }
      // Only prepareForPlayback breaks out of the switch, so it is the one case that reaches this
      // return.
      return;
    } catch (Exception e) {
      e.printStackTrace();
      methodChannelResult.error(e.getMessage(), null, null);
    }
  }

  @Override
  public int getEventTimeCount() {
    // Counts the unique, sorted times built by the subtitle constructor.
    return ((long[]) target).length;
  }

  @Override
  public int getNextEventTimeIndex(long time) {
    // Returns the ceilIndex result while it lies inside the array and -1 past the last event,
    // meaning no event remains after the given time.
    long[] eventTimes = (long[]) target;
    int index = LongArrays.ceilIndex(eventTimes, time, false);
    if (index < eventTimes.length) {
      return index;
    }
    return -1;
  }

  @Override
  public long getEventTime(int index) {
    // The index is not checked; it must be below getEventTimeCount or the array access throws.
    return ((long[]) target)[index];
  }

  @Override
  public List getCues(long time) {
    // Collects image cues and styled text cues active at the given time, starting from the root's
    // region, then builds one list with all image cues first and text cues after them.
    ttml.TtmlNode root = (ttml.TtmlNode) config;
    Map styles = (Map) source;
    HashMap regions = (HashMap) extra;
    HashMap images = (HashMap) holder;
    ArrayList imageCues = new ArrayList();
    root.collectImages(time, root.regionId, imageCues);
    TreeMap textCues = new TreeMap();
    root.collectText(time, false, root.regionId, textCues);
    root.applyStyles(time, styles, regions, root.regionId, textCues);
    ArrayList cues = new ArrayList();
    int size = imageCues.size();
    int index = 0;
    while (index < size) {
      Object item = imageCues.get(index);
      index++;
      Pair pair = (Pair) item;
      // An image reference with no encoded data in the images map is skipped rather than producing
      // an empty cue.
      String encodedImage = (String) images.get(pair.second);
      if (encodedImage == null) {
        continue;
      }
      // The data is decoded as default Base64 and then as a bitmap; BitmapFactory returns null for
      // bytes it cannot decode, and that null bitmap is passed into the caption.
      byte[] imageBytes = Base64.decode(encodedImage, 0);
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
      ttml.Region region = (ttml.Region) regions.get(pair.first);
      float position = region.position;
      float line = region.line;
      int lineAnchor = region.lineAnchor;
      float width = region.width;
      float height = region.height;
      int verticalType = region.verticalType;
      cues.add(new captions.Caption(null, null, null, bitmap, line, 0, lineAnchor, position, 0, Integer.MIN_VALUE, -3.4028235E38F, width, height,
          false, -16777216, verticalType, 0.0F, 0));
    }
    // The TreeMap yields text cues in ascending region-id order, so their order in the result does
    // not depend on collection order.
    for (Map.Entry entry : (Set<Map.Entry>) textCues.entrySet()) {
      ttml.Region region = (ttml.Region) regions.get(entry.getKey());
      captions.CaptionBuilder cueBuilder = (captions.CaptionBuilder) entry.getValue();
      CharSequence text = cueBuilder.text;
      SpannableStringBuilder builder = (SpannableStringBuilder) text;
      // Marker spans are removed along with the text they cover, before whitespace is normalised.
      for (ttml.MarkerSpan span : builder.getSpans(0, builder.length(), ttml.MarkerSpan.class)) {
        builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "");
      }
      // Collapse runs of spaces into one
      for (int i = 0; i < builder.length(); i++) {
        if (builder.charAt(i) == ' ') {
          int end;
          int start = end = i + 1;
          for (; end < builder.length() && builder.charAt(end) == ' '; end++) {}
          int extraSpaces = end - start;
          if (extraSpaces > 0) {
            builder.delete(i, extraSpaces + i);
          }
        }
      }
      // After collapsing, at most one leading space can remain, so deleting a single character is
      // enough.
      if (builder.length() > 0 && builder.charAt(0) == ' ') {
        builder.delete(0, 1);
      }
      // Removes the space that follows a newline, so "a\n b" becomes "a\nb".
      for (int i = 0; i < builder.length() - 1; i++) {
        if (builder.charAt(i) == '\n') {
          int next = i + 1;
          if (builder.charAt(next) == ' ') {
            builder.delete(next, i + 2);
          }
        }
      }
      // Removes the single trailing space that collapsing may have left.
      if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
        builder.delete(builder.length() - 1, builder.length());
      }
      // Deleting from i to i plus one drops the space in front of a newline, so "a \nb" becomes
      // "a\nb".
      for (int i = 0; i < builder.length() - 1; i++) {
        if (builder.charAt(i) == ' ') {
          int next = i + 1;
          if (builder.charAt(next) == '\n') {
            builder.delete(i, next);
          }
        }
      }
      // A trailing newline is dropped last, after the spaces around it are gone.
      if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
        builder.delete(builder.length() - 1, builder.length());
      }
      // Line, position, size, text size and vertical layout are copied from the cue's region onto
      // the builder before it is built.
      float line = region.line;
      int lineType = region.lineType;
      cueBuilder.line = line;
      cueBuilder.lineType = lineType;
      cueBuilder.lineAnchor = region.lineAnchor;
      cueBuilder.position = region.position;
      cueBuilder.size = region.width;
      float textSize = region.textSize;
      int textSizeType = region.textSizeType;
      cueBuilder.textSize = textSize;
      cueBuilder.textSizeType = textSizeType;
      cueBuilder.verticalType = region.verticalType;
      cues.add(cueBuilder.build());
    }
    return cues;
  }

  @Override
  public Object get() {
    // Each call asks all five providers again and builds a new TaskScheduler from what they
    // return, in the slot order set by the five-object constructor.
    Executor executor = (Executor) ((provision.InstanceProvider) config).get();
    backends.BackendRegistry backendRegistry = (backends.BackendRegistry) ((provision.InstanceProvider) target).get();
    eventstore.EventStore eventStore = (eventstore.EventStore) ((inject.Provider) source).get();
    worker.WorkScheduler workScheduler = (worker.WorkScheduler) ((provision.InstanceProvider) extra).get();
    sync.SyncGuard syncGuard = (sync.SyncGuard) ((provision.InstanceProvider) holder).get();
    return new scheduling.TaskScheduler(executor, backendRegistry, eventStore, workScheduler, syncGuard);
  }

  @Override
  public void onError(Exception error) {
    // Kind 14 falls back to encrypted preferences and completes the migration normally; every
    // other kind cancels the biometric migration by sending the reply an error that wraps the
    // cause.
    switch (kind) {
      case 14:
        Log.e("FlutterSecureStorage", "Cipher initialization failed during migration. Using EncryptedSharedPreferences.", error);
        ((securestorage.SecureStorage) holder).preferences = (encryptedprefs.EncryptedPreferences) config;
        ((completion.Completer) extra).complete(null);
        return;
      default:
        Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", error);
        ((bridge.ChannelBridge) extra).error(new Exception("Migration cancelled: Biometric authentication failed", error));
        return;
    }
  }

  /**
   * Reads the listener from source, the current prefix from extra and an optional suffix from
   * holder. With no prefix and no suffix, only the code point is reported; otherwise prefix "ab",
   * code point 'x' and suffix "c" are reported as the entry "abxc".
   */
  public void reportDifference(int codePoint) {
    DifferenceListener listener = (DifferenceListener) source;
    StringBuilder prefix = (StringBuilder) extra;
    if (prefix.length() == 0 && (String) holder == null) {
      listener.onCodePoint(codePoint);
      return;
    }
    StringBuilder builder = new StringBuilder(prefix);
    builder.appendCodePoint(codePoint);
    String suffix = (String) holder;
    if (suffix != null) {
      builder.append(suffix);
    }
    listener.onEntry(builder);
  }

  /**
   * Walks the entries stored in the trie text from start and reports each key as a suffix after
   * the current prefix and code point.
   */
  public void processSequence(int codePoint, int start, CharSequence text) {
    iteration.EntryIterator entries = new iteration.EntryIterator();
    entries.buffer = new StringBuilder();
    entries.entry = new nodes.Node(9);
    entries.stack = new ArrayList();
    entries.text = text;
    entries.start = start;
    entries.position = -1;
    while (entries.hasNext()) {
      emitEntry(codePoint, (StringBuilder) entries.next().key);
    }
  }

  /**
   * Sets the shared prefix to the key reversed, so key "ba" gives prefix "ab"; when the entry is
   * of kind 9, its sequence entries are reported first, then prefix plus code point, and the
   * prefix is cleared so the next entry starts empty.
   */
  public void processReversed(int codePoint, int entryIndex, dictionary.Trie trie, CharSequence key) {
    StringBuilder prefix = (StringBuilder) extra;
    prefix.setLength(0);
    prefix.append(key).reverse();
    int flags = trie.flagsAt(entryIndex);
    if (dictionary.TrieFlags.hasKind(flags, 9)) {
      // The offset of the entry's data is stored above bit 13 of its flags, and the entries begin
      // two positions after it.
      processSequence(codePoint, (flags >>> 13) + 2, trie.text);
    }
    ((DifferenceListener) source).onEntry(new StringBuilder(((StringBuilder) extra).appendCodePoint(codePoint)));
    ((StringBuilder) extra).setLength(0);
  }

  /**
   * Reports every key reachable from start as a difference by passing each node's value to
   * processReversed as the entry index.
   */
  public void processSuffixes(int codePoint, int start, dictionary.Trie trie, CharSequence text) {
    iteration.EntryIterator entries = new iteration.EntryIterator();
    entries.buffer = new StringBuilder();
    entries.entry = new nodes.Node(9);
    entries.stack = new ArrayList();
    entries.text = text;
    entries.start = start;
    entries.position = -1;
    while (entries.hasNext()) {
      nodes.Node node = entries.next();
      StringBuilder key = (StringBuilder) node.key;
      processReversed(codePoint, node.value, trie, key);
    }
  }

  /**
   * Copies the prefix into a new builder, so the shared prefix in extra stays unchanged between
   * reports.
   */
  public void emitEntry(int codePoint, CharSequence suffix) {
    ((DifferenceListener) source).onEntry(new StringBuilder((StringBuilder) extra).appendCodePoint(codePoint).append(suffix));
  }

  /**
   * Must run on the main thread. Closes the primary surface and, once its termination future
   * completes, runs a CloseTask for the primary reader on the main-thread executor; the optional
   * extra surface and, in dual mode, the secondary surface are closed the same way.
   */
  public void close() {
    threads.Threads.checkMainThread();
    CaptureStage stage = (CaptureStage) source;
    threads.Threads.checkMainThread();
    CaptureInput input = (CaptureInput) stage.input;
    Objects.requireNonNull(input);
    imaging.ForwardingImageSource primaryReader = (imaging.ForwardingImageSource) stage.primaryReader;
    Objects.requireNonNull(primaryReader);
    imaging.ForwardingImageSource secondaryReader = (imaging.ForwardingImageSource) stage.secondaryReader;
    SurfaceHolder surface = input.surface;
    Objects.requireNonNull(surface);
    surface.close();
    SurfaceHolder closedSurface = input.surface;
    Objects.requireNonNull(closedSurface);
    futures.Futures.nonCancellable(closedSurface.terminationFuture).addListener(new CloseTask(primaryReader, 0), threads.CameraExecutors.mainThreadExecutor());
    SurfaceHolder extraSurface = input.extraSurface;
    if (extraSurface != null) {
      extraSurface.close();
      futures.Futures.nonCancellable(input.extraSurface.terminationFuture).addListener(new CloseTask(null, 1), threads.CameraExecutors.mainThreadExecutor());
    }
    // The secondary surface exists only when two formats were configured, so single-format inputs
    // skip it.
    if (input.formats.size() > 1) {
      SurfaceHolder secondarySurface = input.secondarySurface;
      if (secondarySurface != null) {
        secondarySurface.close();
        futures.Futures.nonCancellable(input.secondarySurface.terminationFuture).addListener(new CloseTask(secondaryReader, 2), threads.CameraExecutors.mainThreadExecutor());
      }
    }
  }

  /**
   * Compares the left entry from the trie in config with the right entry from the trie in target
   * for one code point, and reports through the listener in source every key that differs.
   * Branches of kind 8 and sequences of kind 9 are resolved and recursed into first, then the
   * resolved leaf values are compared by type; the shared prefix in extra and the suffix in holder
   * carry the key path between recursive calls.
   */
  public void compareLoop(int codePoint, int left, int right) {
    DifferenceListener listener = (DifferenceListener) source;
    boolean leftIsBranch = dictionary.TrieFlags.hasKind(left, 8);
    int rightType = -1;
    int index = 0;
    // When both sides branch, their sorted keys are merged; when only one side branches, every key
    // under it is reported, because the other side has none to match.
    if (leftIsBranch) {
      int leftStart = left >>> 13;
      dictionary.Trie leftTrie = (dictionary.Trie) config;
      // The entry is replaced by the flags of the node it points to, so the later sequence and
      // leaf checks see the resolved value instead of the branch marker.
      left = leftTrie.flagsAt(leftTrie.locate(leftStart));
      if (dictionary.TrieFlags.hasKind(right, 8)) {
        int rightStart = right >>> 13;
        dictionary.Trie rightTrie = (dictionary.Trie) target;
        right = rightTrie.flagsAt(rightTrie.locate(rightStart));
        String leftText = ((dictionary.Trie) config).text;
        String rightText = ((dictionary.Trie) target).text;
        int rightOffset = rightStart + 2;
        iteration.EntryIterator leftEntries = new iteration.EntryIterator();
        leftEntries.buffer = new StringBuilder();
        leftEntries.entry = new nodes.Node(9);
        leftEntries.stack = new ArrayList();
        leftEntries.text = leftText;
        leftEntries.start = leftStart + 2;
        leftEntries.position = -1;
        iteration.EntryIterator rightEntries = new iteration.EntryIterator();
        rightEntries.buffer = new StringBuilder();
        rightEntries.entry = new nodes.Node(9);
        rightEntries.stack = new ArrayList();
        rightEntries.text = rightText;
        rightEntries.start = rightOffset;
        rightEntries.position = -1;
        String leftKey = null;
        String rightKey = null;
        nodes.Node leftNode = null;
        nodes.Node rightNode = null;
        // Merge both sorted key lists; "\uffff" marks an exhausted side and is compared by reference
        while (true) {
          if (leftKey == null) {
            if (leftEntries.hasNext()) {
              leftNode = leftEntries.next();
              leftKey = ((StringBuilder) leftNode.key).toString();
            } else {
              leftNode = null;
              leftKey = "\uffff";
            }
          }
          if (rightKey == null) {
            if (rightEntries.hasNext()) {
              rightNode = rightEntries.next();
              rightKey = ((StringBuilder) rightNode.key).toString();
            } else {
              rightNode = null;
              rightKey = "\uffff";
            }
          }
          char[] table = CharTable.chars;
          if (leftKey == "\uffff" && rightKey == "\uffff") {
            break;
          }
          int compareTo = leftKey.compareTo(rightKey);
          // A key that exists only on the left is reported with the left trie; one only on the
          // right, below, uses the right trie.
          if (compareTo < 0) {
            dictionary.Trie trie = (dictionary.Trie) config;
            processReversed(codePoint, leftNode.value, trie, leftKey);
            leftKey = null;
            leftNode = null;
            continue;
          }
          if (compareTo > 0) {
            dictionary.Trie trie = (dictionary.Trie) target;
            processReversed(codePoint, rightNode.value, trie, rightKey);
            rightKey = null;
            rightNode = null;
            continue;
          }
          // Equal keys recurse with the key reversed as the prefix, and the prefix is cleared
          // afterwards so sibling keys start from an empty path.
          StringBuilder prefix = (StringBuilder) extra;
          prefix.setLength(0);
          prefix.append((CharSequence) leftKey).reverse();
          compareLoop(codePoint, leftNode.value, rightNode.value);
          ((StringBuilder) extra).setLength(0);
          leftKey = null;
          rightKey = null;
          leftNode = null;
          rightNode = null;
        }
      } else {
        // The right entry does not branch, so every key under the left branch is reported.
        dictionary.Trie trie = (dictionary.Trie) config;
        String text = trie.text;
        leftStart += 2;
        processSuffixes(codePoint, leftStart, trie, text);
      }
    } else if (dictionary.TrieFlags.hasKind(right, 8)) {
      int rightStart = right >>> 13;
      dictionary.Trie rightTrie = (dictionary.Trie) target;
      right = rightTrie.flagsAt(rightTrie.locate(rightStart));
      dictionary.Trie trie = (dictionary.Trie) target;
      processSuffixes(codePoint, rightStart + 2, trie, trie.text);
    }
    sequences: {
      if (dictionary.TrieFlags.hasKind(left, 9)) {
        int leftStart = left >>> 13;
        // When bit 0x100 is set, the value becomes 1 instead of being resolved through the trie.
        if ((left & 0x100) != 0) {
          left = 1;
        } else {
          dictionary.Trie trie = (dictionary.Trie) config;
          left = trie.flagsAt(trie.locate(leftStart));
        }
        if (dictionary.TrieFlags.hasKind(right, 9)) {
          int rightStart = right >>> 13;
          if ((right & 0x100) != 0) {
            right = 1;
          } else {
            dictionary.Trie trie = (dictionary.Trie) target;
            right = trie.flagsAt(trie.locate(rightStart));
          }
          String leftText = ((dictionary.Trie) config).text;
          leftStart += 2;
          String rightText = ((dictionary.Trie) target).text;
          rightStart += 2;
          iteration.EntryIterator leftEntries = new iteration.EntryIterator();
          leftEntries.buffer = new StringBuilder();
          leftEntries.entry = new nodes.Node(9);
          leftEntries.stack = new ArrayList();
          leftEntries.text = leftText;
          leftEntries.start = leftStart;
          leftEntries.position = -1;
          iteration.EntryIterator rightEntries = new iteration.EntryIterator();
          rightEntries.buffer = new StringBuilder();
          rightEntries.entry = new nodes.Node(9);
          rightEntries.stack = new ArrayList();
          rightEntries.text = rightText;
          rightEntries.start = rightStart;
          rightEntries.position = -1;
          while (true) {
            String leftKey = null;
            String rightKey = null;
            nodes.Node leftNode = null;
            nodes.Node rightNode = null;
            while (true) {
              if (leftKey == null) {
                if (leftEntries.hasNext()) {
                  leftNode = leftEntries.next();
                  leftKey = ((StringBuilder) leftNode.key).toString();
                } else {
                  leftNode = null;
                  // This two-character sentinel is compared by reference, like the one-character
                  // sentinel in the branch merge above.
                  leftKey = "\uffff\uffff";
                }
              }
              if (rightKey == null) {
                if (rightEntries.hasNext()) {
                  rightNode = rightEntries.next();
                  rightKey = ((StringBuilder) rightNode.key).toString();
                } else {
                  rightNode = null;
                  rightKey = "\uffff\uffff";
                }
              }
              char[] table = CharTable.chars;
              if (leftKey == "\uffff\uffff" && rightKey == "\uffff\uffff") {
                break sequences;
              }
              int compareTo = leftKey.compareTo(rightKey);
              if (compareTo < 0) {
                // A sequence key present only on one side is reported directly as a suffix through
                // emitEntry.
                emitEntry(codePoint, leftKey);
                leftKey = null;
                leftNode = null;
                continue;
              }
              // Matching keys put the key in holder as the suffix for the recursive call and clear
              // it afterwards; the inner loop then restarts with fresh keys while the two
              // iterators keep their positions.
              if (compareTo <= 0) {
                holder = leftKey;
                compareLoop(codePoint, leftNode.value, rightNode.value);
                holder = null;
                break;
              }
              emitEntry(codePoint, rightKey);
              rightKey = null;
              rightNode = null;
            }
          }
        }
        // Only the left side has a sequence, so all of its entries are reported.
        String text = ((dictionary.Trie) config).text;
        leftStart += 2;
        processSequence(codePoint, leftStart, text);
      } else if (dictionary.TrieFlags.hasKind(right, 9)) {
        int rightStart = right >>> 13;
        dictionary.Trie trie = (dictionary.Trie) target;
        right = trie.flagsAt(trie.locate(rightStart));
        processSequence(codePoint, rightStart + 2, ((dictionary.Trie) target).text);
      }
    }
    // The low four bits of a leaf entry hold its type
    int leftType;
    if (dictionary.TrieFlags.isLeaf(left)) {
      leftType = left & 0xf;
    } else {
      leftType = -1;
    }
    if (dictionary.TrieFlags.isLeaf(right)) {
      rightType = right & 0xf;
    }
    // A right value of type 14 matches only if the left has kind 1 and the left flags, above the
    // low eight bits, equal the resolved right value for this code point.
    if (rightType == 14) {
      if (!dictionary.TrieFlags.hasKind(left, 1)) {
        reportDifference(codePoint);
        return;
      }
      if ((left & 0xffffff00L) != dictionary.TrieFlags.resolve(((dictionary.Trie) target).values[right >>> 13], codePoint)) {
        reportDifference(codePoint);
        return;
      }
    }
    // Different leaf types, or a leaf against a non-leaf typed -1, always count as a difference.
    if (leftType != rightType) {
      reportDifference(codePoint);
      return;
    }
    // Type 5 compares count bytes and type 6 compares count values at each side's offset, after
    // checking that both counts agree; the first mismatch is reported and ends the comparison.
    if (leftType == 5) {
      int count = dictionary.TrieFlags.count(left);
      if (count != dictionary.TrieFlags.count(right)) {
        reportDifference(codePoint);
        return;
      }
      int leftStart = left >>> 13;
      int rightStart = right >>> 13;
      for (; index < count; index++) {
        if (((dictionary.Trie) config).bytes[leftStart + index] != ((dictionary.Trie) target).bytes[rightStart + index]) {
          reportDifference(codePoint);
          return;
        }
      }
    } else if (leftType == 6) {
      int count = dictionary.TrieFlags.count(left);
      if (count != dictionary.TrieFlags.count(right)) {
        reportDifference(codePoint);
        return;
      }
      int leftStart = left >>> 13;
      int rightStart = right >>> 13;
      for (; index < count; index++) {
        if (((dictionary.Trie) config).values[leftStart + index] != ((dictionary.Trie) target).values[rightStart + index]) {
          reportDifference(codePoint);
          return;
        }
      }
    } else if (leftType == 12) {
      // For type 12 the code point is decomposed, and a difference is reported if the listener
      // ignores either of the first two characters, or the third when the decomposition has three.
      StringBuilder builder = new StringBuilder();
      int length = unicode.Decomposer.decompose(codePoint, builder);
      if (listener.isIgnored(builder.charAt(0)) || listener.isIgnored(builder.charAt(1)) || length == 3 && listener.isIgnored(builder.charAt(2))) {
        reportDifference(codePoint);
        return;
      }
    } else if (left != right) {
      reportDifference(codePoint);
    }
  }

  /**
   * Builds one output transform per camera from the entry's output pair, passing a camera handle
   * only when that edge uses the camera. The edge must still be open and may be linked only once;
   * its surface future is then transformed with the transforms and the primary format, and the
   * outcome is handed to a mode-5 MethodCall callback, both on the main-thread executor.
   */
  public void linkOutput(CameraHandle primaryCamera, CameraHandle secondaryCamera, processing.SurfaceEdge primaryEdge, processing.SurfaceEdge secondaryEdge, Map.Entry entry) {
    processing.SurfaceEdge outputEdge = (processing.SurfaceEdge) entry.getValue();
    Logger2.debug("DualSurfaceProcessorNode", "     -> outputEdge = " + outputEdge);
    Size primarySize = primaryEdge.spec.resolution;
    Rect primaryCrop = ((app.storage.OutputPair) entry.getKey()).primaryOutput.cropRect;
    CameraHandle primaryHandle = primaryEdge.usesCamera ? primaryCamera : null;
    int primaryRotation = ((app.storage.OutputPair) entry.getKey()).primaryOutput.rotationDegrees;
    boolean primaryMirroring = ((app.storage.OutputPair) entry.getKey()).primaryOutput.mirroring;
    imaging.OutputTransform primaryTransform = new imaging.OutputTransform(primarySize, primaryCrop, primaryHandle, primaryRotation, primaryMirroring);
    Size secondarySize = secondaryEdge.spec.resolution;
    Rect secondaryCrop = ((app.storage.OutputPair) entry.getKey()).secondaryOutput.cropRect;
    CameraHandle secondaryHandle = secondaryEdge.usesCamera ? secondaryCamera : null;
    int secondaryRotation = ((app.storage.OutputPair) entry.getKey()).secondaryOutput.rotationDegrees;
    boolean secondaryMirroring = ((app.storage.OutputPair) entry.getKey()).secondaryOutput.mirroring;
    imaging.OutputTransform secondaryTransform = new imaging.OutputTransform(secondarySize, secondaryCrop, secondaryHandle, secondaryRotation, secondaryMirroring);
    int format = ((app.storage.OutputPair) entry.getKey()).primaryOutput.format;
    threads.Threads.checkMainThread();
    outputEdge.checkNotClosed();
    // The linked flag is set before the asynchronous work starts, so a second call fails the state
    // check even while the first surface is still pending.
    Preconditions.checkState("Consumer can only be linked once.", !outputEdge.linked);
    outputEdge.linked = true;
    processing.SurfaceSource provider = outputEdge.provider;
    futures.Futures.addCallback(
        futures.Futures.transform(provider.surfaceFuture(), new processing.LinkFunction(outputEdge, provider, format, primaryTransform, secondaryTransform), threads.CameraExecutors.mainThreadExecutor()),
        new MethodCall(this, outputEdge, 5),
        threads.CameraExecutors.mainThreadExecutor()
    );
  }
}
