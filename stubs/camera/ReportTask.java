// Stand-in for the camera plugin's error-report lambda (camera_android_camerax).
package camera;

public class ReportTask implements Runnable {
  public ReportTask(ErrorReporter reporter, String message, int kind) {
  }

  @Override
  public void run() {
  }
}
