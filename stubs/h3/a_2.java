// Stands in for Play Core's ReviewInfo (obfuscated name h3.a_2).
package h3;

public abstract class a_2 {
}
