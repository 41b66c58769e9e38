package ru.rp5.rp5weatherhorizontal.model;

/**
 * Plain holder; every field may be null.
 */
public class PointItemHolder {
	
	public Integer pointId;
	public String pointName;
	public String pointNameLanguage;
	
}
