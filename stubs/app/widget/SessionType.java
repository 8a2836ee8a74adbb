// Stand-in for an R8-merged type that AppComponents casts a PluginHandler slot to; a type only.
package app.widget;

public interface SessionType {
}
