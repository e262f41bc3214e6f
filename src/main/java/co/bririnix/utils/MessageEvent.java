/*
 * Names events by constant alone, carrying no data: load outcomes for home, profile, matches,
 * chat, Q&A and datebook screens, user menu actions, and list or page state changes.
 */
package co.bririnix.utils;

public enum MessageEvent {
    getHomeDataSuccess,
    getHomeDataFail,
    getProfileDataSuccess,
    getProfileMatchesSuccess,
    getPotentialMatchesSuccess,
    getChatConversationSuccess,
    getChatConversationFail,
    getQaConversationSuccess,
    getQaConversationFail,
    getDatebookSuccess,
    getDatebookFail,
    uploadPurchaseSuccessful,
    ellipsisReportUser,
    ellipsisBlockUser,
    ellipsisUnBlockUser,
    dateBookListFragmentNotAttached,
    dateBookAttachedCount,
    questionPageChanged,
    profileDeactiveOrActive,
    favouriteListTitleHide,
    favouriteListTitleShow,
    switchToChatList,
    ACTION_GET_DATEACTIVITY_GROUP
}
