/*
 * Pairs a value with its content and a selection flag that starts false.
 */
package co.bririnix.models;

public class StringModel {
	public String value;
	public String content;
	public boolean isSelected = false;
}
