/*
 * Supplies the rows of a collection widget. The factory takes its list from
 * ReadContentWidget.getList() when constructed and exposes the same list through static cacheList.
 * Each entry becomes a numbered line, and the entry at ReadContentWidget.getChoosed() is
 * highlighted.
 */
package com.calmenia.biblevip.home.widget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

import java.util.ArrayList;

public class ReadContentService extends RemoteViewsService {

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    /**
     * Points to the same list object as the latest factory's mList, not a copy.
     */
    public static ArrayList<String> cacheList;

    class ListRemoteViewsFactory implements RemoteViewsFactory {

        private final Context mContext;
        // 圣经中的选择的一章内容
        private final ArrayList<String> mList;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            mList = ReadContentWidget.getList();
            cacheList = mList;
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void onCreate() {
        }

        /**
         * 必须重写。
         */
        @Override
        public RemoteViews getViewAt(int position) {
            // A position outside the list returns null instead of throwing.
            if (position < 0 || position >= mList.size()) {
                return null;
            }
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.item_widget_text);
            String item = mList.get(position);
            if (!TextUtils.isEmpty(item)) {
                // In an entry that starts with a full-width space, replace removes the full-width
                // space before every 神, not only the leading one.
                if (item.startsWith("　")) {
                    item = item.replace("　神", "神");
                }
            }
            // Numbering starts at one, so position 0 with text X shows 1.X.
            remoteView.setTextViewText(R.id.widget_text, (position + 1) + "." + item);
            if (ReadContentWidget.getChoosed() == position) {
                // The chosen row is drawn opaque white, and the other rows use the select_white
                // resource.
                remoteView.setTextColor(R.id.widget_text, 0xffffffff);
            } else {
                remoteView.setTextColor(R.id.widget_text, ContextCompat.getColor(mContext, R.color.select_white));
            }
            return remoteView;
        }

        /**
         * 如果不重写有默认的。
         */
        @Override
        public RemoteViews getLoadingView() {
            // Returning null leaves the host's default loading view.
            return null;
        }

        /**
         * 指的是Item类型个数，默认为1。
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * 若重写此方法需返回具体的id。默认返回position的值.
         */
        @Override
        public long getItemId(int position) {
            // Ids are positions, so with stable ids a row's identity is its index.
            return position;
        }

        /**
         * 对应上面的getItemId,若为ture，相同的id对应同一个view.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public void onDestroy() {
            // mList is the list object returned by getList, so this also empties that list and
            // cacheList.
            mList.clear();
        }

        @Override
        public void onDataSetChanged() {
            // 当widget数据发生变化时触发的方法。系统会保持小部件状态，在widget数据发生改变时及时更新数据
        }

    }
}
