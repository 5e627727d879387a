/*
 * Keeps the rows of a RecyclerView adapter in a shared ArrayList and holds an inflater for
 * subclasses, which create and bind the views. None of the list methods here notify the
 * RecyclerView of a change, so a caller must send a notify call afterwards or the screen keeps
 * showing the old rows.
 */
package com.prisazo.phonenumberlookup.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter
{
    protected ArrayList<T> items = new ArrayList<>();
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    public ArrayList<T> getItems()
    {
        return items;
    }

    public void clear()
    {
        if(items!=null) {
            items.clear();
        }
    }

    public void removeItem(int position){
        if (items!=null&&items.size()>position){
            items.remove( position);
        }
    }

    /**
     * Puts t at index 0, with the same steps as insertItemAtStart; with clearList true the list
     * ends up holding only t.
     */
    public void prependItem(T t, boolean clearList){
        if (t == null) return;
        if (clearList)
            items.clear();
        items.add(0, t);
    }

    /**
     * A null list is ignored, so clearList has no effect in that case.
     */
    public void addItems(ArrayList<T> list, boolean clearList)
    {
        if (list == null) return;
        if (clearList)
            items.clear();
        items.addAll(list);
    }

    public void appendItem(T t, boolean clearList)
    {
        if (t == null) return;
        if (clearList)
            items.clear();
        items.add(t);
    }

    public void insertItemAtStart(T t, boolean clearList)
    {
        if (t == null) return;
        if (clearList)
            items.clear();
        items.add(0, t);
    }
}
