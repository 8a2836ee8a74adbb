// Stand-in for a queued task of a bundled library (obfuscated name): a = the work; members only.
package A4;

public class e_2 {
    public final Runnable a;

    public e_2(Runnable a) {
        this.a = a;
    }
}
