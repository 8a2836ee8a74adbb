/*
 * Result holder for a subscription check; active stays false unless the parser reads a true value.
 */
package com.apple.android.sdk.authentication;

public final class SubscriptionStatus {
    public boolean active;
}
