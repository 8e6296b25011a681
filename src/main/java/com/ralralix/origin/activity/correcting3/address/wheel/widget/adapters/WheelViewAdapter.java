package com.ralralix.origin.activity.correcting3.address.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	
	
	/**
	 * Number of items the wheel can display.
	 */
	public int getItemsCount();
	
	
	/**
	 * Returns the view shown for index inside parent.
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Gets empty item view, or null if there is no empty item. Wheel uses returned view to fill wheel edges
	 * to make it infinite.
	 * 
	 * @param convertView the old view to reuse if possible. Can be null
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view or null
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	
	
	/**
	 * Observers registered here follow changes to the adapter's data until unregistered.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);

}
