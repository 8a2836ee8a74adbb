// Stand-in for a plugin/library host that is configured with a request, an executor and the plugin registrar.
package app.config;

import java.util.concurrent.Executor;

import plugins.PluginHandler;

public interface ConfigHolder {
    void configure(ConfigRequest request, Executor executor, PluginHandler registrar);
}
