// Stand-in for the Flutter embedding's MessageCodec (a type only: the stand-in channels pass Java objects unencoded).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
