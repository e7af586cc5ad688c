/*
 * Converts a value of type T into an S, which may be null.
 */
package com.linecorp.linecast.ui.common;

import androidx.annotation.Nullable;

public interface Converter<T, S> {
	@Nullable
	S convert(T src);

}
