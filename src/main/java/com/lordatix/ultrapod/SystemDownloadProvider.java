/*
 * Acts as an in-process command channel. In the extras of call, a caller passes a method name, a
 * JSON string under "arguments" and an owner binder. call forwards these to a lazily built
 * DownloadCoordinator and returns its result as JSON under "reply". Failures of the caught kinds
 * come back as an "error" string instead of being thrown, and the standard CRUD operations all
 * refuse.
 */
package com.lordatix.ultrapod;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import bridge.BridgeSupplier;

import c5.SynchronizedLazyImpl;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.platform2.DownloadCoordinator;

/** Private transport that runs download commands sent through {@link #call}. */
public final class SystemDownloadProvider extends ContentProvider {
    public static final int DEFAULT_VALUE;
    public final SynchronizedLazyImpl lazyManager;

    static {
        DEFAULT_VALUE = 0;
    }

    public SystemDownloadProvider() {
        // The coordinator is not built here or in onCreate; getManager resolves it through the
        // lazy wrapper on first use.
        final BridgeSupplier supplier = new BridgeSupplier(this, 3);
        lazyManager = new SynchronizedLazyImpl(supplier);
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; returning true marks the provider as loaded.
        return true;
    }

    public final DownloadCoordinator getManager() {
        return (DownloadCoordinator) lazyManager.getValue();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only callers under this app's own uid get past this check. Any other uid gets an
        // exception, because this throw sits outside the try and is never turned into an error
        // bundle.
        if (Binder.getCallingUid() != Process.myUid()) {
            throw new IllegalStateException("A private transfer caller is required");
        }
        try {
            // Missing extras, arguments or owner raise NullPointerException, which no catch clause
            // handles, so it reaches the caller.
            Objects.requireNonNull(extras);
            final String arguments = extras.getString("arguments");
            Objects.requireNonNull(arguments);
            final JSONObject json = new JSONObject(arguments);
            final DownloadCoordinator manager = getManager();
            final IBinder owner = extras.getBinder("owner");
            Objects.requireNonNull(owner);
            final Object result = manager.dispatch(method, json, owner);
            final Bundle reply = new Bundle();
            // A null result is stored as JSONObject.NULL so the reply always has a "value" key; a
            // result of 5 gives {"value":5}.
            reply.putString("reply", new JSONObject()
                    .put("value", result == null ? JSONObject.NULL : result)
                    .toString());
            return reply;
        } catch (IOException error) {
            return toErrorBundle(error);
        } catch (JSONException error) {
            return toErrorBundle(error);
        } catch (IllegalStateException error) {
            return toErrorBundle(error);
        } catch (IllegalArgumentException error) {
            return toErrorBundle(error);
        } catch (SecurityException error) {
            return toErrorBundle(error);
        } catch (SQLException error) {
            return toErrorBundle(error);
        } catch (ExecutionException error) {
            return toErrorBundle(error);
        } catch (InterruptedException error) {
            // Restores the interrupt flag that catching InterruptedException cleared, before
            // replying with the error.
            Thread.currentThread().interrupt();
            return toErrorBundle(error);
        }
    }

    public static Bundle toErrorBundle(Exception error) {
        // For new IOException("bad") this gives "IOException: bad"; a null message yields
        // "IOException: null".
        final String message = error.getClass().getSimpleName() + ": " + error.getMessage();
        // Any http or https URL in the message, up to the next whitespace, is replaced with
        // "[download URL]" before the text leaves the provider.
        final Pattern pattern = Pattern.compile("https?://[^\\s]+");
        final String safeMessage = pattern.matcher(message).replaceAll("[download URL]");
        final Bundle bundle = new Bundle();
        bundle.putString("error", safeMessage);
        return bundle;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, query, update and delete all throw, so commands can only arrive through call.
        throw new UnsupportedOperationException("Use private transfer commands");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        throw new UnsupportedOperationException("Use private transfer commands");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("Use private transfer commands");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("Use private transfer commands");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
