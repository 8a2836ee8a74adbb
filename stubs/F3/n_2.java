// Stand-in for Tink's Validators (obfuscated name): strips the "android-keystore://" prefix; hands on to tink-android.
package F3;

public final class n_2 {
    private n_2() {}

    public static String b(String keyUri) {
        return com.google.crypto.tink.subtle.Validators.validateKmsKeyUriAndRemovePrefix("android-keystore://", keyUri);
    }
}
