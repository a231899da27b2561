package org.evvefen.common.response;

/**
 * A song on the server: its path there, as play and getCover take it, and its title.
 */
public class Song {
	/**
	 * The key that play and getCover take, such as "A/one.wav" in the tests.
	 */
	private String path;
	private String title;

	public Song(String path, String title) {
		this.path = path;
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}
}
