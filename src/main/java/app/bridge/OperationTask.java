/*
 * Carries two objects and performs one of eleven actions chosen by kind: cases 0 to 9 plus a
 * default. Kinds 0 to 3 hand a stored error or value to a callback. Kind 4 disconnects an
 * HttpTransfer and completes a future. Kinds 5, 7, 8 and 9 pass one object to the other or call
 * it. Kind 6 clears shared collections and shuts down. The default runs an encoding loop and
 * signals a latch.
 */
package app.bridge;

import android.media.MediaFormat;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import kotlin.Pair;

import t4.d_2;

public final class OperationTask implements Runnable {
   public final int kind;
   public final Object first;
   public final Object second;

   public OperationTask(Object first, Object second, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Reports system_download_operation_failed with the stored exception's message and null
         // details.
         case 0:
            ((T4.o_2)this.first).b("system_download_operation_failed", ((Exception)this.second).getMessage(), null);
            return;
         case 1:
            ((S4.i)this.first).b("favorites_unsupported", ((UnsupportedOperationException)this.second).getMessage(), null);
            return;
         case 2:
            ((S4.i)this.first).a((Map)this.second);
            return;
         case 3:
            ((S4.i)this.first).a((String)this.second);
            return;
         case 4: {
            // Disconnects a transfer and reports the outcome.
            HttpTransfer transfer = (HttpTransfer)this.first;
            CompletableFuture future = (CompletableFuture)this.second;
            ConcurrentHashMap transfers = HttpTransferRegistry.transfers;
            HttpURLConnection connection = transfer.connection;
            // A RuntimeException from disconnect is captured in the DisconnectResult rather than
            // thrown, so the future is completed either way, even when connection is null.
            try {
               if (connection != null) {
                  connection.disconnect();
               }
               future.complete(new DisconnectResult(connection, null));
            } catch (RuntimeException e) {
               future.complete(new DisconnectResult(connection, e));
            }
            return;
         }
         case 5: {
            V.L_2 target = (V.L_2)this.first;
            E.p0_2 receiver = (E.p0_2)this.second;
            receiver.d(target);
            return;
         }
         case 6: {
            y.v_2 owner = (y.v_2)this.first;
            h0.h_2 completer = (h0.h_2)this.second;
            r.p_2 state = owner.g;
            w.a_2 registry = state.b;
            // The four collections are cleared and g is reset to 0 while registry.a is held, so
            // another holder of that lock sees them all reset together.
            synchronized (registry.a) {
               registry.c.clear();
               registry.d.clear();
               registry.f.clear();
               registry.e.clear();
               registry.g = 0;
            }
            state.j.d();
            if (owner.f != null) {
               Executor executor = owner.d;
               if (executor instanceof y.p_2) {
                  y.p_2 wrapped = (y.p_2)executor;
                  synchronized (wrapped.a) {
                     // shutdown is called only if the executor is not already shut down, and that
                     // check happens under wrapped.a.
                     if (!wrapped.b.isShutdown()) {
                        wrapped.b.shutdown();
                     }
                  }
               }
               owner.f.quit();
            }
            // completer.b(null) runs only after all cleanup above has finished.
            completer.b(null);
            return;
         }
         case 7: {
            y.q0_2 current = (y.q0_2)this.first;
            y.q0_2 next = (y.q0_2)this.second;
            current.b();
            // The second object is optional; when it is null, only the first is called.
            if (next != null) {
               next.b();
            }
            return;
         }
         case 8: {
            y.i0_2 target = (y.i0_2)this.first;
            E.p0_2 receiver = (E.p0_2)this.second;
            receiver.d(target);
            return;
         }
         case 9:
            ((y.l0_2)this.first).a((y.x0_2)this.second);
            return;
         default: {
            // Runs the encoding loop until the recorder stops.
            y4.f_2 recorder = (y4.f_2)this.first;
            CountDownLatch latch = (CountDownLatch)this.second;
            try {
               // recorder.e().e supplies the encoder and the MediaFormat. The reader is built from
               // the same format and started before the encoder.
               Pair pair = recorder.e().e(recorder.a, recorder);
               w4.a_2 encoder = (w4.a_2)pair.getFirst();
               MediaFormat format = (MediaFormat)pair.getSecond();
               recorder.i_2 = encoder;
               d_2 reader = new d_2(recorder.a, format);
               recorder.h = reader;
               reader.d();
               encoder.a();
               recorder.d();
               // The latch is counted down once setup succeeds. finally counts it down again, so a
               // waiter is released even when setup throws, and a second countDown at zero has no
               // effect.
               latch.countDown();
               while (recorder.a()) {
                  // While recorder.g is set and recorder.d is true, PAUSE is sent and the loop
                  // blocks in recorder.e.acquire(), then checks recorder.a() again.
                  if (recorder.g != null && recorder.d.get()) {
                     recorder.b.a.a(t4.f_2.PAUSE);
                     recorder.e.acquire();
                     continue;
                  }
                  byte[] bytes = reader.a();
                  // Empty reads are skipped rather than passed to the encoder.
                  if (bytes.length == 0) {
                     continue;
                  }
                  encoder.encode(bytes);
               }
            } catch (Exception e) {
               // Any exception is handed to recorder.c, and recorder.f() still runs in finally.
               recorder.c(e);
            } finally {
               latch.countDown();
               recorder.f();
            }
            return;
         }
      }
   }
}
