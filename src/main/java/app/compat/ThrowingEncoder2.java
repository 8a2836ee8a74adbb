/*
 * Singleton encoder whose a method always throws ErrorLogger.encodingNotSupported(obj); class
 * loading builds ProtobufField properties through nested annotationMap and withTag calls with tags
 * 1, 2 and 3.
 */
package app.compat;

import app.logging.ErrorLogger;

public final class ThrowingEncoder2 implements L3.d_2 {
   public static final ThrowingEncoder2 INSTANCE = new ThrowingEncoder2();

   @Override
   public final void a(Object obj, Object object) {
      throw ErrorLogger.encodingNotSupported(obj);
   }

   static {
      ErrorLogger.buildProperties(ErrorLogger.annotationMap(ProtobufField.class, ErrorLogger.withTag(ErrorLogger.annotationMap(ProtobufField.class, ErrorLogger.withTag(ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(1)), 2)), 3)));
   }
}
