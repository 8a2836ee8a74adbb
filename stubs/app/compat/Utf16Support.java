// Stand-in for an R8-merged UTF-16 helper of a bundled library (the superclass of DefaultCompatAdapter); members only.
package app.compat;

public class Utf16Support {
    public Utf16Support() {}
}
