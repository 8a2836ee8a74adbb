package app.platform;

import kotlin.jvm.internal.Intrinsics;

public final class MessageChannelHolder {
   public final T4.f_2 binaryMessenger;

   public MessageChannelHolder(T4.f_2 binaryMessenger) {
      // A null messenger is rejected at construction with an exception.
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      this.binaryMessenger = binaryMessenger;
   }

   public static final c5.f_2 MESSAGE_CODEC = new c5.f_2(new Y4.q_2(7));
}
