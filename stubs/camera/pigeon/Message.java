// Stand-in for firebase-encoders' @Protobuf annotation type under the name the camera.pigeon codecs use; joins app.compat.ProtobufField (a class literal only).
package camera.pigeon;

public interface Message extends app.compat.ProtobufField {
}
