/*
 * Holds an app key, a fallback name and a list of packages in final fields, and gives them value
 * semantics: equality, hashing and text all use the three fields.
 */
package app.bridge;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class KnownAppSpec {
    public KnownAppSpec(String appKey, String fallbackName, List packages) {
        this.appKey = appKey;
        this.fallbackName = fallbackName;
        this.packages = packages;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KnownAppSpec)) return false;
        KnownAppSpec knownAppSpec = (KnownAppSpec) other;
        // Intrinsics.areEqual is a null-tolerant equals, so two separate instances with equal
        // field values compare equal.
        if (!Intrinsics.areEqual(appKey, knownAppSpec.appKey)) return false;
        if (!Intrinsics.areEqual(fallbackName, knownAppSpec.fallbackName)) return false;
        if (!Intrinsics.areEqual(packages, knownAppSpec.packages)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the appKey hash with fallbackName through B2.HashUtils.combine, then adds the
        // packages hash, so instances that are equal by equals hash alike.
        int h = appKey.hashCode();
        int h2 = B2.HashUtils.combine(h * 31, 31, fallbackName);
        return packages.hashCode() + h2;
    }

    @Override
    public final String toString() {
        String s0App = appKey;
        String s1 = fallbackName;
        List list = packages;
        // Produces text of the form KnownAppSpec(appKey=a, fallbackName=b, packages=…), with the
        // list printed by its own toString.
        StringBuilder builder = new StringBuilder("KnownAppSpec(appKey=");
        builder.append(s0App);
        builder.append(", fallbackName=");
        builder.append(s1);
        builder.append(", packages=");
        builder.append(list);
        builder.append(")");
        return builder.toString();
    }
    public final String appKey;

    public final String fallbackName;

    public final List packages;

}
