// Stand-in for CameraX's ProcessingNode consumer lambdas.
package plugins;

public class ProcessingConsumer {
  public ProcessingConsumer(ProcessingStage stage, int kind) {
  }
}
