// Stand-in for an alias of the Flutter embedding's BasicMessageChannel.Reply.
package camera;

public interface Reply extends io.flutter.plugin.common.BasicMessageChannel.Reply<Object> {
}
