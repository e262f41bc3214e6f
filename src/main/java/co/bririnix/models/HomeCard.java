/*
 * Serializable card content with a title, description, image URL, link and button label as public
 * strings.
 */
package co.bririnix.models;

import java.io.Serializable;

public class HomeCard implements Serializable {

	
	private static final long	serialVersionUID	= 3083014472187352626L;
	
	public String title; 
	public String description; 
	public String imageUrl;
	public String link;
	public String buttonLabel;
	
	
}
