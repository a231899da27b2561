/*
 * A plain stand-in for the Orange Player server, which can't be had here. It plays no sound: it
 * keeps the player's state (link, started, current song, position, gain) and answers each GET
 * from that state and from the music folder it is given.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.evvefen.common.response.PlayerResponse;
import org.evvefen.common.response.Song;

public class OrangeStandIn implements HttpHandler {
	private static final Gson GSON = new Gson();
	private final Path root;
	private final List<Song> songs = new ArrayList<>();
	private boolean linked, started, muted;
	private String state = "STOPPED";
	private int current = -1;
	private long position, since; // position in ms as of the time 'since'
	private float gain = 1;

	OrangeStandIn(Path root) throws IOException {
		this.root = root;
		try (Stream<Path> files = Files.walk(root)) {
			files.filter(f -> Files.isRegularFile(f) && f.getFileName().toString().matches(".+\\.(mp3|wav|ogg|flac)"))
					.map(f -> root.relativize(f).toString().replace(File.separatorChar, '/')).sorted()
					.forEach(p -> songs.add(new Song(p, p.substring(p.lastIndexOf('/') + 1, p.lastIndexOf('.')))));
		}
	}

	/** Serves the songs under folder on localhost at port (0 for any free one). */
	public static HttpServer start(Path folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		OrangeStandIn handler = new OrangeStandIn(folder);
		server.createContext("/net/", handler);
		server.createContext("/player/music/", handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 40000);
		System.out.println("Orange Player stand-in listening on http://localhost:" + server.getAddress().getPort()
				+ "/ with the songs under " + args[0]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] call = exchange.getRequestURI().getPath()
				.substring(exchange.getHttpContext().getPath().length()).split("/", 2);
		String arg = call.length > 1 ? call[1] : "";
		switch (call[0]) {
		case "link":
		case "unlink":
			linked = call[0].equals("link");
			send(exchange, "true");
			break;
		case "islinked":
			send(exchange, String.valueOf(linked));
			break;
		case "start":
			started = true;
			send(exchange, GSON.toJson(answer()));
			break;
		case "isstarted":
			send(exchange, String.valueOf(started));
			break;
		case "getgain":
			send(exchange, String.valueOf(muted ? 0f : gain));
			break;
		case "progress":
			send(exchange, String.valueOf(position() / 1000));
			break;
		case "current":
			send(exchange, GSON.toJson(answer()));
			break;
		case "list":
			send(exchange, GSON.toJson(songs));
			break;
		case "currentcover":
			send(exchange, cover(current < 0 ? "" : songs.get(current).getPath()));
			break;
		case "cover":
			send(exchange, cover(arg));
			break;
		default:
			send(exchange, GSON.toJson(started ? command(call[0], arg) : error("player not started")));
		}
	}

	private PlayerResponse<?> command(String name, String arg) {
		switch (name) {
		case "play":
			return playAt(indexOf(arg), "no song at " + arg);
		case "next":
			return playAt(current + 1 < songs.size() ? current + 1 : -1, "no next song");
		case "prev":
			return playAt(current > 0 ? current - 1 : -1, "no previous song");
		case "seekFld":
			String[] jump = arg.split("/");
			Map<String, Integer> firsts = new LinkedHashMap<>();
			for (int i = 0; i < songs.size(); i++) {
				firsts.putIfAbsent(folder(i), i);
			}
			List<String> folders = new ArrayList<>(firsts.keySet());
			int target = current < 0 ? -1 : folders.indexOf(folder(current))
					+ Integer.parseInt(jump[0]) * (Boolean.parseBoolean(jump[1]) ? 1 : -1);
			return playAt(target >= 0 && target < folders.size() ? firsts.get(folders.get(target)) : -1,
					"no folder that far");
		case "stop":
		case "shutdown":
			started = !name.equals("shutdown");
			state = "STOPPED";
			position = 0;
			break;
		case "pause":
			if (state.equals("PLAYING")) {
				position = position();
				state = "PAUSED";
			}
			break;
		case "resume":
			if (state.equals("PAUSED")) {
				since = System.currentTimeMillis();
				state = "PLAYING";
			}
			break;
		case "seek":
			moveTo(Math.max(0, position() + Integer.parseInt(arg) * 1000L));
			break;
		case "goto":
			moveTo(Integer.parseInt(arg) * 1000L);
			break;
		case "setgain":
			gain = Float.parseFloat(arg);
			break;
		case "mute":
		case "unmute":
			muted = name.equals("mute");
			break;
		default:
			return error("unknown command " + name);
		}
		return answer();
	}

	private PlayerResponse<Song> answer() {
		return new PlayerResponse<>(state, current < 0 ? null : songs.get(current));
	}

	private static PlayerResponse<String> error(String reason) {
		return new PlayerResponse<>("ERROR", reason);
	}

	private PlayerResponse<?> playAt(int index, String reason) {
		if (index < 0) {
			return error(reason);
		}
		current = index;
		state = "PLAYING";
		moveTo(0);
		return answer();
	}

	private void moveTo(long millis) {
		position = millis;
		since = System.currentTimeMillis();
	}

	private long position() {
		return position + (state.equals("PLAYING") ? System.currentTimeMillis() - since : 0);
	}

	private int indexOf(String path) {
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i).getPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	private String folder(int index) {
		String path = songs.get(index).getPath();
		return path.substring(0, Math.max(0, path.lastIndexOf('/')));
	}

	/** The bytes of the .jpg or .png beside the song, or null where the song or its cover is missing. */
	private byte[] cover(String path) throws IOException {
		if (indexOf(path) >= 0) {
			for (String ending : new String[] { ".jpg", ".png" }) {
				Path file = root.resolve(path.substring(0, path.lastIndexOf('.')) + ending);
				if (Files.isRegularFile(file)) {
					return Files.readAllBytes(file);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, String text) throws IOException {
		send(exchange, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
