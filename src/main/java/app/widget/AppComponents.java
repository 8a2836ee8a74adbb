/*
 * Copies five fields of a PluginHandler into typed, final fields. Each field is cast, so a
 * mismatched type throws ClassCastException in the constructor.
 */
package app.widget;

import plugins.PluginHandler;

public final class AppComponents {
  public final ConfigType config;

  public final StoreType store;

  public final SessionType session;

  public final HandlerType primaryHandler;

  public final HandlerType secondaryHandler;

  public AppComponents(PluginHandler arr) {
    config = (ConfigType) arr.config;
    store = (StoreType) arr.target;
    session = (SessionType) arr.source;
    primaryHandler = (HandlerType) arr.extra;
    secondaryHandler = (HandlerType) arr.holder;
  }
}
