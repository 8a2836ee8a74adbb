/*
 * Bundles many unrelated callback and adapter roles into one class. The constructor picks an
 * integer kind and a target object, and each method casts target to the type its role needs.
 * onFailure and onSuccess switch on kind to route encoder, recorder and plugin results. The other
 * methods serve a fixed role whatever the kind, including codec buffer queueing, a one-segment
 * index, header building, metadata puts, cursor updates and profile-install logging. Callers must
 * pair each method with a target of the matching type, or the cast throws ClassCastException.
 */
package app.recorder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.PointerIcon;

import androidx.profileinstaller.ProfileInstallReceiver;

import billingclient.BillingOutcome;

import camera.CancelledOperationException;
import camera.OperationResult;
import camera.PreviewSurface;

import channel.Codec;
import channel.EventEmitter;
import channel.StreamListener;

import codec.BufferEnqueuer;

import collect.CollectChecks;
import collect.EmptyListRef;
import collect.ListBuilder;
import collect.ListFactory;
import collect.MultimapStore;
import collect.SizedListBuilder;

import collection.KeyedMap;

import common.Checks;
import common.Logger;
import common.MessageLists;

import dash.SegmentIndex;

import decoder.CryptoSettings;
import decoder.SampleCryptoInfo;

import drm.DrmEvents;
import drm.SessionError;

import encoder.Encoder;
import encoder.InputBuffer;

import events.StreamBinding;

import futures.FutureUtils;
import futures.ResultCallback;

import handlers.Action;

import hls.Period;
import hls.StreamWrapper;
import hls.Texts;

import iap.CallbackApi;
import iap.PurchasesUpdate;
import iap.ReplyHandler;

import manifest.UriRange;

import maps.LinkedMap;

import media.TrackGroup;
import media.Uuids;

import messaging.Channel;

import mouse.CursorController;

import plugin.Replies;
import plugin.ReplyCallback;
import plugin.Result;

import pointer.CursorTarget;

import profile.DiagnosticsListener;

import rtsp.HeaderNames;

import session.EncoderSession;

import source.LoadableSource;
import source.LoadingCallback;
import source.TrackGroupList;

import store.MultiHolder;

import strings.TextConstants;

import support.HostView;
import support.StringMap;

import translate.Translator;

import java.io.File;
import java.util.List;
import java.util.UUID;

// One callback type for many roles; {@code kind} selects the behaviour and {@code target} holds its state.
public final class WrappedCallback implements ResultCallback, BufferEnqueuer, LoadingCallback, io.flutter.view.p_2, SegmentIndex, DiagnosticsListener, StreamListener {
    /**
     * Selects the branch taken in onFailure and onSuccess; any value without its own case falls to
     * the default branch, which treats target as an Encoder.
     */
    public int kind;
    /**
     * Its concrete type depends on the constructor and kind, for example a VideoRecorder, Result,
     * Encoder, Bundle, MultiHolder or another WrappedCallback.
     */
    public final Object target;

    /**
     * The segment index methods describe a single segment numbered 0, whose location is the
     * UriRange held in target.
     */
    @Override
    public long getFirstSegmentNum() {
        return 0;
    }

    public CryptoSettings getCryptoSettings() {
        return null;
    }

    /**
     * Casts target, so this works only on instances built around a SessionError.
     */
    public SessionError getCallback() {
        return (SessionError) target;
    }

    @Override
    public long getSegmentCount(long periodDurationUs) {
        return 1;
    }

