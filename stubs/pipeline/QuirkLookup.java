// Stand-in for CameraX's Quirks (device quirk lookup).
package pipeline;

public class QuirkLookup {
}
