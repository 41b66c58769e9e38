package ru.rp5.rp5weatherhorizontal.db;

/**
 * Plain data holder for one row, with public fields and no logic.
 */
@SuppressWarnings("unused")
public class PointWeatherData {
	public int pointId;
	public int position;
	public String		condition, archive, oneHour, threeHour, sixHour;

	//----------------------------------------------------------
	PointWeatherData(){
	}

	//----------------------------------------------------------
	//constructor
	public PointWeatherData(int pointId, int position, String condition, String archive,
			String oneHour, String threeHour, String sixHour) {
						this.pointId = pointId;
						this.position = position;
		this.condition = condition;
		this.archive = archive;
						this.oneHour = oneHour;
						this.threeHour = threeHour;
						this.sixHour = sixHour;
	}
	
}
