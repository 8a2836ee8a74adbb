/*
 * Immutable key settings: a widget handle, a mode, a size and two flags. The constructor derives
 * the kind from the mode and always uses the shared default layout.
 */
package app.crypto;

import app.proto.KeyMode;

import app.callbacks.SizeSpec;

import app.widget.WidgetHandle;

public final class KeyConfig {
	public final boolean enabled;
	public final boolean flagged;
	public final WidgetHandle key;
	public final KeyKind kind;
	public final KeyMode variant;
	public final int size;
	public final SizeSpec layout;

	public static final SizeSpec DEFAULT = new SizeSpec(26);

	public KeyConfig(WidgetHandle widget, KeyMode mode, int size, boolean enabled, boolean flagged) {
		this.key = widget;
		this.variant = mode;
		int ordinal = mode.ordinal();
		// Mode ordinal 1 gives COMPACT and ordinal 3 gives EXTENDED. Every other ordinal, such as
		// 0 or 2, gives STANDARD.
		this.kind = ordinal != 1 ? ordinal != 3 ? KeyKind.STANDARD : KeyKind.EXTENDED : KeyKind.COMPACT;
		this.size = size;
		this.enabled = enabled;
		this.flagged = flagged;
		this.layout = DEFAULT;
	}

	public final WidgetHandle getKey() {
		this.layout.getClass();
		return this.key;
	}
}
