/*
 * Serializable feedback for one date proposal, with snake_case fields and answers named
 * q<question>_<part>. Text answers start as null and numeric answers start at 0.
 */
package co.bririnix.models;

import java.io.Serializable;

public class DateProposalFeedback implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public String				id;
	public String				date_proposal_id;
	public String				created_by;
	public String				created_on;
	public String				updated_by;
	public String				updated_on;

	public String				version;
	public String				profile_id;

	/**
	 * An unanswered numeric field stays at 0, so it cannot be told apart from an answer of 0.
	 */
	public String				q1_1				= null;

	public String				q2_1				= null;

	public int					q3_1				= 0;

	public String				q4_1				= null;

	public int					q4_2				= 0;

	public int					q4_3				= 0;

	public int					q5_1				= 0;

	public int					q5_2				= 0;

	public int					q5_3				= 0;

	public int					q5_4				= 0;

	public String				q6_1				= null;

	public String				q6_2				= null;

	public String				q7_1				= null;

	public int					q7_2				= 0;

	public int					q7_3				= 0;

	public String				q8_1				= null;

	public String				q8_2				= null;

	public String				q8_3				= null;

}
