/*
 * A bottom popup that lists strings, marks one row with a tick, and reports row taps to a listener
 * the caller supplies. The constructor builds the window through initPopupWindow, applies the
 * skin, wires the cancel button to dismiss, and fills a ListView through the inner adapter. The
 * adapter reads the shared selectPosition to decide which row shows the tick. Showing with
 * showAtLocation dims the host activity's window, while the drop-down variants and dismiss restore
 * full opacity.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonFunctionPop extends PopupWindow {
    private Activity activity;
    private BottomItemClickListener itemClickListener;
    private PopFunctionAdapter popFunctionAdapter;
    /**
     * -1 means no row is ticked, since list positions start at 0 and getView compares every
     * position against this value.
     */
    private int selectPosition = -1;
    /**
     * When false, taps still reach the listener but the tick stays where it was.
     */
    private boolean needClick = true;

    /**
     * Moves the tick from code. notifyDataSetChanged makes the list rebind its rows so the old
     * tick disappears. The adapter is created in the constructor, so this works on any constructed
     * instance.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        popFunctionAdapter.notifyDataSetChanged();
    }

    public CommonFunctionPop(final Activity activity, List<String> data) {
        this.activity = activity;
        View view = initPopupWindow(R.layout.pop_bottom_common_function);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView popFunctionList = view.findViewById(R.id.pop_function_list);
        // The divider drawable follows the dark-mode flag, and its height is 0.4 dp converted to
        // pixels for the screen density.
        popFunctionList.setDivider(ContextCompat.getDrawable(activity,PersonPre.getDark() ?R.drawable.line_color_dark :R.drawable.line_color_light));
        popFunctionList.setDividerHeight(DensityUtil.dip2px(0.4f));
        popFunctionAdapter = new PopFunctionAdapter();
        popFunctionList.setAdapter(popFunctionAdapter);
        popFunctionAdapter.setList(data);
        popFunctionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called on every tap whatever needClick is, so
                // setItemClickListener must be called before the user can tap a row.
                itemClickListener.itemClick(position);
                if(needClick){
                    selectPosition =position;
                    popFunctionAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * 初始化弹窗
     */
    public View initPopupWindow(int layoutId) {
        // The layout is inflated with no parent, so the root's layout attributes are not taken
        // from a container; the popup's width and height are set explicitly below instead.
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background is set together with the focusable and outside-touchable
        // flags, so a touch outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        // Resize mode lets the window shrink when a soft keyboard appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Only this show path dims the activity behind the popup; dismiss undoes the darkening.
        setWindowDarken(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // A drop-down keeps the activity at full opacity and also clears any dim left over from an
        // earlier centered show.
        setWindowDarken(false);
    }

    /**
     * Has the same effect as showAsDropDown, but calls the superclass directly and bypasses the
     * override above.
     */
    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores alpha 1.0 and clears the dim flag, so the host window returns to normal after
        // any show variant.
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Changes the host activity's own window, not the popup: alpha 0.4 leaves the whole activity
     * 40% opaque, and FLAG_DIM_BEHIND is added or cleared to match. setAttributes is needed
     * because edits to the fetched params only take effect once written back.
     */
    private void setWindowDarken(boolean isDarken) {
        if (isDarken) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1.0f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        }
    }

    private Activity getActivity() {
        return activity;
    }

    public void setItemClickListener(BottomItemClickListener itemClicklistener) {
        this.itemClickListener = itemClicklistener;
    }

    public void setNeedClick(boolean needClick) {
        this.needClick = needClick;
    }

    /**
     * Adapter over the string list passed to the constructor. It reads the outer selectPosition
     * and the current theme on every bind, so one notifyDataSetChanged is enough to show a new
     * tick or theme.
     */
    private class PopFunctionAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;
        public PopFunctionAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so the row is not inflated
            // and its views are not looked up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_common, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.popFunctionList.setText(mDataList.get(position));
            holder.popFunctionList.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // In light mode the tick image is looked up by a name built from the user's style
            // colour, so each style colour needs a matching hook_ drawable.
            holder.itemSelect.setImageResource(PersonPre.getDark() ?R.drawable.hook_dark : UIUtils.getResId(activity,"hook_" + PersonPre.getStyleColor()));
            // Visibility is set in both branches because a recycled row may still show the tick
            // from the position it held before.
            if(selectPosition == position){
                holder.itemSelect.setVisibility(View.VISIBLE);
            }else {
                holder.itemSelect.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.pop_function)
            private TextView popFunctionList;
            @ViewInject(R.id.item_select)
            private ImageView itemSelect;

            ViewHolder(View itemView) {
                // xUtils fills the @ViewInject fields from the row view.
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface BottomItemClickListener {
        void itemClick(int position);
    }
}
