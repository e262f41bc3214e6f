/*
 * Serializable answer with an id and description, used through public fields.
 */
package co.bririnix.models;

public class AnswerModel implements java.io.Serializable {
	public String id;
	public String description;
	

	
}
