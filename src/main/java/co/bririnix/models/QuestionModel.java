/*
 * Describes one question, with its answers in answerlist and public flags for admin deletion,
 * favouring, checking and clicking. The flags start false and the list starts empty.
 */
package co.bririnix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionModel implements Serializable {
	public String id;
	public String description;
	public boolean isAdminDeleted;
	public boolean isFavoured = false;
	public String ownedProfileId = "";
	public boolean isChecked = false;
	public boolean isClick = false;
	
	public String getOwnedProfileId() {
	  return ownedProfileId;
  }
	public void setOwnedProfileId(String ownedProfileId) {
	  this.ownedProfileId = ownedProfileId;
  }
	public boolean isFavoured() {
		return isFavoured;
	}
	public void setisFavoured(boolean isFavoured) {
		this.isFavoured = isFavoured;
	}
	public boolean isAdminDeleted() {
		return isAdminDeleted;
	}
	public void setAdminDeleted(boolean isAdminDeleted) {
		this.isAdminDeleted = isAdminDeleted;
	}
	public List<AnswerModel> answerlist = new ArrayList<AnswerModel>();
	
	/**
	 * When the field is null, this returns a new empty list that is not stored, so items added to
	 * it are lost. To add answers, write to answerlist directly or assign the field first.
	 */
	public List<AnswerModel> getAnswerlist() {
		if (answerlist == null) {
			return new ArrayList<AnswerModel>();
		}
  	return answerlist;
  }
}
