package ru.rp5.rp5weatherhorizontal.model;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ForecastDaysMap extends LinkedHashMap<String,TextView> {

	public String currentSelectedDay = null;

	/**
	 * Находит TextView левее значения оси X, или последний.
	 */
	public TextView getTitleDayThatShouldSelect(int leftBorder,boolean endList){
		// Keys are walked from last to first, so the match returned is the rightmost day whose
		// left edge lies left of leftBorder.
		List<String> keys = new ArrayList<String>(keySet());
		Collections.reverse(keys);
		Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// When endList is true the last inserted key is chosen at once, whatever its position.
			if(endList){
				currentSelectedDay = key;
				return get( key );
			}

			int viewLeftBorder = getViewLeftBorder( key );
			if(viewLeftBorder < leftBorder){
				currentSelectedDay = key;
				return get( key );
			}
		}

		// Reached only when the map is empty, or no view starts left of leftBorder.
		return null;
	}

	/**
	 * For an unknown key this falls back to the last view in insertion order, and it returns 0
	 * only when the map is empty.
	 */
	public int getViewLeftBorder(String key){
		TextView textView = get( key );
		if(textView == null){
			for(TextView tv : values()){
				textView = tv;
			}
		}

		if(textView == null){
			return 0;
		}

		return textView.getLeft();
	}

}
