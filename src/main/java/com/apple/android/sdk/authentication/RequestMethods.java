/*
 * Maps request-method codes to HTTP verb names: 1 gives GET, 2 gives POST, and any other code
 * throws a NullPointerException.
 */
package com.apple.android.sdk.authentication;

public abstract class RequestMethods {
    public @interface requestMethod {
    }

    public static String httpMethodName(int i) {
        if (i == 1) {
            return "GET";
        }
        if (i == 2) {
            return "POST";
        }
        throw null;
    }
}
