package ru.rp5.rp5weatherhorizontal.model;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.view.MainScreenSpinner;

public class MainViewHolder {
	
	public MainScreenSpinner citiesView;
	public LinearLayout spinnerContainer;
	public FrameLayout mainView;
	
	/**
	 * findViewById returns null when root lacks the id, so fields may be null for other layouts.
	 */
	public MainViewHolder(View root){
		citiesView = root.findViewById( R.id.cities );
		spinnerContainer = root.findViewById( R.id.spinnerContainer );
		mainView = root.findViewById( R.id.main );
	}

}
