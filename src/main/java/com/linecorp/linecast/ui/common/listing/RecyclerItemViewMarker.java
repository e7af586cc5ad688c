/*
 * Ties an ItemView class to its layout and holder class; runtime retention lets ListingAdapter2
 * read it with getAnnotation.
 */
package com.linecorp.linecast.ui.common.listing;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) @Retention(RetentionPolicy.RUNTIME)
public @interface RecyclerItemViewMarker {
    int layoutId();
    Class<? extends RecyclerView.ViewHolder> holderClass();
}
