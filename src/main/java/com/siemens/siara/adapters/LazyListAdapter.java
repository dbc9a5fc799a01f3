/*
 * Base adapter over a greenDAO LazyList. It answers counts, items and ids from the list and leaves
 * view creation and binding to subclasses through newView and bindView. populated records whether
 * a list is set; reads check it, so with no list getCount gives 0, getItemAt gives null and
 * getItemId gives 0. setItems swaps lists and closes the old one, so the adapter takes ownership
 * of each list it is given.
 */
package com.siemens.siara.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.greenrobot.dao.query.LazyList;

import com.siemens.siara.model.DomainObject;

public abstract class LazyListAdapter<T extends DomainObject> extends BaseAdapter
{
	protected LazyList<T> items;
	protected boolean populated;
	protected Context context;

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	public LazyListAdapter(Context context, LazyList<T> items)
    {
		this.items = items;
		// A null list gives an empty adapter rather than an error in getCount.
		this.populated = items != null;
		this.context = context;
		notifyDataSetChanged();
	}

	public void setItems(LazyList<T> newItems)
	{
		// Passing the current list again does nothing, so the list is not closed while still in
		// use.
		if (newItems != this.items)
		{
			LazyList<T> oldItems = this.items;
			this.items = newItems;

			// The new list is set before the old one is closed, so the adapter never holds a
			// closed list.
			if (oldItems != null) oldItems.close();

			this.populated = this.items != null;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		int result = 0;

		if (populated && items != null)
		{
			result = items.size();
		}

		return result;
	}

	public T getItemAt(int i)
	{
		T item = null;

		if (populated && items != null)
		{
			item = items.get(i);
		}

		return item;
	}

	@Override
	public long getItemId(int i)
	{
		long id = 0;

		if (populated && items != null)
		{
			T item = items.get(i);
			if (item != null)
			{
				// Ids are the DAO ids, which is what lets hasStableIds return true; an unpopulated
				// adapter or a null item gives 0.
				id = item.getDaoId().longValue();
			}
		}

		return id;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	// create a view for the item if none can be reused, then bind the item to it
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Unlike getCount and getItemAt, this throws when no list is set.
		if(!populated)
		{
			throw new IllegalStateException("this should only be called when lazylist is populated");
		}

		T item = items.get(position);

		if (item == null)
		{
			throw new IllegalStateException("Item at position " + position + " is null");
		}

		if (convertView == null) convertView = newView(context, item, parent);

		bindView(convertView, context, item);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Without a list this returns null rather than throwing; with one it reuses convertView or
		// builds the view through createDropDownView.
		if(populated)
		{
			T cur = items.get(position);

			View v = convertView;

			if (v == null)
			{
				v = createDropDownView(context, cur, parent);
			}

			bindView(v, context, cur);

			return v;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Defaults to the normal row view; a subclass can override it to give the drop-down a
	 * different layout.
	 */
	public View createDropDownView(Context context, T data, ViewGroup parent)
    {
		return newView(context, data, parent);
	}

	public abstract View newView(Context context, T item, ViewGroup parent);

	public abstract void bindView(View view, Context context, T item);
}
