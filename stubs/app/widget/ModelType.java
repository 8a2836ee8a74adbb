// Stand-in for the ML Kit logging enum of model types.
package app.widget;

public enum ModelType {
    TYPE_THIN
}
