// Stand-in for CameraX's ImageCaptureConfig (an option bag).
package pipeline;

import java.util.HashMap;
import java.util.Map;

public class CaptureConfig {
  public static final Object OUTPUT_FORMAT_OVERRIDE = "camerax.core.imageCapture.outputFormat";
  public static final Object PROCESSOR_OPTION = "camerax.core.imageCapture.imageReaderProxyProvider";

  public final Map<Object, Object> options = new HashMap<>();

  public Object retrieveOption(Object key, Object defaultValue) {
    return options.containsKey(key) ? options.get(key) : defaultValue;
  }

  public int inputFormat() {
    Object format = options.get("camerax.core.imageInput.inputFormat");
    return format instanceof Integer ? (Integer) format : 256;
  }
}
