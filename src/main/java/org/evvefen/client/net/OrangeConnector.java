/*
 * Declares the operations a client has for a player server: link checks, playback and volume
 * commands answered with PlayerResponse, seeking, cover images as bytes, and song details, the
 * song list and progress. Connector implements each of them by requesting one server path and
 * converting the reply.
 */
package org.evvefen.client.net;

import java.io.IOException;
import java.util.ArrayList;

import org.evvefen.common.response.PlayerResponse;
import org.evvefen.common.response.Song;

/**
 * Interface contained all methods to connect and interact with an Orange
 * Player Server.
 */
public interface OrangeConnector {
	boolean isConnected()throws IOException;
	boolean isPlayerStarted() throws Exception;

	boolean connect() throws IOException;
	PlayerResponse startPlayer() throws IOException;
	PlayerResponse play(String path) throws IOException;
	PlayerResponse stop() throws IOException;
	PlayerResponse resume() throws IOException;
	PlayerResponse pause() throws IOException;
	PlayerResponse next() throws IOException;
	PlayerResponse prev() throws IOException;
	PlayerResponse mute() throws IOException;
	PlayerResponse unmute() throws IOException;
	float getGain() throws IOException;
	PlayerResponse setGain(float volume) throws IOException;
	PlayerResponse shutdown() throws IOException;
	PlayerResponse seek(int secs) throws IOException;
	/**
	 * In Connector, jumps and isNext are both passed to the server as path segments.
	 */
	PlayerResponse seekFld(int jumps, boolean isNext) throws IOException;
	PlayerResponse gotoSecond(int sec) throws IOException;

	/**
	 * Cover data comes back as raw bytes rather than a parsed object.
	 */
	byte[] getCoverFromCurrent() throws IOException, ClassNotFoundException;
	byte[] getCover(String path) throws IOException, ClassNotFoundException;

	Song getCurrentInfo() throws IOException, ClassNotFoundException;

	ArrayList<Song> getListSongs() throws IOException;
	String getProgress() throws IOException;

	boolean disconnect() throws IOException;

}
