/*
 * Runs one session against a player server given by optional host and port arguments: it connects,
 * starts the player, prints every listed song, plays the first one, then prints the current title
 * and progress, sets and reads the gain, reads the cover, shuts the player down and disconnects.
 */
import java.io.FileNotFoundException;
import java.util.List;

import org.evvefen.client.net.Connector;
import org.evvefen.common.response.Song;

/**
 * Drives an Orange Player server through Connector. Arguments: [host] [port], by default
 * localhost 40000.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Connector player = new Connector(args.length > 0 ? args[0] : "localhost",
				args.length > 1 ? Integer.parseInt(args[1]) : 40000);
		System.out.println("linked: " + player.connect());
		System.out.println("started: " + player.startPlayer().getStatus());
		List<Song> songs = player.getListSongs();
		for (Song song : songs) {
			System.out.println("  " + song.getPath() + " (" + song.getTitle() + ")");
		}
		System.out.println("play " + songs.get(0).getPath() + ": " + player.play(songs.get(0).getPath()).getStatus());
		System.out.println("current: " + player.getCurrentInfo().getTitle());
		System.out.println("progress: " + player.getProgress() + " s");
		player.setGain(50);
		System.out.println("gain: " + player.getGain());
		try {
			// Only a FileNotFoundException is caught here and taken to mean that the current song
			// has no cover; any other exception still ends main.
			System.out.println("cover: " + player.getCoverFromCurrent().length + " bytes");
		} catch (FileNotFoundException e) {
			System.out.println("cover: none");
		}
		System.out.println("shutdown: " + player.shutdown().getStatus());
		System.out.println("unlinked: " + player.disconnect());
	}
}
