// Stand-in for firebase-encoders' @Protobuf annotation type under a made-up name (SegmenterEvent and app.widget.TagKind join it); used as a class literal only.
package app.compat;

public interface ProtobufField {
}
