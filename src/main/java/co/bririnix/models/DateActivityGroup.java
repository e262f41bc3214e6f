/*
 * Named group of date activities with an image, a map keyed by string, and reservation settings;
 * the map starts out empty.
 */
package co.bririnix.models;

import java.util.HashMap;
import java.util.Map;

public class DateActivityGroup {

	public String									imageUrl;
	public String									name;
	public Map<String, DateActivityModel>			dateActivityMap	= new HashMap<String, DateActivityModel>();

	public boolean									automaticallyPlaceReservation;
	public String									reservationSource;

}
