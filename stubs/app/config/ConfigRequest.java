// Stand-in for the configuration request a plugin/library host is configured with (opaque here).
package app.config;

public interface ConfigRequest {
}
