/*
 * Shows a bottom menu of plain strings in a full-width PopupWindow and reports the tapped row
 * index to a BottomItemClickListener. The constructor inflates pop_bottom_common, applies the
 * skin, styles the list divider for dark or light mode and fills an inner adapter. Showing the
 * popup with showAtLocation dims the hosting Activity's window by changing its alpha and dim flag.
 * showAsDropDown, showBelow and dismiss restore full opacity, so every show path is paired with a
 * restore.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BottomCommonPopupWindows extends PopupWindow {
    private Activity activity;

    private BottomItemClickListener itemClickListener;

    /**
     * A row tap only forwards its position, so setItemClickListener must be called before the user
     * can tap. The popup does not close itself after an item tap, while the cancel view does close
     * it.
     */
    public BottomCommonPopupWindows(final Activity activity, List<String> list) {
        this.activity = activity;
        //加载布局
        View pop_view = initPopupWindow(R.layout.pop_bottom_common);
        SkinManager.getInstance().injectSkin(pop_view);

        View cancel_pop = pop_view.findViewById(R.id.cancel_pop);
        cancel_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView pop_function_list = pop_view.findViewById(R.id.pop_function_list);

        Drawable dr = ContextCompat.getDrawable(activity, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        pop_function_list.setDivider(dr);
        // The divider is 0.4 dp, converted to pixels for the current screen density.
        pop_function_list.setDividerHeight(DensityUtil.dip2px(0.4f));

        PopFunctionAdapter popFunctionAdapter = new PopFunctionAdapter();
        pop_function_list.setAdapter(popFunctionAdapter);

        popFunctionAdapter.setList(list);

        pop_function_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickListener.itemClick(position);
            }
        });
    }

    /**
     * Inflates with a null parent, so the layout's root params are not applied, and then sizes the
     * window itself as full width and content height. The background is a ColorDrawable with
     * all-zero ARGB, which is fully transparent, so only the inflated layout is visible.
     */
    public View initPopupWindow(int xml) {
        //获取LayoutInflater实例
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        //调用view的layoutInflater的inflate() 方法加载布局
        View view = layoutInflater.inflate(xml, null);
        //设置弹出窗口的内容
        setContentView(view);
        //宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //高
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置是否有焦点
        setFocusable(true);
        //设置弹出窗口的背景
        setBackgroundDrawable(new ColorDrawable(0x0000));
        //设置外部可点击
        setOutsideTouchable(true);

        //是否自动调整软键盘
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    /**
     * Only this show path darkens the Activity, and the darkening is undone in dismiss.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    /**
     * Performs the same work as the showAsDropDown override, leaving the window undimmed.
     */
    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    /**
     * Every close that goes through dismiss(), including the cancel view, restores the Activity
     * window to full opacity.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Reads the Activity window's attributes, sets alpha to 0.4 (40% opacity) and adds
     * FLAG_DIM_BEHIND, or sets alpha back to 1 and clears the flag. setAttributes has to be called
     * again because editing the returned params does not by itself change the window.
     */
    private void setWindowDarken(boolean isDarken) {
        if (isDarken) {
            WindowManager.LayoutParams lParams = getActivity().getWindow().getAttributes();
            lParams.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lParams);
        } else {
            WindowManager.LayoutParams lParams = getActivity().getWindow().getAttributes();
            lParams.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lParams);
        }
    }

    //获取Activity
    private Activity getActivity() {
        return activity;
    }

    /**
     * Rows come from mDataList in BaseListAdapter, which the constructor fills through setList.
     */
    private class PopFunctionAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so the inflate and field
            // injection run only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_common, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.popFunctionList.setText(mDataList.get(position));
            // The text color is set on every bind, so recycled rows follow the current dark-mode
            // setting.
            holder.popFunctionList.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.pop_function)
            TextView popFunctionList;

            ViewHolder(View view) {
                // xUtils fills the @ViewInject field with the view that has the matching id inside
                // the row.
                x.view().inject(this, view);
            }
        }
    }

    public void setItemClickListener(BottomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface BottomItemClickListener {
        void itemClick(int position);
    }

}