    @Override
    public long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs) {
        return 1;
    }

    public UUID getUuid() {
        return Uuids.NIL;
    }

    public int getState() {
        return 1;
    }

    // Publishes the combined track groups once every wrapper has finished preparing.
    public void onWrapperPrepared() {
        Period period = (Period) this.target;
        // Each wrapper reports once, and every call decrements the count. Only the call that
        // brings pendingPrepareCount to zero or below goes on to merge; earlier calls return after
        // the decrement.
        if (--period.pendingPrepareCount > 0) {
            return;
        }
        // Two passes: the first sums every wrapper's group count to size the array, and the second
        // copies groups in wrapper order. With wrappers holding 2 and 3 groups, the array has 5
        // slots; the first wrapper fills indices 0 and 1 and the second fills 2 to 4.
        int totalTrackGroupCount = 0;
        for (StreamWrapper wrapper : period.wrappers) {
            wrapper.assertPrepared();
            totalTrackGroupCount += wrapper.trackGroups.length;
        }
        TrackGroup[] trackGroupArray = new TrackGroup[totalTrackGroupCount];
        int trackGroupIndex = 0;
        for (StreamWrapper wrapper : period.wrappers) {
            wrapper.assertPrepared();
            int wrapperTrackGroupCount = wrapper.trackGroups.length;
            int j = 0;
            while (j < wrapperTrackGroupCount) {
                wrapper.assertPrepared();
                trackGroupArray[trackGroupIndex] = wrapper.trackGroups.get(j);
                j++;
                trackGroupIndex++;
            }
        }
        // The merged list is assigned before the period callback runs, so onPrepared can already
        // read period.trackGroups.
        period.trackGroups = new TrackGroupList(trackGroupArray);
        period.callback.onPrepared(period);
    }

    public void putBitmap(String key, Bitmap value) {
        // A key found in the lookup with a type code other than 2 is rejected, and a key absent
        // from it is stored without any check. putLong and putText apply the same rule with codes
        // 0 and 1.
        KeyedMap keyTypes = MediaMetadataCompat.d;
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 2) {
            throw new IllegalArgumentException(Texts.join("The ", key, " key cannot be used to put a Bitmap"));
        }
        ((Bundle) target).putParcelable(key, value);
    }

    public void putLong(long value, String key) {
        KeyedMap keyTypes = MediaMetadataCompat.d;
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 0) {
            throw new IllegalArgumentException(Texts.join("The ", key, " key cannot be used to put a long"));
        }
        ((Bundle) target).putLong(key, value);
    }

    public void putText(String key, String value) {
        KeyedMap keyTypes = MediaMetadataCompat.d;
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 1) {
            throw new IllegalArgumentException(Texts.join("The ", key, " key cannot be used to put a String"));
        }
        ((Bundle) target).putCharSequence(key, value);
    }

    public void acquire(DrmEvents events) {
        
    }

    public boolean requiresSecureDecoder(String mimeType) {
        return false;
    }

    /**
     * Passes offset 0 and the sample's platform crypto info, so the sample data must start at the
     * beginning of the codec input buffer at index.
     */
    @Override
    public void queueSecureInputBuffer(int index, SampleCryptoInfo info, long presentationTimeUs, int flags) {
        ((MediaCodec) target).queueSecureInputBuffer(index, 0, info.platformInfo, presentationTimeUs, flags);
    }

    /**
     * The caller must supply a target whose type matches what the branches for the chosen kind
     * cast it to.
     */
    public WrappedCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

    /**
     * Cases 12, 13 and 15 turn a CancelledOperationException into a null success reply, while 10,
     * 11 and 14 report every error as a failure.
     */
    @Override
    public void onFailure(Throwable th) {
		switch (kind) {
			case 0: {
				VideoRecorder recorder = (VideoRecorder) target;
                // Kind 0 requires an active recording. Persistent recordings are not finalized
                // here; other recordings are finalized with 8 when no muxer exists yet and with 6
                // once one does.
                Checks.checkState("In-progress recording shouldn't be null", recorder.activeRecording != null);
                if (!recorder.activeRecording.persistent) {
                    Logger.debug("Recorder", "Encodings end with error: " + th);
                    recorder.finalizeRecording(recorder.mediaMuxer == null ? 8 : 6);
                }
				return;
			}
			case 1:
				// Kind 1 logs the configuration failure and then terminates the encoder session.
				Logger.logFailure("VideoEncoderSession", "VideoEncoder configuration failed.", th);
                ((EncoderSession) target).terminate();
				return;
			case 10:
				Replies.failure(th, (Result) target);
				return;
			case 11:
				Replies.failure(th, (Result) target);
				return;
			case 12: {
				Result result = (Result) target;
                if (th instanceof CancelledOperationException) {
                    Replies.success(null, result);
                } else {
                    Replies.failure(th, result);
                }
				return;
			}
			case 13: {
				Result result = (Result) target;
                if (th instanceof CancelledOperationException) {
                    Replies.success(null, result);
                } else {
                    Replies.failure(th, result);
                }
				return;
			}
			case 14:
				Replies.failure(th, (Result) target);
				return;
			case 15: {
				Result result = (Result) target;
                if (th instanceof CancelledOperationException) {
                    Replies.success(null, result);
                } else {
                    Replies.failure(th, result);
                }
				return;
			}
			case 24: {
                // Kind 24 wraps the default-kind callback created in onSuccess, so the Encoder
                // sits two targets deep. Codec errors are reported with code 1 and all other
                // errors with code 0.
                Encoder encoder = (Encoder) ((WrappedCallback) target).target;
                if (th instanceof MediaCodec.CodecException) {
                    Throwable codecException = (MediaCodec.CodecException) th;
                    encoder.handleError(1, codecException.getMessage(), codecException);
                } else {
                    encoder.handleError(0, th.getMessage(), th);
                }
            	return;
			}
			default:
                ((Encoder) target).handleError(0, "Unable to acquire InputBuffer.", th);
            	return;
		}
	}

    // Each entry has the form "name: value".
    public void parseHeaders(List list) {
        // The pattern splits at the first colon plus at most one following whitespace character,
        // with a limit of 2. For example, "CSeq: 3" gives "CSeq" and "3", "a:b:c" gives "a" and
        // "b:c", and an entry with no colon is skipped.
        for (int i = 0; i < list.size(); i++) {
            String pair = (String) list.get(i);
            String separator = TextConstants.SEPARATOR;
            String[] split = pair.split(":\\s?", 2);
            if (split.length == 2) {
                addHeader(split[0], split[1]);
            }
        }
    }

    @Override
    public boolean isExplicit() {
        return true;
    }

    /**
     * Wraps the emitter in a kind-27 callback, stores it in the host's b field and then calls S.
     * clearCallbackAndNotify sets that same field back to null and calls S the same way.
     */
    @Override
    public void onListen(Object extra, EventEmitter events) {
        WrappedCallback callback = new WrappedCallback(events, 27);
        androidx.fragment.app.D_2 host = ((StreamBinding) target).host;
        host.b = callback;
        host.S();
    }

    /**
     * Queues size bytes from offset 0 of the codec input buffer at index.
     */
    @Override
    public void queueInputBuffer2(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
	}

	@Override
    public void setParameters2(Bundle params) {
        ((MediaCodec) target).setParameters(params);
	}

	@Override
    public long getTimeUs(long duration) {
        return 0;
	}

	/**
	 * Returns its second argument unchanged, so the single segment spans that whole length.
	 */
	@Override
	public long getDurationUs(long offset, long offsetMax) {
		return offsetMax;
	}

    @Override
    public long getNextSegmentAvailableTimeUs(long offset, long offsetMax) {
        return Long.MIN_VALUE + 1;
	}

    @Override
    public long getSegmentNum(long offset, long offsetMax) {
        return 0;
	}

	@Override
    public long getFirstAvailableSegmentNum(long offset, long offsetMax) {
        return 0;
	}

	public void release(DrmEvents events) {
		
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void flush() {
		
	}
	
	@Override 
	public UriRange getSegmentUrl(long segmentNum) {
		return (UriRange) this.target;
	}

	@Override 
	public void start() {
		
	}

	@Override
	public void onProfileCompressed() {
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public void waitUntilQueued() {
		
	}
	
	/**
	 * Closes the preview surface first and only then completes closeCompleter with null, so
	 * anything waiting on the completer resumes after close has run.
	 */
	@Override
	public void l() {
		PreviewSurface surface = (PreviewSurface) this.target;
		surface.close();
		surface.closeCompleter.set(null);
	}

	@Override
	public void rethrowPending() {
		
	}

	@Override
    public void onInstallResult(int resultCode, Object err) {
        // A code with no name here, such as 9, keeps the empty message. Codes 6, 7 and 8 are
        // logged as errors with err cast to Throwable, so err must be a Throwable or null for
        // them; all other codes log at debug level. Every code is then passed on to the receiver.
        String message = "";
        switch (resultCode) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        switch (resultCode) {
            case 6:
            case 7:
            case 8:
                Log.e("ProfileInstaller", message, (Throwable) err);
                break;
            default:
                Log.d("ProfileInstaller", message);
                break;
        }
        ((ProfileInstallReceiver) target).setResultCode(resultCode);
	}

	@Override
	public void onSourceFinished(LoadableSource source) {
        // Forwards the period itself to the period's callback, not the finished source.
        Period period = (Period) this.target;
        period.callback.onSourceFinished(period);
	}

	public void addHeader(String key, String value) {
        MultiHolder holder = (MultiHolder) this.target;
        // Trimmed names are canonicalized, so spellings that canonicalize to the same name share
        // one entry. Values are trimmed before checkEntryNotNull checks the pair.
        final String k = HeaderNames.canonicalize(key.trim());
        final String value2 = value.trim();
        CollectChecks.checkEntryNotNull(k, value2);
        // The map is created on first use. Each new name gets a list builder sized for 4 values,
        // and repeated names append in call order, so a header added twice keeps both values.
        MultimapStore store = (MultimapStore) holder.map;
        if (store == null) {
            store = MultimapStore.create();
            holder.map = store;
        }
        ListBuilder values = (ListBuilder) store.get(k);
        if (values == null) {
            EmptyListRef emptyList = ListFactory.EMPTY;
            CollectChecks.checkNonNegative(4, "expectedSize");
            values = new SizedListBuilder(4);
            MultimapStore currentStore = (MultimapStore) holder.map;
            if (currentStore == null) {
                currentStore = MultimapStore.create();
                holder.map = currentStore;
            }
            currentStore.put(k, values);
        }
        values.add(value2);
	}

	public void reportPurchases(BillingOutcome billingResultPigeonArg, List purchasesListPigeonArg) {
        // Converts the billing result and purchase list with Translator. The wrapped update is
        // sent on the fixed onPurchasesUpdated channel through the target's messenger, and the
        // reply goes to a ReplyHandler built with the same channel name.
        PurchasesUpdate update = new PurchasesUpdate(Translator.fromBillingResult(billingResultPigeonArg), Translator.fromPurchases(purchasesListPigeonArg));
        CallbackApi api = (CallbackApi) this.target;
        Action action = new Action(9);
        ReplyCallback reply = new ReplyCallback(action, 1);
        String channelName = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated".concat("");
        new Channel(api.messenger, channelName, (Codec) CallbackApi.codec.getValue(), null, 10).send(MessageLists.wrap(update), new ReplyHandler(reply, channelName, 0));
	}

	@Override
	public void clearCallbackAndNotify(Object extra) {
		androidx.fragment.app.D_2 host = ((StreamBinding) target).host;
        host.b = null;
        host.S();
	}

	@Override
	public void onSuccess(Object objToCast) {
		// Kind 0 finalizes the recording with whatever recordingError the recorder holds. Kinds 13
		// and 15 pass the future's value on, with 15 widening its Integer to a long, and the other
		// plugin kinds reply with null.
		switch (kind) {
			case 0: {
	            Logger.debug("Recorder", "Encodings end successfully.");
	            VideoRecorder recorder = (VideoRecorder) target;
	            recorder.finalizeRecording(recorder.recordingError);
				return;
			}
			case 1:
				return;
			case 10:
				Replies.success(null, (Result) target);
				return;
			case 11:
				Replies.success(null, (Result) target);
				return;
			case 12:
				Replies.success(null, (Result) target);
				return;
			case 13:
				Replies.success((OperationResult) objToCast, (Result) target);
				return;
			case 14:
				Replies.success(null, (Result) target);
				return;
			case 15:
				Replies.success(((Integer) objToCast).longValue(), (Result) target);
				return;
			case 24:
				return;
			default: {
                // Default kind: the acquired buffer becomes the end-of-stream marker. It is
                // stamped with the encoder's current time and must not already be submitted or
                // cancelled.
                InputBuffer buffer = (InputBuffer) objToCast;
                Encoder encoder = (Encoder) this.target;
                buffer.setPresentationTimeUs(encoder.timeSource.nowUs());
                if (buffer.terminated.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                buffer.endOfStream = true;
                buffer.submit();
                // Watches the buffer's termination through nonCancellingView with a kind-24
                // wrapper around this callback, run on the encoder's executor. Success there does
                // nothing, and a failure is reported to the encoder.
                FutureUtils.addCallback(FutureUtils.nonCancellingView(buffer.terminationFuture), new WrappedCallback(this, 24), encoder.executor);
            	return;
			}
		}
	}

	// Applies the system pointer icon for a cursor name, falling back to the basic arrow.
	public void updateCursor(String cursorName) {
		// The name-to-icon map is built only while CursorController.systemCursors is null, stored
		// there and reused on later calls. Several names share one icon value.
		CursorTarget cursorTarget = (CursorTarget) ((CursorController) this.target).view;
		Integer basicIcon = 1000;
		if (CursorController.systemCursors == null) {
			StringMap cursors = new StringMap(0);
			cursors.put("alias", 1010);
			Integer allScrollIcon = 1013;
			cursors.put("allScroll", allScrollIcon);
			cursors.put("basic", basicIcon);
			cursors.put("cell", 1006);
			cursors.put("click", 1002);
			cursors.put("contextMenu", 1001);
			cursors.put("copy", 1011);
			Integer forbiddenIcon = 1012;
			cursors.put("forbidden", forbiddenIcon);
			cursors.put("grab", 1020);
			cursors.put("grabbing", 1021);
			cursors.put("help", 1003);
			cursors.put("move", allScrollIcon);
			cursors.put("none", 0);
			cursors.put("noDrop", forbiddenIcon);
			cursors.put("precise", 1007);
			cursors.put("text", 1008);
			Integer horizontalResizeIcon = 1014;
			cursors.put("resizeColumn", horizontalResizeIcon);
			Integer verticalResizeIcon = 1015;
			cursors.put("resizeDown", verticalResizeIcon);
			Integer rightDiagonalIcon = 1016;
			cursors.put("resizeUpLeft", rightDiagonalIcon);
			Integer leftDiagonalIcon = 1017;
			cursors.put("resizeDownRight", leftDiagonalIcon);
			cursors.put("resizeLeft", horizontalResizeIcon);
			cursors.put("resizeLeftRight", horizontalResizeIcon);
			cursors.put("resizeRight", horizontalResizeIcon);
			cursors.put("resizeRow", verticalResizeIcon);
			cursors.put("resizeUp", verticalResizeIcon);
			cursors.put("resizeUpDown", verticalResizeIcon);
			cursors.put("resizeUpLeft", leftDiagonalIcon);
			cursors.put("resizeUpRight", rightDiagonalIcon);
			cursors.put("resizeUpLeftDownRight", leftDiagonalIcon);
			cursors.put("resizeUpRightDownLeft", rightDiagonalIcon);
			cursors.put("verticalText", 1009);
			cursors.put("wait", 1004);
			cursors.put("zoomIn", 1018);
			cursors.put("zoomOut", 1019);
			CursorController.systemCursors = cursors;
		}
		// A name missing from the map falls back to basicIcon, and the value found becomes the
		// icon type passed to PointerIcon.getSystemIcon with the view's context.
		int iconType = (Integer) CursorController.systemCursors.getOrDefault(cursorName, basicIcon);
		cursorTarget.setPointerIcon(PointerIcon.getSystemIcon(((HostView) cursorTarget).getContext(), iconType));
	}

	public long getAvailableBytes() {
		FileOutput outputOptions = (FileOutput) this.target;
		// Queries free space on the output file's parent folder with StatFs. Any RuntimeException,
		// such as one from a file with no parent, is logged and turned into Long.MAX_VALUE, so
		// callers see the space as unlimited.
		try {
			if (!(outputOptions instanceof FileOutput)) {
				throw new AssertionError("Unknown OutputOptions: " + outputOptions);
			}
			File parentFile = outputOptions.options.file.getParentFile();
			String path = parentFile.getPath();
			return new StatFs(path).getAvailableBytes();
		} catch (RuntimeException e) {
			Logger.logFailure("OutputStorageImpl", "Fail to access the available bytes.", e);
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Builds the instance used for the available-space role; kind 5 has no case of its own in
	 * onFailure or onSuccess.
	 */
	public WrappedCallback(FileOutput outputOptions) {
		kind = 5;
		this.target = outputOptions;
	}

	/**
	 * The target depends on kind: a SparseArray for 9, a Bundle for 21, an empty MultiHolder for
	 * 28 that addHeader later fills, and a LinkedMap for any other value.
	 */
	public WrappedCallback(int kind) {
		this.kind = kind;
		switch (kind) {
			case 9:
				target = new SparseArray<>();
				return;
			case 21:
				target = new Bundle();
				return;
			case 28:
				target = new MultiHolder(27, false);
				return;
			default:
				target = new LinkedMap(5, 1.0F, false, 1);
				return;
		}
	}

	/**
	 * Builds a request header set. User-Agent and CSeq are always added, and Session only when
	 * sessionId is non-null, each through addHeader in that order.
	 */
	public WrappedCallback(String userAgent, String sessionId, int cSeq) {
		this(28);
		addHeader("User-Agent", userAgent);
		addHeader("CSeq", String.valueOf(cSeq));
		if (sessionId != null) {
			addHeader("Session", sessionId);
		}
	}

	/**
	 * Copies the metadata's bundle into a new Bundle, so later putBitmap, putLong and putText
	 * calls change the copy and not the source metadata.
	 */
	public WrappedCallback(MediaMetadataCompat metadata) {
		kind = 21;
		Bundle bundle = new Bundle(metadata.a);
		target = bundle;
		android.support.v4.media.session.z_2.C(bundle);
	}
}
