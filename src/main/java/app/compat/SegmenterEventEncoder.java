/*
 * Serializes SegmenterEventData through an L3 encoder context as a shared singleton. Four field
 * descriptors are built once in the static initializer, each named after its field and given
 * properties from a ProtobufField annotation map with tags 1 to 4. a() casts its arguments and
 * passes every descriptor with its value to the context's d method, so obj must be a
 * SegmenterEventData and context an L3.e_2, or a ClassCastException is thrown.
 */
package app.compat;

import app.encoding.PropertyMaps;
import app.logging.ErrorLogger;

import java.io.IOException;
import java.util.HashMap;

public final class SegmenterEventEncoder implements L3.d_2 {
   public static final SegmenterEventEncoder INSTANCE = new SegmenterEventEncoder();
   public static final L3.c_2 isColdCallField;
   public static final L3.c_2 errorCodeField;
   public static final L3.c_2 imageInfoField;
   public static final L3.c_2 subjectSegmenterOptionsField;

   @Override
   public final void a(Object obj, Object context) throws IOException {
      SegmenterEventData segmenterEvent = (SegmenterEventData)obj;
      L3.e_2 encoder = (L3.e_2)context;
      encoder.d(errorCodeField, segmenterEvent.errorCode);
      encoder.d(isColdCallField, segmenterEvent.isColdCall);
      // imageInfo is written as null whatever the event holds.
      encoder.d(imageInfoField, (Object)null);
      encoder.d(subjectSegmenterOptionsField, segmenterEvent.subjectSegmenterOptions);
   }

   static {
      // Descriptors are built in tag order, which differs from the field declaration order but
      // matches the write order in a().
      HashMap errorCodeProperties = ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(1));
      errorCodeField = new L3.c_2("errorCode", PropertyMaps.copyOf(errorCodeProperties));
      HashMap isColdCallProperties = ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(2));
      isColdCallField = new L3.c_2("isColdCall", PropertyMaps.copyOf(isColdCallProperties));
      HashMap imageInfoProperties = ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(3));
      imageInfoField = new L3.c_2("imageInfo", PropertyMaps.copyOf(imageInfoProperties));
      HashMap optionsProperties = ErrorLogger.annotationMap(ProtobufField.class, new ProtoFieldTag(4));
      subjectSegmenterOptionsField = new L3.c_2("subjectSegmenterOptions", PropertyMaps.copyOf(optionsProperties));
   }
}
