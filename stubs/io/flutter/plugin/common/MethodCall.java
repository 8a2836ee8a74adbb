// Stand-in for the Flutter embedding's MethodCall (method name and Java-object arguments of a platform call).
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new IllegalArgumentException("method must not be null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a Map or a JSONObject; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            return (T) (value == JSONObject.NULL ? null : value);
        }
        throw new ClassCastException();
    }
}
