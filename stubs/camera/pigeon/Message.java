// Stand-in for firebase-encoders' @Protobuf annotation (a type only) under the name the camera.pigeon codecs use.
package camera.pigeon;

public @interface Message {
}
