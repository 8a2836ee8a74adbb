// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's contacts handler (kind 27; src/main/java/app/bridge/ContactsPlugin.java stays out as the duplicate of platform2/ContactsHandler).
package app.bridge;

public class ContactsPlugin {
    public android.app.Activity activity;
}
