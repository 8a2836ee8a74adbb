/*
 * Gets font data into a usable form: raw resources and input streams are copied into files,
 * temporary font files are created in the app cache directory, and content URIs are memory-mapped
 * read-only. copyResourceToFile opens the resource, hands its stream to copyStreamToFile and then
 * closes it. Copy and map failures come back as false or null, while errors opening the resource
 * propagate.
 */
package app.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FontFileUtil {
   private static final String TAG = "TypefaceCompatUtil";

   public static boolean copyResourceToFile(File dest, Resources resources, int id) {
      InputStream is = null;

      boolean copied;
      try {
         is = resources.openRawResource(id);
         copied = copyStreamToFile(dest, is);
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException ignored) {
            }
         }

      }

      return copied;
   }

   public static boolean copyStreamToFile(File dest, InputStream is) {
      // Disk writes are allowed for the copy; the previous policy is restored in finally on every
      // path, including the early return after an IOException.
      StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
      FileOutputStream os = null;

      boolean copied;
      try {
         // append=false truncates dest, so a reused file holds only the new bytes.
         os = new FileOutputStream(dest, false);
         byte[] buffer = new byte[1024];

         int readLen;
         // The input is read until -1 but not closed here; the caller owns it, as
         // copyResourceToFile shows.
         while((readLen = is.read(buffer)) != -1) {
            os.write(buffer, 0, readLen);
         }

         copied = true;
      } catch (IOException e) {
         Log.e(TAG, "Error copying resource contents to temp file: " + e.getMessage());
         copied = false;
         return copied;
      } finally {
         if (os != null) {
            try {
               os.close();
            } catch (IOException ignored) {
            }
         }

         StrictMode.setThreadPolicy(old);
      }

      return copied;
   }

   public static File createTempFontFile(Context context) {
      File cacheDir = context.getCacheDir();
      if (cacheDir == null) {
         return null;
      } else {
         // Example: pid 1234 and thread 1240 give .font1234-1240-0 through .font1234-1240-99;
         // createNewFile returns false for an existing name, and null follows once all 100 fail.
         String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";

         for(int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);

            try {
               if (file.createNewFile()) {
                  return file;
               }
            } catch (IOException ignored) {
            }
         }

         return null;
      }
   }

   public static MappedByteBuffer mapFontUri(Context context, Uri uri) {
      ContentResolver resolver = context.getContentResolver();

      try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", null)) {
         if (descriptor == null) {
            return null;
         }

         try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = stream.getChannel();
            long size = channel.size();
            // The whole file from offset 0 is mapped; a FileChannel mapping stays usable after the
            // stream and descriptor close.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
         }
      } catch (IOException e) {
         return null;
      }
   }
}
