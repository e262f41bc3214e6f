// Stand-in for the Branch SDK's Branch: only its link listener type is used.
package io.branch.referral;

public class Branch {
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
