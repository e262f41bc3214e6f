// Stand-in for the Branch SDK's BranchError (the link stand-in never fails).
package io.branch.referral;

public class BranchError {
}
