package com.ralralix.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list/grid adapter for one row layout. getView gets the row's ViewHolder (inflating layoutId
 * when there is no view to reuse) and hands it to convert with the row's item.
 * getItemId returns the position, so click handlers can index their data with (int) id even when
 * the list adds a header.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	// Private, so an anonymous subclass's own captured locals and fields keep their names.
	private final Context context;
	private List<T> datas;
	private final int layoutId;

	/**
	 * The last argument is always 0 at the callers and is not used.
	 */
	public CommonAdapter(Context context, List<T> datas, int layoutId, int unused) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(position, holder, getItem(position));
		return holder.getConvertView();
	}

	/** Binds one row: fill the holder's views from item. */
	public abstract void convert(int position, ViewHolder helper, T item);

	/** Shows a new list of items. */
	public void reflashData(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
}
