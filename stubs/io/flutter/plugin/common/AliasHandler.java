// Stand-in helper of the Flutter embedding stand-in: the common parent of every handler alias, bridging the real callbacks to the alias shapes.
package io.flutter.plugin.common;

/**
 * Every method-call and stream handler alias extends this interface and none of them re-declares
 * the real callbacks, so a class that implements several aliases inherits one default of each.
 * A default calls each alias shape that the handler has (shapes that the handler does not
 * override are no-ops).
 */
public interface AliasHandler extends MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    @Override
    default void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (this instanceof messaging.MethodCallHandler2) {
            ((messaging.MethodCallHandler2) this).onMethodCall((calls.MethodCall) call, (results.MethodResult) result);
        }
        if (this instanceof stream.EventStreamHandler) {
            ((stream.EventStreamHandler) this).onMethodCall((call.MethodCall) call, (result.MethodResult) result);
        }
    }

    @Override
    default void onListen(Object arguments, EventChannel.EventSink events) {
    }

    /** Aliases whose cancel callback has the real shape override this directly. */
    @Override
    default void onCancel(Object arguments) {
    }
}
