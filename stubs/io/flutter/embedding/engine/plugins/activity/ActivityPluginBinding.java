// Stand-in for the Flutter embedding's ActivityPluginBinding (a type only; plugins read the activity from its implementation k.T0_2).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityPluginBinding {
}
