// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's contacts error reply (kind 27; src/main/java/app/bridge/SecurityFailureReporter.java stays out as a duplicate).
package app.bridge;

public class SecurityFailureReporter implements Runnable {
    public SecurityFailureReporter(channel.MethodResult result, SecurityException error, int kind) {}

    @Override
    public void run() {}
}
