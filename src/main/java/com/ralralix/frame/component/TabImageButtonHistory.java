/*
 * Tracks ImageButton instances in a static, lazily created list used as a stack: add pushes,
 * goback pops the newest, and the other methods look up or drop entries by position or identity.
 * Every method except add and goback treats a missing list as empty.
 */
package com.ralralix.frame.component;

import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class TabImageButtonHistory {
	public static List<ImageButton> historys =null;
	public static void add(ImageButton imageButton){
		if(historys==null){
			historys = new ArrayList<ImageButton>();
		}
		historys.add(imageButton);
	}
	
	public static void goback(){
		if(historys==null){
			historys = new ArrayList<ImageButton>();
		}
		// Popping an empty history does nothing rather than throwing IndexOutOfBoundsException.
		if(!historys.isEmpty()){
			historys.remove(historys.size() - 1);
		}
	}
	
	public static ImageButton getImageButton(int index){
		// Returns null before the first add or when index is past the end.
		return   historys==null || historys.size()<=index?null:historys.get(index);
	}
	
	public static int getIndex(ImageButton imageButton){
		int index = -1;
		if(historys!=null){
			for (int i = 0; i < historys.size(); i++) {
				if(historys.get(i) == imageButton){
					index = i;
					break;
				}
			}
		}else{
			return index;
		}
		return index;
	}
	
	public static boolean remove(int index){
		if(historys==null || historys.size()<=index){
			return false;
		}else{
			historys.remove(index);
			return true;
		}
	}
	
	public static boolean remove(ImageButton imageButton){
		if(historys==null){
			return false;
		}else{
			return historys.remove(imageButton);
		}
	}
	
	public static void removeOthers(ImageButton imageButton){
		if(historys!=null){
			int count = historys.size();
			// walk backwards so removals don't shift the indices still to visit
			for (int i = count - 1; i >= 0; i--) {
				 ImageButton itemActivity = historys.get(i);
				if(itemActivity!=imageButton){
					historys.remove(i);
				}
			}
		}
	}
	
	public static void removeAll(){
		if(historys!=null){
			int count = historys.size();
			for (int i = 0; i < count; i++) {
				// Always removes the head, since each removal shifts the rest down; removing index
				// i here would skip entries.
				historys.remove(0);
			}
		}
	}

}
