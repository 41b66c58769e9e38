package ru.rp5.rp5weatherhorizontal.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Field names map to JSON keys through SerializedName; fraction and fogPosibility rely on matching
 * keys.
 */
@Data
public class ForecastPhenomenon{

	@SerializedName("pr_type")
	private String type;
	@SerializedName("pr_intensity")
	private Integer intensity;
	@SerializedName("val_rain_mm")
	private Double valRainMm;
	@SerializedName("val_rain_inch")
	private Double valRainInch;
	@SerializedName("val_snow_mm")
	private Double valSnowMm;
	@SerializedName("val_snow_inch")
	private Double valSnowInch;
	private Integer fraction;
	private Integer fogPosibility;
	
	
	/**
	 * Any preference other than "inches" selects millimetres, including an unset preference, which
	 * defaults to "mm".
	 */
	public Double getPrecipitationWater(){
		if("inches".equals(MeasureEnum.PRECIPITATION.getPreferenceValue())){
			return valRainInch;
		}
		else {
			return valRainMm;
		}
	}
	
	/**
	 * Same unit rule as rain: only "inches" selects the inch value.
	 */
	public Double getPrecipitationSnow(){
		if("inches".equals(MeasureEnum.PRECIPITATION.getPreferenceValue())){
			return valSnowInch;
		}
		else {
			return valSnowMm;
		}
	}

}
