// Stand-in for Segment's Branch integration (not served by the reachable registry): a Segment
// integration that forwards identify and track calls to the Branch SDK.
package com.segment.analytics.android.integrations.branch;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.TrackPayload;
import io.branch.referral.Branch;
import org.json.JSONObject;

/**
 * Segment integration, key "Branch Metrics", passing identify user IDs and track events to the
 * Branch singleton; a null singleton skips both.
 */
public class BranchIntegration extends Integration<Branch> {
    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new BranchIntegration(Branch.getInstance());
        }

        @Override
        public String key() {
            return "Branch Metrics";
        }
    };

    private final Branch branch;

    BranchIntegration(Branch branch) {
        this.branch = branch;
    }

    @Override
    public void identify(IdentifyPayload identify) {
        if (branch != null && identify.userId() != null) branch.setIdentity(identify.userId());
    }

    @Override
    public void track(TrackPayload track) {
        if (branch != null) branch.userCompletedAction(track.event(), new JSONObject(track.properties()));
    }

    @Override
    public Branch getUnderlyingInstance() {
        return branch;
    }
}
