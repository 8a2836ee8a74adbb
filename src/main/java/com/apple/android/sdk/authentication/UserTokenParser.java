/*
 * Extracts the string at results.musicUserToken from a JSON object read off the stream, skipping
 * all other members. If the field appears more than once, the last value wins. If it never
 * appears, the empty starting value is returned. A non-string value makes nextString throw.
 */
package com.apple.android.sdk.authentication;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class UserTokenParser {
    public static String parseUserToken(InputStream inputStream) throws IOException {
        String nextString = "";
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (jsonReader.nextName().equals("results")) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if (jsonReader.nextName().equals("musicUserToken")) {
                        nextString = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            } else {
                jsonReader.skipValue();
            }
        }
        return nextString;
    }
}
