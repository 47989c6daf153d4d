// Stand-in for the Amazon game services SDK, which no registry serves: scores are not sent, every
// submission answers with an error (not signed in).
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

public class LeaderboardsClient {

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object userData) {
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(true));
	}
}
