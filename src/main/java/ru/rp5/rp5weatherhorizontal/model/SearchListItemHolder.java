package ru.rp5.rp5weatherhorizontal.model;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Per-row view cache; position identifies the list row.
 */
public class SearchListItemHolder {
	
	public int position;
	public TextView innerText;
	public LinearLayout delete;
}
