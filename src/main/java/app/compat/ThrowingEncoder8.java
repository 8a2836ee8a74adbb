/*
 * Singleton encoder whose a method always throws ErrorLogger.encodingNotSupported(obj); class
 * loading builds properties from one ProtobufField map with tag 1.
 */
package app.compat;

import app.logging.ErrorLogger;

public final class ThrowingEncoder8 implements L3.d_2 {
   public static final ThrowingEncoder8 INSTANCE = new ThrowingEncoder8();

   @Override
   public final void a(Object obj, Object object) {
      throw ErrorLogger.encodingNotSupported(obj);
   }

   static {
      ErrorLogger.buildProperties(ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(1)));
   }
}
