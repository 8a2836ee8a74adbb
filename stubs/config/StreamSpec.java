// Stand-in for CameraX's StreamSpec (the stream use case it requests).
package config;

public class StreamSpec {
    public UseCase useCase;

    /** Stand-in for CameraX's stream use case value holder. */
    public static class UseCase {
        public long value;
    }
}
