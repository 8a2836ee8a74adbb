// Stand-in for an obfuscated Flutter embedding interface under io.flutter.view (most likely a TextureRegistry callback); no member of it is called.
package io.flutter.view;

public interface p_2 {
}
