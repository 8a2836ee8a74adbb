// Stand-in for CameraX's Edge (a holder for one consumer).
package processing;

public class ConsumerSlot {
  public Object consumer;
}
