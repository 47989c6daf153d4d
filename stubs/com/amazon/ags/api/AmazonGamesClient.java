// Stand-in for the Amazon game services SDK, which no registry serves: a client that is never
// signed in and does no network work.
package com.amazon.ags.api;

import com.amazon.ags.api.leaderboards.LeaderboardsClient;

public class AmazonGamesClient {

	private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboardsClient;
	}
}
