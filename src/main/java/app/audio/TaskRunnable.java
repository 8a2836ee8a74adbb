/*
 * Bundles a kind code and a target object into a Runnable, and run() picks one of three jobs by
 * kind. Kind 0 asks the target renderer's player to update if it can. Kind 1 loads a font, builds
 * the emoji metadata from it, and reports the result or the error to the loader's callback. Any
 * other kind drains the target queue's pending tasks.
 */
package app.audio;

import a3.s_2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import camera.pigeon.t4_2;

import app.widget.W_2;
import app.widget.X_2;
import app.widget.e5_2;
import app.widget.f5_2;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import app.fonts.h;

import z0.n_2;

import z3.H_2;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); the target must have the type that branch casts to, or run()
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ObserverRenderer observerRenderer = (ObserverRenderer) this.target;
                AudioPlayer player = observerRenderer.owner;
                // This task is posted to the player's handler by ObserverRenderer.render, so the
                // check and update run on that handler's thread.
                if (player.canUpdate()) {
                    player.update();
                    return;
                }
                return;
            case 1:
                n_2 loader = (n_2) this.target;
                // If no callback is set, the load is skipped entirely.
                synchronized (loader.t) {
                    if (loader.x == null) {
                        return;
                    }
                }
                try {
                    h fontsResult = loader.c();
                    int fontsResultCode = fontsResult.f;
                    if (fontsResultCode == 2) {
                        synchronized (loader.t) {
                        }
                    }
                    // Any code other than 0 fails the load, including code 2. The thrown exception
                    // is caught by the outer catch and passed to the callback's a().
                    if (fontsResultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + fontsResultCode + ")");
                    }
                    H_2 metadataRepo;
                    try {
                        int i2 = p0.d_2.a;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        s_2 fontHelper = loader.s;
                        Context context = loader.q;
                        fontHelper.getClass();
                        h[] fonts = new h[]{fontsResult};
                        W_2 typefaceHelper = m0.d_2.a;
                        Trace.beginSection(t4_2.d("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = m0.d_2.a.b(context, fonts, 0);
                        } catch (Throwable th) {
                            // Ends the inner section before rethrowing, so the enclosing catch can
                            // end the outer one and the trace sections stay paired.
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                        MappedByteBuffer buffer = X_2.d(loader.q, fontsResult.a);
                        // Both the mapped font file and the typeface are required; if either is
                        // null, the load fails.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new H_2(typeface, f5_2.a(buffer));
                        } catch (Throwable th2) {
                            int i3 = p0.d_2.a;
                            Trace.endSection();
                            throw th2;
                        }
                        Trace.endSection();
                    } catch (Throwable th3) {
                        int i4 = p0.d_2.a;
                        Trace.endSection();
                        throw th3;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock; if it is null by now, the built
                    // metadata is dropped.
                    synchronized (loader.t) {
                        e5_2 callback = loader.x;
                        if (callback != null) {
                            callback.b(metadataRepo);
                        }
                    }
                    // b() runs on both the success and failure paths, after the callback has been
                    // told.
                    loader.b();
                    return;
                } catch (Throwable th4) {
                    synchronized (loader.t) {
                        e5_2 callback = loader.x;
                        if (callback != null) {
                            callback.a(th4);
                        }
                    }
                    loader.b();
                    return;
                }
            default:
                z4.e_2 queue = (z4.e_2) this.target;
                ArrayList pending = queue.f;
                // Runs pending tasks front first and removes each one only after it has run. The
                // loop stops once queue.l is non-null, which leaves the remaining tasks queued.
                while (!pending.isEmpty() && queue.l == null) {
                    ((A4.e_2) pending.get(0)).a.run();
                    pending.remove(0);
                }
                return;
        }
    }
}
