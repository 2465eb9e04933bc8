/*
 * Stand-in for BGA adapter's BGAOnItemChildClickListener (cn.bingoogolapple.androidcommon.adapter):
 * a tap on a child view that a row registered through BGAViewHolderHelper.setItemChildClickListener.
 */
package cn.bingoogolapple.androidcommon.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
