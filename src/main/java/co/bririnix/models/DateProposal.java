/*
 * Serializable date proposal between two profiles, with up to three time choices, a confirmed
 * choice, cancellation and rejection state, ratings, feedback entries and the linked activity.
 * Proposals sort so that the most recently updated one comes first.
 */
package co.bririnix.models;

import co.bririnix.utils.text.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class DateProposal implements Comparable<DateProposal>, Serializable {

	private static final long			serialVersionUID		= 7410929202573708531L;

	public String						id;
	public String						createdOn;
	public String						fromProfileId;
	public String						toProfileId;
	public String						firstChoiceDateTime;
	public String						secondChoiceDateTime;
	public String						thirdChoiceDateTime;
	public String						confirmedChoice			= "0";
	public String						cancelledReasons;
	public boolean						cancelled;
	public String						rejectedReasons;
	public boolean						rejected;
	public String						category;
	public String						respondingProfileId;

	public Boolean						dateHappened;
	public Boolean						requireFeedback;
	public float									dateRating;
	public float									opposingDateRating 		= 0;

	public String						reservationSource;

	public String						version;
	public String						updateOn;

	public int							showFeedbackType		= 0;
	public DateActivityModel			dateActivity;
	public ProfileMatchModel			profileMatchModel		= null;
	/**
	 * Null until assigned, unlike DateActivityGroup's map, so readers must check it before use.
	 */
	public Map<String, DateProposalFeedback>	dateProposalFeedbacks	= null;

	public int							type					= 0;
	public int							titleType				= 0;

	/* Most recently updated proposals sort first */
	@Override
	public int compareTo(DateProposal another) {
		// updateOn is parsed as a long and an empty value counts as 0, so proposals with no update
		// time sort last. Returning 1 when this proposal is older reverses the natural order: 100
		// against 200 gives 1, which puts the other proposal first. A non-numeric value throws
		// NumberFormatException.
		long a;
		if (StringUtil.isEmpty(updateOn)) {
			a = 0;
		} else {
			a = Long.parseLong(updateOn);
		}
		long b;
		if (StringUtil.isEmpty(another.updateOn)) {
			b = 0;
		} else {
			b = Long.parseLong(another.updateOn);
		}
		if (a < b) {
			return 1;
		} else if (a == b) {
			return 0;
		} else {
			return -1;
		}

	}
}
