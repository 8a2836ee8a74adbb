// Stand-in for an alias of the Flutter embedding's MessageCodec.
package messaging;

public interface MessageCodec extends io.flutter.plugin.common.MessageCodec<Object> {
}
