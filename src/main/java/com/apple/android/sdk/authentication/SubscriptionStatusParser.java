/*
 * Reads a JSON object from the stream and returns a SubscriptionStatus whose active flag is the
 * boolean at meta.subscription.active. Every other member at each level is passed over with
 * skipValue, so unknown fields and their nested values are ignored. If the path is absent, active
 * keeps its default of false. For {"meta":{"subscription":{"active":true}}} the result is active.
 * Malformed JSON or a non-boolean active value makes JsonReader throw.
 */
package com.apple.android.sdk.authentication;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class SubscriptionStatusParser {
    public static SubscriptionStatus parseSubscriptionStatus(InputStream inputStream) throws IOException {
        SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (jsonReader.nextName().equals("meta")) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if (jsonReader.nextName().equals("subscription")) {
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            if (jsonReader.nextName().equals("active")) {
                                subscriptionStatus.active = jsonReader.nextBoolean();
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                }
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return subscriptionStatus;
    }
}
