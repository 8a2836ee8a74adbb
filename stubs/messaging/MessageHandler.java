// Stand-in for an alias of the Flutter embedding's BasicMessageChannel.MessageHandler.
package messaging;

public interface MessageHandler extends io.flutter.plugin.common.BasicMessageChannel.MessageHandler<Object> {
}
