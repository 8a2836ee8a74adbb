// Stand-in for an alias of the Flutter embedding's ActivityAware (plugin callbacks for the host activity).
package K4;

public interface a_2 {
    void onAttachedToActivity(b_2 binding);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(b_2 binding);
}
