// Stand-in for an alias of the Flutter embedding's BinaryMessenger.
package messaging;

public interface BinaryMessenger extends io.flutter.plugin.common.BinaryMessenger {
}
