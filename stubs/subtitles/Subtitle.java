// Stand-in for media3's Subtitle interface.
package subtitles;

import java.util.List;

public interface Subtitle {
  int getNextEventTimeIndex(long timeUs);

  int getEventTimeCount();

  long getEventTime(int index);

  List getCues(long timeUs);
}
