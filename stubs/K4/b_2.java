// Stand-in for an alias of the Flutter embedding's ActivityPluginBinding (plugins read the activity from its implementation k.T0_2).
package K4;

public interface b_2 {
}
