/*
 * Holds string keys for the home screen and the profile-match flow as public constants with no
 * behaviour. Other code compares or looks up these exact strings, so editing a value changes which
 * entry it refers to while the Java name stays the same.
 */
package co.bririnix.configs;

public class HomeConfig {
    public static final String PROFILE_MATCH_NIL_MESSAGE = "profileMatch:nil";
    public static final String PROFILE_MATCH_LIKED_MESSAGE = "profileMatch:liked";

    /**
     * The modal keys put a leading modal: segment before profileMatch:, so they can never equal
     * the two plain profileMatch values above.
     */
    public static final String MODAL_MUTUALLIKED = "modal:profileMatch:mutualLiked";
    public static final String MODAL_GOT_LIKED = "modal:profileMatch:gotLikedMessage";
    public static final String MODAL_GOT_LIKED_AFTER_PASS = "modal:profileMatch:gotLikedAfterPassed";

    /**
     * Every key from here to the end of the class begins with home:.
     */
    public static final String MY_PROFILE_DEACTIVED_MESSAGE = "home:profileDeactivated";
    public static final String MY_PROFILE_APPROVED_MESSAGE = "home:profileApproved";
    public static final String MY_PROFILE_PENDING_APPROVAL_MESSAGE = "home:profilePendingApproval";
    public static final String MY_PROFILE_JUMPTOPROFILE_MESSAGE = "home:jumpToMyProfile";
    public static final String MY_PROFILE_NO_MATCH_MESSAGE = "home:profileNoMatch";
    public static final String MY_PROFILE_MATCH_LIKED_MESSAGE = "home:profileMatchLiked";
    public static final String MY_PROFILE_MATCH_MUTUAL_LIKED_MESSAGE = "home:profileMatchMutualLiked";
    public static final String MY_PROFILE_MATCH_PASSED_MESSAGE = "home:profileMatchPassed";
    public static final String MY_PROFILE_CLOCK_MESSAGE = "home:clock";
    public static final String MY_PROFILE_PROFILEQUESTIONS_MESSAGE = "home:profileQuestions";
    public static final String MY_PROFILE_CUSTOMCARDSLIST = "home:customCardsList";
    public static final String MY_PROFILE_COPY_RUNNING = "home:copyToPmIsRunning";
    public static final String MY_PROFILE_PROMPT_DATEPROPOSAL = "home:promptDateProposal";
    public static final String MY_PROFILE_STORE_CONFIGURATIONS = "home:storeConfigurations";
}
