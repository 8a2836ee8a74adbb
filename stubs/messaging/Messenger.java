// Stand-in for an alias of the Flutter embedding's BinaryMessenger.
package messaging;

public interface Messenger extends io.flutter.plugin.common.BinaryMessenger {
}
