/*
 * Sends player and link commands to an HTTP server and turns each reply into a Java value. Every
 * public method fetches one fixed path through the single ServerConnection built at construction.
 * Plain-text replies become booleans, a float or a string. JSON replies are parsed with the one
 * shared Gson instance into PlayerResponse, Song or a list of Song, and cover requests return the
 * raw body bytes. No state changes after construction, so this class needs no particular call
 * order.
 */
package org.evvefen.client.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.evvefen.common.response.PlayerResponse;
import org.evvefen.common.response.Song;

public class Connector implements OrangeConnector {
	private ServerConnection connection;
	private Gson gson;

	/**
	 * Defaults to localhost by delegating to the one-argument constructor, which in turn supplies
	 * port 40000.
	 */
	public Connector() {
		this("localhost");
	}

	public Connector(String host) {
		this(host, 40000);
	}

	public Connector(String host, int port) {
		connection = new ServerConnection(host, port);
		this.gson = new Gson();
	}

	/**
	 * Returns the body as one string; ServerConnection joins the lines without their terminators,
	 * so a trailing newline never reaches the parsers below.
	 */
	private String getResponse(String urlPath) throws IOException {
		return connection.getUrlContent(urlPath);
	}

	/**
	 * Used for covers, where the body is binary and must not pass through a UTF-8 reader.
	 */
	private byte[] getResponseAsByteArray(String urlPath) throws IOException {
		return connection.getUrlData(urlPath);
	}

	/**
	 * Only the raw PlayerResponse class reaches Gson, so T is unchecked and never guides how the
	 * payload is parsed.
	 */
	private <T> PlayerResponse<T> deserializeResponse(String urlPath) throws IOException {
		return gson.fromJson(getResponse(urlPath), PlayerResponse.class);
	}

	private JsonElement deserializeAsJsonElement(String urlPath) throws IOException {
		return new JsonParser().parse(getResponse(urlPath));
	}

	/**
	 * Expects a JSON object that wraps the song under the "response" member; a body that is not an
	 * object makes getAsJsonObject throw IllegalStateException.
	 */
	private Song deserializeCurrentSong(String urlPath) throws IOException {
		JsonObject jsonObject = deserializeAsJsonElement(urlPath).getAsJsonObject();
		Type type = new TypeToken<Song>() {
		}.getType();

		return gson.fromJson(jsonObject.get("response"), type);
	}

	/**
	 * Here the body itself must be a JSON array; the anonymous TypeToken keeps the ArrayList<Song>
	 * element type so Gson builds Song objects rather than generic maps.
	 */
	private ArrayList<Song> deserializeListSongs(String urlPath) throws IOException {
		Type type = new TypeToken<ArrayList<Song>>() {
		}.getType();
		return gson.fromJson(getResponse(urlPath), type);
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Requests the same /net/unlink path as disconnect.
	 */
	public boolean closeConnection() throws IOException {
		return Boolean.valueOf(getResponse("/net/unlink"));
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#isConnected()
	 */
	public boolean isConnected() throws IOException {
		// Boolean.valueOf yields true only for the text "true" in any letter case; any other body,
		// including an empty one, reads as false.
		return Boolean.valueOf(getResponse("/net/islinked"));
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#isPlayerStarted()
	 */
	public boolean isPlayerStarted() throws Exception {
		return Boolean.valueOf(getResponse("/player/music/isstarted"));
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#connect()
	 */
	public boolean connect() throws IOException {
		return Boolean.valueOf(getResponse("/net/link"));
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#startPlayer()
	 */
	public PlayerResponse startPlayer() throws IOException {
		return deserializeResponse("/player/music/start");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#play(String)
	 */
	public PlayerResponse play(String path) throws IOException {
		// The path is appended unchanged after a slash, so a value holding slashes adds further
		// path segments.
		return deserializeResponse("/player/music/play" + "/" + path);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#stop()
	 */
	public PlayerResponse stop() throws IOException {
		return deserializeResponse("/player/music/stop");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#resume()
	 */
	public PlayerResponse resume() throws IOException {
		return deserializeResponse("/player/music/resume");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#pause()
	 */
	public PlayerResponse pause() throws IOException {
		return deserializeResponse("/player/music/pause");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#next()
	 */
	public PlayerResponse next() throws IOException {
		return deserializeResponse("/player/music/next");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#prev()
	 */
	public PlayerResponse prev() throws IOException {
		return deserializeResponse("/player/music/prev");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#mute()
	 */
	public PlayerResponse mute() throws IOException {
		return deserializeResponse("/player/music/mute");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#unmute()
	 */
	public PlayerResponse unmute() throws IOException {
		return deserializeResponse("/player/music/unmute");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getGain()
	 */
	public float getGain() throws IOException {
		// Float.parseFloat throws NumberFormatException if the body is not a number, for example
		// an empty reply.
		return Float.parseFloat(getResponse("/player/music/getgain"));
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#setGain(float)
	 */
	public PlayerResponse setGain(float volume) throws IOException {
		// The float is written in its default string form, so 0.5f gives
		// /player/music/setgain/0.5.
		return deserializeResponse("/player/music/setgain" + "/" + volume);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#shutdown()
	 */
	public PlayerResponse shutdown() throws IOException {
		return deserializeResponse("/player/music/shutdown");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#seek(int)
	 */
	public PlayerResponse seek(int secs) throws IOException {
		return deserializeResponse("/player/music/seek" + "/" + secs);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#seekFld(int, boolean)
	 */
	public PlayerResponse seekFld(int jumps, boolean isNext) throws IOException {
		// Both arguments become path segments, so 3 and true give /player/music/seekFld/3/true.
		return deserializeResponse(
				"/player/music/seekFld" + "/" + jumps + "/" + isNext);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#gotoSecond(int)
	 */
	public PlayerResponse gotoSecond(int sec) throws IOException {
		return deserializeResponse("/player/music/goto" + "/" + sec);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getCoverFromCurrent()
	 */
	public byte[] getCoverFromCurrent() throws IOException {
		return getResponseAsByteArray("/player/music/currentcover");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getCover(String)
	 */
	public byte[] getCover(String path) throws IOException, ClassNotFoundException {
		return getResponseAsByteArray("/player/music/cover" + "/" + path);
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getCurrentInfo()
	 */
	public Song getCurrentInfo() throws IOException, ClassNotFoundException {
		return deserializeCurrentSong("/player/music/current");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getListSongs()
	 */
	public ArrayList<Song> getListSongs() throws IOException {
		return deserializeListSongs("/player/music/list");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#getProgress()
	 */
	public String getProgress() throws IOException {
		// Returned exactly as the server sent it, minus line breaks, with no parsing.
		return getResponse("/player/music/progress");
	}

	/**
	 * @see org.evvefen.client.net.OrangeConnector#disconnect()
	 */
	public boolean disconnect() throws IOException {
		return Boolean.valueOf(getResponse("/net/unlink"));
	}
}
