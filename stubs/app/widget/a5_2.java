// Stand-in for Tink's Android Keystore AES-GCM key generation (obfuscated name), given the key alias; hands on to tink-android.
package app.widget;

public final class a5_2 {
    private a5_2() {}

    public static void a(String keyAlias) throws java.security.GeneralSecurityException {
        com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient.generateNewAeadKey("android-keystore://" + keyAlias);
    }
}
