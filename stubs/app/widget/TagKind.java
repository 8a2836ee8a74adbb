// Stand-in for firebase-encoders' @Protobuf annotation type under a made-up name; joined to app.compat.ProtobufField. Used as a class literal only.
package app.widget;

public interface TagKind extends app.compat.ProtobufField {
}
