// Stand-in for media3's MediaSource.MediaPeriodId (obfuscated name); only passed around here.
package h1;

public class H_2 {
}
