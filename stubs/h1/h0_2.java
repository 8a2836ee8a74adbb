// Stand-in for media3's SampleStream interface (obfuscated name); only passed around here.
package h1;

public interface h0_2 {
}
