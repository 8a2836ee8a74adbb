// Stand-in for an alias of the Flutter embedding's MessageCodec.
package channel;

public interface Codec extends io.flutter.plugin.common.MessageCodec<Object> {
}
