// Stand-in for the Branch SDK's BranchUniversalObject: links are not shortened by Branch but built here.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /** Answers the link's "$desktop_url" with its channel, feature and metadata as query parameters. */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse(linkProperties.getControlParams().get("$desktop_url")).buildUpon()
                .appendQueryParameter("channel", linkProperties.getChannel())
                .appendQueryParameter("feature", linkProperties.getFeature());
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        callback.onLinkCreate(link.build().toString(), null);
    }
}
