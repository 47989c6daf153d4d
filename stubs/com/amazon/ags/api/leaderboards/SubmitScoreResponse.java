// Stand-in for the Amazon game services SDK, which no registry serves: answer to a score submission.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {

	private final boolean error;

	public SubmitScoreResponse(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}
}
