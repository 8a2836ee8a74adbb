// Stand-in for an alias of the Flutter embedding's BinaryMessenger.
package T4;

public interface f_2 extends io.flutter.plugin.common.BinaryMessenger {
}
