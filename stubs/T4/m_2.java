// Stand-in for an alias of the Flutter embedding's MessageCodec.
package T4;

public interface m_2 extends io.flutter.plugin.common.MessageCodec<Object> {
}
