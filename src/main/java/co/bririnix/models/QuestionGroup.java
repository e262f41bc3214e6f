/*
 * Groups questions under an id, name, description and optional image URL, keeping the questions in
 * a string-keyed map that stays null until assigned.
 */
package co.bririnix.models;

import java.util.Map;

public class QuestionGroup {
	public String imageUrl = null;
	public String id;
	public String name;
	public String description;

	public Map<String, QuestionModel> questionModels = null;
}
