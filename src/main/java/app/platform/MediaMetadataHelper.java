/*
 * One class implements several small interfaces, and the constructor's mode value picks how i
 * checks a byte header. It also holds three pieces of shared setup. Stale metadata files are
 * cleaned up once, under SystemMusicService.pool. A time offset is cached once in static fields of
 * m1.b_2. A single ContextHolder is created lazily. Each of these checks a shared flag or field
 * before doing its work and sets it afterwards, so repeated calls do nothing.
 */
package app.platform;

import android.content.Context;
import android.media.CamcorderProfile;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import app.bridge.ContextHolder;
import app.bridge.SystemMusicService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaMetadataHelper implements g4.l_2, i1.n_2, k.x_2, l1.j_2, p1.g_2, r.f_2 {
   /**
    * Only read by i: 1 selects the wider header check, and any other value selects the strict one.
    */
   public final int mode;

   public MediaMetadataHelper(int mode) {
      this.mode = mode;
   }

   // Deletes metadata cache files that do not carry the current prefix; runs only once.
   public static final void deleteStaleMetadata(File directory) throws IOException {
      // The pool lock also guards the enabled flag, so two callers cannot scan and delete at the
      // same time.
      synchronized (SystemMusicService.pool) {
         if (!SystemMusicService.enabled) {
            File[] files = directory.listFiles();
            if (files == null) {
               throw new IOException("Unable to list the music metadata cache");
            }

            for (File file : files) {
               if (file.isFile()) {
                  String name = file.getName();
                  Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                  // Matching is case-sensitive. A file is removed only if its name has the
                  // metadata prefix and the ".audio" suffix and does not start with the current
                  // uniquePrefix. For example, "music-metadata-x.audio" is deleted unless
                  // uniquePrefix also matches it.
                  if (StringsKt.startsWith(name, "music-metadata-", false)) {
                     String name1 = file.getName();
                     Intrinsics.checkNotNullExpressionValue(name1, "getName(...)");
                     if (name1.endsWith(".audio")) {
                        String name2 = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                        if (!StringsKt.startsWith(name2, SystemMusicService.uniquePrefix, false) && !file.delete()) {
                           throw new IOException("Unable to remove stale metadata file: "
                                   + file.getAbsolutePath());
                        }
                     }
                  }
               }
            }

            // The flag is set only after every file has been handled. If listing or a delete
            // throws, the flag stays false and the next call scans again.
            SystemMusicService.enabled = true;
         }
      }
   }

   @Override
   public CamcorderProfile a(final int a, final int b) {
      return CamcorderProfile.get(a, b);
   }

   @Override
   public void b(final k.m_2 value, final boolean flag) {
   }

   @Override
   public long c(long value) {
      return value;
   }

   @Override
   public boolean d(k.m_2 value) {
      return false;
   }

   @Override
   public long e() {
      // Always throws, so callers must not rely on this to return a value.
      throw new NoSuchElementException();
   }

   @Override
   public long f() {
      throw new NoSuchElementException();
   }

   @Override
   public void g() {
      // The outer lock makes only one thread compute the offset. The inner lock guards the flag c
      // and the field d, so a thread that already sees c set returns without recomputing.
      synchronized(m1.b_2.a) {
         synchronized(m1.b_2.b) {
            if (m1.b_2.c) {
               return;
            }
         }

         // This runs outside the inner lock but still under the outer one, so b is not held while
         // the value is computed.
         long localTimeOffsetMillis = m1.b_2.a();
         synchronized(m1.b_2.b) {
            SystemClock.elapsedRealtime();
            m1.b_2.d = localTimeOffsetMillis;
            m1.b_2.c = true;
         }

      }
   }

   @Override
   public boolean h(final int a, final int b) {
      return CamcorderProfile.hasProfile(a, b);
   }

   @Override
   public boolean i(byte[] h) {
      switch (this.mode) {
      case 1:
         // Needs h to be non-empty. When the first byte is 1, it also needs a second byte.
         byte a = h[0];
         if (a == 1) {
            // The second byte is read as unsigned, so {1, (byte)0x80} gives 128 and passes, while
            // {1, 0} fails. First bytes 2 and 3 pass without checking the second byte.
            if ((h[1] & 0xFF) < 1) {
               return false;
            }
            return true;
         } else {
            boolean b = 2 <= a && a <= 3;
            return b;
         }
      default:
         return h[0] == 1;
      }
   }

   @Override
   public void j() {
   }

 	/**
 	 * Double-checked lazy creation: the unlocked read serves the common case, and the read under
 	 * the lock stops two threads from both creating an instance. The holder stores the application
 	 * context rather than the given one, so it does not keep a shorter-lived context alive.
 	 */
 	public ContextHolder getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      ContextHolder plainText = ContextHolder.instance;
      if (plainText == null) {
          ContextHolder instance;
          synchronized(this) {
              instance = ContextHolder.instance;
              if (instance == null) {
                  Context applicationContext = context.getApplicationContext();
                  Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                  instance = new ContextHolder(applicationContext);
                  ContextHolder.instance = instance;
              }
          }
          return instance;
      }
      return plainText;
 	}

	@Override
	public boolean next() {
		return false;
	}
}
