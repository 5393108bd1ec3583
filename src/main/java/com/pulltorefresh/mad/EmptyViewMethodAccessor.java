package com.pulltorefresh.mad;

import android.view.View;

/**
 * Gives access to setting the empty view of a view.
 */
public interface EmptyViewMethodAccessor {

    public void setEmptyView(View newEmptyView);

    /**
     * Implementers must provide both setters; each takes the new empty view.
     */
    public void setEmptyViewInternal(View newEmptyView);

}
