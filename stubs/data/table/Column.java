// Stand-in for media3's ExoTrackSelection (a type only) under the name SlotArray uses.
package data.table;

public class Column {
}
