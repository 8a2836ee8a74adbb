/*
 * Reuses androidx FileProvider as is; this subclass adds no behaviour.
 */
package com.lordatix.ultrapod;

import androidx.core.content.FileProvider;

public final class TemplateShareFileProvider extends FileProvider {
}
