package co.bririnix.listeners;

import co.bririnix.models.GroupModel;

/**
 * @brief Callback to listen to the group browse action(click, scroll ...)
 */
public interface GroupBrowseListener {
	
	/**
	 * The listener invoke this method when user selects a group on listview or group page
	 * @param groupModel the selected group
	 */
	public void onItemSelected(int position, GroupModel groupModel);
}
