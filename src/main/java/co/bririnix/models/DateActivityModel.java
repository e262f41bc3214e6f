/*
 * Serializable record of a date activity venue with public fields; instances sort by numeric
 * distance.
 */
package co.bririnix.models;

import co.bririnix.utils.text.StringUtil;

import java.io.Serializable;

public class DateActivityModel implements Comparable<DateActivityModel>, Serializable {

	private static final long						serialVersionUID	= 2130282970718047969L;

	public String									id;
	public String									createdOn;
	public String									updateOn;
	public String									dateActivityCategoryId;
	public String									locationName;
	public String									locationAddress;
	public String									locationContactNumber;
	public String									rating;
	public String									distance;
	public String									description;
	public String									availableSlots;
	public String									additionalInformation;

	public String									imageUrl			= null;

	public String									locationSpecialty;
	public String									openingHours;
	public String									locationPrivilege;

	/**
	 * Sorts in ascending order by distance parsed as a float. A distance that StringUtil.isEmpty
	 * reports as empty counts as 0, so it sorts before every positive distance. A non-numeric
	 * distance makes Float.parseFloat throw NumberFormatException. Example: "2.5" against "10"
	 * compares 2.5 with 10 and returns -1.
	 */
	@Override
	public int compareTo(DateActivityModel another) {
		float a;
		if (StringUtil.isEmpty(distance)) {
			a = 0.0f;
		} else {
			a = Float.parseFloat(distance);
		}
		float b;
		if (StringUtil.isEmpty(another.distance)) {
			b = 0.0f;
		} else {
			b = Float.parseFloat(another.distance);
		}
		if (a > b) {
			return 1;
		} else if (a < b) {
			return -1;
		} else {
			return 0;
		}
	}

}
