// Stand-in for a trace-section name helper of androidx core (obfuscated name): d returns the name as given.
package camera.pigeon;

public final class t4_2 {
    private t4_2() {
    }

    public static String d(String sectionName) {
        return sectionName;
    }
}
