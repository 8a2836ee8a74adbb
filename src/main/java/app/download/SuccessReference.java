/*
 * Wraps a Flutter method-channel result so that two wrappers are equal when they refer to the
 * success method of the same callback. Both equals and hashCode build a fresh function reference
 * to callback.success, which keeps the two consistent with each other.
 */
package app.download;

import io.flutter.plugin.common.MethodChannel;


import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SuccessReference
{
	public final MethodChannel.Result callback;
	
	public SuccessReference(MethodChannel.Result callback)
	{
		this.callback = callback;
	}
	
	// reference to the callback's success method; equality is by this reference
	public final FunctionReferenceImpl reference() {
		return new FunctionReferenceImpl(1, callback, MethodChannel.Result.class, "success", "success(Ljava/lang/Object;)V", 0);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SuccessReference && obj != null) {
			return reference().equals(((SuccessReference)obj).reference());
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return reference().hashCode();
	}
}
