// Stand-in for a serial task queue of a bundled library (obfuscated name): f = pending tasks, l = the failure that stops the drain; members only.
package z4;

public class e_2 {
    public final java.util.ArrayList f = new java.util.ArrayList();
    public Object l;
}
