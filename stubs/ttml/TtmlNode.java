// Stand-in for media3's TtmlNode.
package ttml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class TtmlNode {
  public String regionId = "";

  /**
   * These empty bodies leave every output untouched, unlike media3's TtmlNode, which fills them.
   */
  public void collectEventTimes(TreeSet out, boolean descendant) {
  }

  public void collectImages(long timeUs, String regionId, ArrayList out) {
  }

  public void collectText(long timeUs, boolean descendant, String regionId, TreeMap out) {
  }

  public void applyStyles(long timeUs, Map styles, HashMap regions, String regionId, TreeMap out) {
  }
}
