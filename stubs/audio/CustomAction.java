// Stand-in for audio_service's CustomMediaAction.
package audio;

import java.util.Map;

public final class CustomAction {
  public final String name;
  public final Map extras;

  public CustomAction(String name, Map extras) {
    this.name = name;
    this.extras = extras;
  }
}
