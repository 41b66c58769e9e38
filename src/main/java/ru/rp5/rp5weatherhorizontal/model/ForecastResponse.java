package ru.rp5.rp5weatherhorizontal.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * The list starts empty rather than null, so a reply without "response" still iterates safely.
 */
public class ForecastResponse {
	
	
	private LinkedList<Response> response = new LinkedList<Response>();


	public LinkedList<Response> getResponse() {
		return response;
	}
	
	/**
	 * Non-static inner classes: instances need an enclosing instance, which Gson supplies when
	 * deserializing.
	 */
	public class Response{
		
		/**
		 * Nested objects start as empty instances, so getters never return null unless the JSON
		 * holds an explicit null.
		 */
		@Getter
		private ForecastPhenomenon phenomenon = new ForecastPhenomenon();
		@Getter
		private int humidity = 0;
		@SerializedName("humidity_hint")
		@Getter
		private int humidityHint = 0;
		@Getter
		private Pressure pressure = new Pressure();
		@SerializedName("pressure_hint")
		@Getter
		private int pressureHint = 0;
		@SerializedName("wind_velocity")
		@Getter
		private WindVelocity windVelocity = new WindVelocity();
		@SerializedName("wind_gusts")
		@Getter
		private WindVelocity windGusts = new WindVelocity();

		@SerializedName("wind_velocity_hint")
		@Getter
		private int windVelocityHint = 0;
		@SerializedName("wind_direction")
		@Getter
		private int windDirection = 0;
		@SerializedName("wind_direction_hint")
		@Getter
		private int windDirectionHint = 0;
		@Getter
		private long gmt = 0;
		@SerializedName("gmt_string")
		@Getter
		private String gmtString = "";
		@Getter
		private long sunrise = 0;
		@Getter
		private long sunset = 0;
		@Getter
		private String moonrise = "";
		@Getter
		private String moonset = "";
		@SerializedName("moon_phase")
		@Getter
		private int moonPhase = 0;
		@SerializedName("moon_phase_hint")
		@Getter
		private String moonPhaseHint = "";
		@Getter
		private Temperature temperature = new Temperature();
		@SerializedName("feel_temperature")
		@Getter
		private Temperature feelTemperature = new Temperature();

		@SerializedName("cloud_cover")
		@Getter
		private CloudCover cloudCover = new CloudCover();
		@SerializedName("cloud_cover_hint")
		@Getter
		private CloudCoverHint cloudCoverHint = new CloudCoverHint();


		public class Temperature{

			/**
			 * Only c is public; callers should use getTemperature so the user's unit preference
			 * applies.
			 */
			@Getter
			private double c = 0;
			@Getter(AccessLevel.PACKAGE)
			private double f = 0;

			public double getTemperature(){

				// Only "f" selects Fahrenheit; any other value, "c" included, returns Celsius.
				if("f".equals(MeasureEnum.TEMPERATURE.getPreferenceValue())){
					return getF();
				}
				else {
					return getC();
				}
			}
		}

		public class Pressure{

			@Getter(AccessLevel.PACKAGE)
			private float mmhg = 0;
			@Getter(AccessLevel.PACKAGE)
			private float inhg = 0;
			@Getter(AccessLevel.PACKAGE)
			private float mbar = 0;
			@Getter(AccessLevel.PACKAGE)
			private float hpa = 0;

			/**
			 * Any value not matched below, including the default "mmhg", returns millimetres of
			 * mercury.
			 */
			public float getPressure(){

				String preferenceValue = MeasureEnum.PRESSURE.getPreferenceValue();
				if("inhg".equals(preferenceValue)){
					return getInhg();
				}
				else if("mbar".equals(preferenceValue)){
					return getMbar();
				}
				else if("hpa".equals(preferenceValue)){
					return getHpa();
				}
				else {
					return getMmhg();
				}
			}
		}

		public class CloudCover{

			@Getter
			private int pct = 0;
			@Getter(AccessLevel.PACKAGE)
			private int decimal = 0;
			@Getter(AccessLevel.PACKAGE)
			private int oktas = 0;

			/**
			 * Any value other than "decimal" or "oktas" returns percent, the default.
			 */
			public int getCloudCover(){

				String preferenceValue = MeasureEnum.CLOUD_COVER.getPreferenceValue();
				if("decimal".equals(preferenceValue)){
					return getDecimal();
				}
				else if("oktas".equals(preferenceValue)){
					return getOktas();
				}
				else {
					return getPct();
				}
			}

		}

		public class CloudCoverHint{

			@Getter(AccessLevel.PACKAGE)
			private String pct = "";
			@Getter(AccessLevel.PACKAGE)
			private String decimal = "";
			@Getter(AccessLevel.PACKAGE)
			private String oktas = "";

			/**
			 * Uses the same CLOUD_COVER preference as CloudCover, so the hint's unit always
			 * matches the value.
			 */
			public String getCloudCoverHint(){

				String preferenceValue = MeasureEnum.CLOUD_COVER.getPreferenceValue();
				if("decimal".equals(preferenceValue)){
					return getDecimal();
				}
				else if("oktas".equals(preferenceValue)){
					return getOktas();
				}
				else {
					return getPct();
				}
			}

		}

		public class WindVelocity{
			
			@Getter
			private int ms = 0;
			@Getter(AccessLevel.PACKAGE)
			private int kmh = 0;
			@Getter(AccessLevel.PACKAGE)
			private int mph = 0;
			@Getter(AccessLevel.PACKAGE)
			private int knots = 0;
			@Getter(AccessLevel.PACKAGE)
			private int bft = 0;
			
			/**
			 * Any unmatched preference returns metres per second, the default "ms".
			 */
			public int getWindVelocity(){
				String preferenceValue = MeasureEnum.WIND.getPreferenceValue();
				if("kmh".equals(preferenceValue)){
					return getKmh();
				}else if("mph".equals(preferenceValue)){
					return getMph();
				}else if("knots".equals(preferenceValue)){
					return getKnots();
				}else if("bft".equals(preferenceValue)){
					return getBft();
				}
				else {
					return getMs();
				}
			}
		
		}
		
	}

}
