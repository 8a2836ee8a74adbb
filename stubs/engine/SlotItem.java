// Stand-in for media3's RendererConfiguration (a type only) under the name SlotArray uses.
package engine;

public class SlotItem {
}
