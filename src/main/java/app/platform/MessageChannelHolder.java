/*
 * Wraps the messenger that platform messages go through, and exposes one lazily created value
 * shared by all holders.
 */
package app.platform;

import c5.SynchronizedLazyImpl;

import io.flutter.plugin.common.BinaryMessenger;

import kotlin.jvm.internal.Intrinsics;

public final class MessageChannelHolder {
   public final BinaryMessenger binaryMessenger;

   public MessageChannelHolder(BinaryMessenger binaryMessenger) {
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      this.binaryMessenger = binaryMessenger;
   }

   /**
    * Static, so it is built once through the SynchronizedLazyImpl initializer and then shared by
    * every holder.
    */
   public static final SynchronizedLazyImpl MESSAGE_CODEC = new SynchronizedLazyImpl(new Y4.q_2(7));
}
