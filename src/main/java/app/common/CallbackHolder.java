package app.common;

/**
 * The soft-keyboard controller that the insets controllers keep for the keyboard bit; MainActivity
 * hands in its PlatformAdapter.
 */
public interface CallbackHolder {
}
