/*
 * Keeps message items of type T in a list for a RecyclerView adapter, with list-style editing and
 * lookup, while subclasses create and bind the view holders. The list passed to the constructor is
 * stored as is, so the caller and the adapter share it. None of the add, remove or clear methods
 * notify the RecyclerView, so callers must call the notify methods themselves after a change.
 */
package com.sysarel.zhongtian.im;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseMessageAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    /**
     * Never null after construction, because a null list argument is replaced by an empty
     * ArrayList.
     */
    protected List<T> mList;

    public BaseMessageAdapter(Context context) {
        this(context,new ArrayList<T>());
    }

    public BaseMessageAdapter(Context context, List<T> list) {
        this.mContext = context;
        if (list == null)
            this.mList = new ArrayList<>();
        else
            this.mList = list;
    }

    /**
     * This method's own T hides the class's item type and is inferred from where the result is
     * assigned. A view of the wrong type fails with ClassCastException at that assignment.
     */
    protected <T extends View> T findViewById(View view,int id) {
        return (T)view.findViewById(id);
    }

    /**
     * Scans from the end, so with duplicates the highest matching index wins: for [a, b, a],
     * searching for a gives 2. Returns -1 when the item is absent. The item must not be null,
     * since equals is called on it.
     */
    public int findPosition(T item) {
        int start = getCount();
        while(start-- > 0) {
            if (item.equals(getItem(start))) {
                return start;
            }
        }
        return -1;
    }

    /**
     * Uses the same backward scan, but compares the id that getItemId reports for each position.
     */
    public int findPosition(long itemId) {
        int start = getCount();
        while(start-- > 0) {
            if (getItemId(start) == itemId) {
                return start;
            }
        }
        return -1;
    }

    public void addCollection(Collection<T> addCollection) {
        mList.addAll(addCollection);
    }

    public void addCollection(int position,Collection<T> addCollection) {
        mList.addAll(position,addCollection);
    }

    /**
     * Adds the items in argument order; calling it with no items changes nothing.
     */
    public void addCollection(T ...items) {
        for(T item:items) mList.add(item);
    }

    public void add(T obj) {
        mList.add(obj);
    }

    public void add(T obj, int position) { mList.add(position,obj); }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    public void clear() {
        mList.clear();
    }

    public int getCount() {
        return mList == null? 0 : mList.size();
    }

    /**
     * A position at or past the end gives null instead of throwing, but a negative position still
     * reaches List.get.
     */
    public T getItem(int position) {
        if (mList == null) return null;
        return position < mList.size() ? mList.get(position) : null;
    }

    public int getHeaderViewsCount() {
        return 0;
    }

    public int getFooterViewsCount() {
        return 0;
    }

}
