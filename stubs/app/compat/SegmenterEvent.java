// Stand-in for firebase-encoders' @Protobuf annotation type under a made-up name; joined to ProtobufField. Used as a class literal only.
package app.compat;

public interface SegmenterEvent extends ProtobufField {
}
