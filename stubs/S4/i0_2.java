// Stand-in for the camera plugin's pigeon API holder (a = its proxy-API registrar) under an obfuscated name; no behaviour.
package S4;

public class i0_2 {
    public final Registrar a;

    public i0_2(Registrar a) {
        this.a = a;
    }

    /** The camera plugin's pigeon proxy-API registrar (b = its codec). */
    public static class Registrar {
        public N4.m_2 b() {
            return new p_2(0);
        }
    }
}
