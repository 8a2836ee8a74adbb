// Stand-in for media3's Tracks (a type only) under the name SlotArray uses.
package common;

public class SlotInfo {
}
