/*
 * Singleton encoder whose a method always throws ErrorLogger.encodingNotSupported(obj); class
 * loading builds ProtobufField properties from tag 1 wrapped with tag 2.
 */
package app.compat;

import app.logging.ErrorLogger;

public final class ThrowingEncoder4 implements L3.d_2 {
   public static final ThrowingEncoder4 INSTANCE = new ThrowingEncoder4();

   @Override
   public final void a(Object obj, Object object) {
      throw ErrorLogger.encodingNotSupported(obj);
   }

   static {
      ErrorLogger.buildProperties(ErrorLogger.annotationMap(ProtobufField.class, ErrorLogger.withTag(ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(1)), 2)));
   }
}
