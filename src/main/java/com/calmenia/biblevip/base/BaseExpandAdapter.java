/*
 * Base adapter for an ExpandableListView that keeps group titles and their child lists in two
 * parallel lists: index i of mGroupList titles the children at index i of mChildList. The mutators
 * keep both lists the same length and order and then call notifyDataSetChanged. The exception is
 * setmGroupList, so groups are set first and setmChildList is called after to refresh the list.
 * Group and child counts and items are read directly from these two lists by index.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseExpandAdapter<T> extends BaseExpandableListAdapter {

    /**
     * Group titles; their size is the group count reported to the list.
     */
    protected ArrayList<String> mGroupList = new ArrayList<String>();
    /**
     * Children per group, aligned by index with mGroupList; an entry may be null, which
     * getChildrenCount reports as zero children.
     */
    protected ArrayList<List<T>> mChildList = new ArrayList<List<T>>();
    public Context mContext;

    private Gson gson = new Gson();

    /**
     * 重置整个listview数据源
     *
     * @param collection
     */
    public void setmGroupList(Collection<String> collection) {
        // Does not notify the list; call setmChildList afterwards so the change is shown and both
        // lists match in size.
        mGroupList.clear();
        mGroupList.addAll(collection);
    }

    /**
     * 重置整个listview数据源
     *
     * @param collection
     */
    public void setmChildList(Collection<List<T>> collection) {
        mChildList.clear();
        mChildList.addAll(collection);
        notifyDataSetChanged();
    }

    public void removeParent(int group) {
        // Removes the same index from both lists so titles and children stay aligned; an index
        // outside 0 to size minus one throws IndexOutOfBoundsException from the first remove.
        mGroupList.remove(group);
        mChildList.remove(group);
        notifyDataSetChanged();
    }

    /**
     * 重置某个子view
     *
     * @param group
     * @param collection
     */
    public void setChild(int group, List<T> collection) {
        // Replaces the whole list for one existing group; group must be below the current
        // child-list size, since ArrayList.set does not append.
        mChildList.set(group, collection);
        notifyDataSetChanged();
    }

    /**
     * 父头插入
     *
     * @param collection
     */
    public void addChild(List<T> collection, String title) {
        mChildList.add(collection);
        mGroupList.add(title);
        notifyDataSetChanged();
    }

    /**
     * 子view 添加
     *
     * @param bean
     * @param index
     */
    public void addChildChild(T bean, int index) {
        // Works on a copy of the group's list and stores the copy back, so the list object the
        // caller passed in earlier is not changed.
        List<T> now = new ArrayList<>(mChildList.get(index));
        now.add(bean);
        mChildList.set(index, now);
        notifyDataSetChanged();
    }

    /**
     * 添加 插入特定位置
     *
     * @param collection
     */
    public void addChildPosition(List<T> collection, String title, int position) {
        // position may range from 0 to the current size; inserting at 1 into groups [A, B] gives
        // [A, new, B] in both lists.
        mChildList.add(position, collection);
        mGroupList.add(position, title);
        notifyDataSetChanged();
    }

    /**
     * 添加
     *
     * @param collection
     */
    public void addChildTop(List<T> collection, String title) {
        // Every existing group shifts up one index, so any group positions stored by callers
        // become stale.
        mChildList.add(0, collection);
        mGroupList.add(0, title);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupList != null ? mGroupList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when there are no groups or the group's child list is null.
        if (mChildList == null || mChildList.isEmpty() || mChildList.get(groupPosition) == null) {
            return 0;
        }
        return mChildList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the group titles, so an expanded group keeps its id when groups are
        // inserted or removed before it.
        return mGroupList.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return null;
    }

    public ArrayList<List<T>> getmChildList() {
        return mChildList;
    }

    public ArrayList<String> getmGroupList() {
        return mGroupList;
    }
}
