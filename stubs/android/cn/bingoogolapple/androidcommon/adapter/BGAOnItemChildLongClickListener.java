/*
 * Stand-in for BGA adapter's BGAOnItemChildLongClickListener (cn.bingoogolapple.androidcommon.adapter):
 * a long press on a child view registered through setItemChildLongClickListener; returns whether
 * it was handled.
 */
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildLongClickListener {
    boolean onItemChildLongClick(ViewGroup parent, View childView, int position);
}
