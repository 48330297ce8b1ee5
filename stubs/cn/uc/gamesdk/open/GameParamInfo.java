package cn.uc.gamesdk.open;

/** Stand-in for the UC game SDK's game parameters, of which it reads only the game id. */
public class GameParamInfo {
	private int gameId;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setEnableUserChange(boolean enableUserChange) {
	}

	public void setEnablePayHistory(boolean enablePayHistory) {
	}

	public void setOrientation(UCOrientation orientation) {
	}
}
