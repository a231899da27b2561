/*
 * Each test gets a fresh temporary music folder, a new OrangeStandIn HTTP server on it and a new
 * Connector pointed at that server, and the server is stopped afterwards, so no link, start, song
 * or gain state carries over between tests. The tests compare Connector's results with the
 * statuses, song maps, numbers and bytes the server answers.
 */
package org.evvefen.client.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.evvefen.common.response.PlayerResponse;
import org.evvefen.common.response.Song;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.OrangeStandIn;

/** Drives the stand-in server through Connector over a folder of four songs in three folders. */
class ConnectorTest {
	/**
	 * Written as both cover files; the cover tests compare the returned arrays with it byte for
	 * byte, so any byte changed in transit fails them.
	 */
	private static final byte[] COVER = { (byte) 0xFF, (byte) 0xD8, 0, 10, 13, 42 };
	private HttpServer server;
	private Connector player;

	@BeforeEach
	void startServer(@TempDir Path music) throws IOException {
		Files.createDirectories(music.resolve("A"));
		Files.createDirectories(music.resolve("B"));
		// The songs sort by path as A/one.wav, A/two.wav, B/three.mp3, Live/Café Song.wav; next,
		// prev and the folder jumps below rely on that order.
		for (String song : new String[] { "A/one.wav", "A/two.wav", "B/three.mp3" }) {
			Files.write(music.resolve(song), new byte[] { 1 });
		}
		// Only A/one.wav gets a cover; A/two.wav has none, which answersErrorsForWhatIsNotThere
		// relies on.
		Files.write(music.resolve("A/one.jpg"), COVER);
		Files.createDirectories(music.resolve("Live"));
		// A path with a space and a non-ASCII letter, with a .png cover, checks that such a path
		// reaches the server unchanged.
		Files.write(music.resolve("Live/Café Song.wav"), new byte[] { 1 });
		Files.write(music.resolve("Live/Café Song.png"), COVER);
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address for the Connector.
		server = OrangeStandIn.start(music, 0);
		player = new Connector("localhost", server.getAddress().getPort());
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	/** The raw PlayerResponse carries the song as a map. */
	private static Object path(PlayerResponse<?> answer) {
		return ((Map<?, ?>) answer.getResponse()).get("path");
	}

	@Test
	void linksAndUnlinks() throws Exception {
		assertFalse(player.isConnected());
		assertTrue(player.connect());
		assertTrue(player.isConnected());
		assertTrue(player.disconnect());
		assertFalse(player.isConnected());
		// Links again so that closeConnection is also checked from the linked state.
		player.connect();
		assertTrue(player.closeConnection());
		assertFalse(player.isConnected());
	}

	@Test
	void startsAndShutsDownThePlayer() throws Exception {
		assertFalse(player.isPlayerStarted());
		// The player's state begins as STOPPED, and no song has been played yet.
		assertEquals("STOPPED", player.startPlayer().getStatus());
		assertTrue(player.isPlayerStarted());
		// Unlike stop, shutdown also clears started, which isPlayerStarted then reports.
		assertEquals("STOPPED", player.shutdown().getStatus());
		assertFalse(player.isPlayerStarted());
	}

	@Test
	void playsASongByItsPath() throws Exception {
		player.startPlayer();
		PlayerResponse<?> answer = player.play("B/three.mp3");
		assertEquals("PLAYING", answer.getStatus());
		assertEquals("B/three.mp3", path(answer));
	}

	@Test
	void stopsPausesAndResumes() throws Exception {
		player.startPlayer();
		player.play("A/one.wav");
		assertEquals("PAUSED", player.pause().getStatus());
		assertEquals("PLAYING", player.resume().getStatus());
		assertEquals("STOPPED", player.stop().getStatus());
	}

	@Test
	void movesToNextAndPreviousSong() throws Exception {
		player.startPlayer();
		player.play("A/one.wav");
		// From index 0, next plays index 1, and prev then returns to index 0.
		assertEquals("A/two.wav", path(player.next()));
		assertEquals("A/one.wav", path(player.prev()));
	}

	@Test
	void jumpsFolders() throws Exception {
		player.startPlayer();
		player.play("A/two.wav");
		// The folders in order are A, B, Live; from A (0), a jump of 1 forward reaches B (1),
		// whose first song is B/three.mp3.
		assertEquals("B/three.mp3", path(player.seekFld(1, true)));
		// Going back from B reaches A's first song, A/one.wav, not A/two.wav, which was playing
		// before the jump.
		assertEquals("A/one.wav", path(player.seekFld(1, false)));
	}

	@Test
	void seeksAndGoesToASecond() throws Exception {
		player.startPlayer();
		player.play("A/one.wav");
		// Pausing stops the position from moving with the clock, so the reads are exact: goto 30
		// sets 30000 ms and reads "30", then seek -10 gives 30000 - 10000 = 20000 ms and reads
		// "20".
		player.pause();
		player.gotoSecond(30);
		assertEquals("30", player.getProgress());
		player.seek(-10);
		assertEquals("20", player.getProgress());
	}

	@Test
	void setsGainAndMutes() throws Exception {
		player.startPlayer();
		player.setGain(40);
		assertEquals(40f, player.getGain());
		player.mute();
		// Muting makes the server report 0 but keeps the stored gain, so unmute gives 40 back.
		assertEquals(0f, player.getGain());
		player.unmute();
		assertEquals(40f, player.getGain());
	}

	@Test
	void readsCovers() throws Exception {
		player.startPlayer();
		player.play("A/one.wav");
		// The cover for the current song is found beside it as A/one.jpg, the same file that
		// getCover reads for the path.
		assertArrayEquals(COVER, player.getCoverFromCurrent());
		assertArrayEquals(COVER, player.getCover("A/one.wav"));
	}

	@Test
	void readsTheCurrentSong() throws Exception {
		player.startPlayer();
		player.play("A/two.wav");
		Song song = player.getCurrentInfo();
		assertEquals("A/two.wav", song.getPath());
		// The title is the file name without its folder and extension.
		assertEquals("two", song.getTitle());
	}

	@Test
	void listsTheSongs() throws Exception {
		// No connect or start is needed here; the list holds only the .wav and .mp3 files, in
		// sorted path order, and leaves out the .jpg and .png covers.
		assertEquals(List.of("A/one.wav", "A/two.wav", "B/three.mp3", "Live/Café Song.wav"),
				player.getListSongs().stream().map(Song::getPath).collect(Collectors.toList()));
	}

	@Test
	void sendsPathsWholeAndGainAsGiven() throws Exception {
		player.startPlayer();
		// The server splits the call name from its argument only at the first slash, so the whole
		// path matches only if it arrives unchanged; otherwise play would answer ERROR.
		assertEquals("PLAYING", player.play("Live/Café Song.wav").getStatus());
		assertEquals("Café Song", player.getCurrentInfo().getTitle());
		assertArrayEquals(COVER, player.getCover("Live/Café Song.wav"));
		// The server stores whatever float arrives, so 0.5 reads back as 0.5 only if it is sent as
		// given.
		player.setGain(0.5f);
		assertEquals(0.5f, player.getGain());
	}

	@Test
	void answersErrorsForWhatIsNotThere() throws Exception {
		player.startPlayer();
		// A path that is not among the songs gets status ERROR.
		assertEquals("ERROR", player.play("A/missing.wav").getStatus());
		// The song exists but has no cover, so the server answers 404 with no body; the test
		// expects this to surface as an IOException.
		assertThrows(IOException.class, () -> player.getCover("A/two.wav"));
	}
}
