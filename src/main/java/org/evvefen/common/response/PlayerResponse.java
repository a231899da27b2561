package org.evvefen.common.response;

/**
 * The server's answer to a player command: the player's status and a payload in "response".
 */
public class PlayerResponse<T> {
	private String status;
	/**
	 * Its type depends on the command; the tests read song answers as a Map.
	 */
	private T response;

	public PlayerResponse(String status, T response) {
		this.status = status;
		this.response = response;
	}

	public String getStatus() {
		return status;
	}

	public T getResponse() {
		return response;
	}
}
