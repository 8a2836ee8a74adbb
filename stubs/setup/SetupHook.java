// Stand-in for a bundled library class that an R8-merged constructor creates and drops; members only.
package setup;

public class SetupHook {
    public SetupHook() {}
}
