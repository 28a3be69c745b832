/*
 * Stand-in for the music service's API host and log host (the server that commands the players).
 * It is not the service: it is a small JDK-only HTTP server that holds its state in memory, seeded
 * from a JSON data file (seed.json beside this file), and answers the requests the app's ApiHandler
 * and UploadFileToServer send, on plain and language-prefixed paths (/en, /fr, /ger, /dut, /cz).
 *
 * Start:  java stubs/server/StandInServer.java <port> [data file]
 * Point the app at it with the system properties
 *   moodmix.api.host=http://127.0.0.1:<port>  and  moodmix.log.host=http://127.0.0.1:<port>
 * Tests may start it in their own JVM: StandInServer.start(0, Paths.get("stubs/server/seed.json")).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	static final String[] LANGUAGES = {"en", "fr", "ger", "dut", "cz"};
	static final int QUEUE_SIZE = 8;
	static final int RECENT_PLAYS = 10;

	/** The whole state, as parsed JSON: users, genres, songs, playlists, devices, news_categories,
	 * schedules, ratings, plays, logs. Read it under synchronized (server). */
	public final Map<String, Object> store;
	/** Uploaded log files by log id. */
	public final Map<Long, byte[]> logFiles = new HashMap<>();
	/** Schedules and the news interval are computed against this clock. */
	public volatile Clock clock = Clock.systemDefaultZone();
	private HttpServer http;
	private long nextId = 100000;
	/** "http://host:port" of the request being answered, for the audio URLs in replies. */
	private String base = "";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/seed.json");
		StandInServer server = start(port, seed);
		System.out.println("Stand-in music service listening on port " + server.getPort() + " (seed " + seed + ")");
	}

	public static StandInServer start(int port, Path seed) throws IOException {
		StandInServer server = new StandInServer(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		server.listen(port);
		return server;
	}

	@SuppressWarnings("unchecked")
	public StandInServer(String seedJson) {
		store = (Map<String, Object>) Json.parse(seedJson);
		for (String key : new String[] {"users", "genres", "songs", "playlists", "devices", "news_categories", "schedules", "ratings", "plays", "logs"}) {
			if (!store.containsKey(key)) {
				store.put(key, new ArrayList<Object>());
			}
		}
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ------------------------------------------------------------------ HTTP

	static class Reply {
		int code;
		Object body;
		byte[] raw;
		String type = "application/json; charset=utf-8";

		Reply(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	static class HttpError extends RuntimeException {
		final int code;

		HttpError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Request {
		String method;
		List<String> path;
		Map<String, String> query;
		byte[] body;
		HttpExchange exchange;

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> json() {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.isEmpty()) {
				return new LinkedHashMap<>();
			}
			Object parsed;
			try {
				parsed = Json.parse(text);
			} catch (RuntimeException e) {
				throw new HttpError(400, "Malformed JSON: " + e.getMessage());
			}
			if (!(parsed instanceof Map)) {
				throw new HttpError(400, "A JSON object is expected");
			}
			return (Map<String, Object>) parsed;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request();
			request.exchange = exchange;
			request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
			request.query = parseQuery(exchange.getRequestURI().getRawQuery());
			request.body = readAll(exchange.getRequestBody());
			request.path = new ArrayList<>();
			for (String part : exchange.getRequestURI().getPath().split("/")) {
				if (!part.isEmpty()) {
					request.path.add(part);
				}
			}
			if (!request.path.isEmpty() && java.util.Arrays.asList(LANGUAGES).contains(request.path.get(0))) {
				request.path.remove(0);
			}
			if (!request.path.isEmpty()) {
				int last = request.path.size() - 1;
				String name = request.path.get(last);
				if (name.endsWith(".json")) {
					request.path.set(last, name.substring(0, name.length() - 5));
				}
			}
			synchronized (this) {
				base = "http://" + request.header("Host");
				reply = route(request);
			}
		} catch (HttpError e) {
			reply = error(e.code, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = error(500, "Internal error: " + e);
		}
		byte[] bytes = reply.raw != null ? reply.raw : Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Reply error(int code, String message) {
		Map<String, Object> body = new LinkedHashMap<>();
		List<Object> errors = new ArrayList<>();
		errors.add(message);
		body.put("errors", errors);
		return new Reply(code, body);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private Reply route(Request r) {
		List<String> p = r.path;
		String m = r.method;
		String route = String.join("/", p);
		if (p.size() == 2 && p.get(0).equals("audio")) {
			return audio(p.get(1));
		}
		if (route.equals("users/sign_in") && m.equals("POST")) {
			return signIn(r);
		}
		if (p.size() < 3 || !p.get(0).equals("api") || !p.get(1).equals("v1")) {
			throw new HttpError(404, "No route for " + m + " /" + route);
		}
		List<String> rest = p.subList(2, p.size());
		String res = rest.get(0);
		// The log host's calls identify the device by themselves and carry no user credentials.
		if (route.equals("api/v1/devices/detail") && m.equals("POST")) {
			return deviceDetail(r);
		}
		if (route.equals("api/v1/devices/upload_log") && m.equals("POST")) {
			return uploadLog(r);
		}
		Map<String, Object> user = authenticate(r);
		if (res.equals("devices")) {
			if (rest.size() == 1 && m.equals("GET")) {
				return new Reply(200, devicesOf(user));
			}
			Map<String, Object> device = ownDevice(user, rest.get(1));
			if (rest.size() == 2 && (m.equals("PUT") || m.equals("PATCH"))) {
				return updateDevice(user, device, r.json());
			}
			if (rest.size() == 2 && m.equals("GET")) {
				return new Reply(200, deviceJson(device));
			}
			if (rest.size() == 3) {
				switch (rest.get(2)) {
					case "status":
						if (m.equals("GET")) {
							return new Reply(200, statusJson(device));
						}
						return updateStatus(device, r.json());
					case "song_queue":
						return songQueue(device, r.query);
					case "next_song":
						return nextSong(user, device, r);
					case "song_plays":
						if (m.equals("GET")) {
							return new Reply(200, recentSongs(device, user));
						}
						return songPlays(user, device, r.json());
					default:
						break;
				}
			}
		} else if (res.equals("genres")) {
			if (rest.size() == 1 && m.equals("GET")) {
				return new Reply(200, genres(user, null, ""));
			}
			if (rest.size() == 2 && rest.get(1).equals("search") && m.equals("GET")) {
				String elements = r.query.getOrDefault("elements", "0");
				return new Reply(200, genres(user, elements.equals("1"), r.query.getOrDefault("q", "")));
			}
		} else if (res.equals("playlists")) {
			if (rest.size() == 1 && m.equals("GET")) {
				List<Object> mixes = new ArrayList<>();
				for (Map<String, Object> playlist : list("playlists")) {
					if (num(playlist.get("user_id")) == num(user.get("id"))) {
						mixes.add(playlistJson(playlist));
					}
				}
				return new Reply(200, mixes);
			}
			if (rest.size() == 1 && m.equals("POST")) {
				return createPlaylist(user, r.json());
			}
			if (rest.size() == 2) {
				Map<String, Object> playlist = ownPlaylist(user, rest.get(1));
				if (m.equals("GET")) {
					return new Reply(200, playlistJson(playlist));
				}
				if (m.equals("PUT") || m.equals("PATCH")) {
					return updatePlaylist(user, playlist, r.json());
				}
				if (m.equals("DELETE")) {
					return deletePlaylist(user, playlist);
				}
			}
		} else if (res.equals("song_plays") && rest.size() == 1 && m.equals("POST")) {
			Map<String, Object> body = r.json();
			return songPlays(user, ownDevice(user, str(body.get("device_id"))), body);
		} else if (res.equals("songs") && rest.size() == 4 && rest.get(2).equals("song_ratings") && rest.get(3).equals("rate") && m.equals("POST")) {
			return rate(user, rest.get(1), r.json());
		} else if (res.equals("news_categories") && rest.size() == 1 && m.equals("GET")) {
			return new Reply(200, list("news_categories"));
		} else if (res.equals("schedules")) {
			if (rest.size() == 1 && m.equals("GET")) {
				Map<String, Object> device = ownDevice(user, r.query.get("device_id"));
				List<Object> schedules = new ArrayList<>();
				for (Map<String, Object> schedule : list("schedules")) {
					if (num(schedule.get("device_id")) == num(device.get("id"))) {
						schedules.add(scheduleJson(schedule));
					}
				}
				return new Reply(200, schedules);
			}
			if (rest.size() == 1 && m.equals("POST")) {
				Map<String, Object> schedule = new LinkedHashMap<>();
				schedule.put("id", newId());
				writeSchedule(user, schedule, sub(r.json(), "schedule"), true);
				list("schedules").add(schedule);
				return new Reply(201, scheduleJson(schedule));
			}
			if (rest.size() == 2) {
				Map<String, Object> schedule = find("schedules", rest.get(1), "Schedule");
				ownDevice(user, str(schedule.get("device_id")));
				if (m.equals("PUT") || m.equals("PATCH")) {
					writeSchedule(user, schedule, sub(r.json(), "schedule"), false);
					return new Reply(200, scheduleJson(schedule));
				}
				if (m.equals("DELETE")) {
					list("schedules").remove(schedule);
					return new Reply(200, scheduleJson(schedule));
				}
			}
		}
		throw new HttpError(404, "No route for " + m + " /" + route);
	}

	// ------------------------------------------------------------------ users

	private Reply signIn(Request r) {
		Map<String, Object> body = r.json();
		Map<String, Object> credentials = body.containsKey("user") ? sub(body, "user") : body;
		String email = str(credentials.get("email"));
		String password = str(credentials.get("password"));
		Map<String, Object> user = userByEmail(email);
		if (user == null || !str(user.get("password")).equals(password)) {
			throw new HttpError(401, "Invalid email or password.");
		}
		return new Reply(200, userJson(user));
	}

	private Map<String, Object> authenticate(Request r) {
		String header = r.header("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			if (colon > 0) {
				Map<String, Object> user = userByEmail(decoded.substring(0, colon));
				if (user != null && str(user.get("password")).equals(decoded.substring(colon + 1))) {
					return user;
				}
			}
		}
		throw new HttpError(401, "You need to sign in before continuing.");
	}

	private Map<String, Object> userByEmail(String email) {
		for (Map<String, Object> user : list("users")) {
			if (str(user.get("email")).equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	static Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", user.get("id"));
		json.put("email", user.get("email"));
		json.put("roles", user.get("roles"));
		return json;
	}

	private static boolean hasRole(Map<String, Object> user, String role) {
		Object roles = user.get("roles");
		return roles instanceof List && ((List<?>) roles).contains(role);
	}

	// ------------------------------------------------------------------ devices

	private List<Object> devicesOf(Map<String, Object> user) {
		List<Object> devices = new ArrayList<>();
		for (Map<String, Object> device : list("devices")) {
			if (num(device.get("user_id")) == num(user.get("id"))) {
				Map<String, Object> json = deviceJson(device);
				json.put("songs", recentSongs(device, user));
				devices.add(json);
			}
		}
		return devices;
	}

	private Map<String, Object> ownDevice(Map<String, Object> user, String id) {
		for (Map<String, Object> device : list("devices")) {
			if (str(device.get("id")).equals(id) && num(device.get("user_id")) == num(user.get("id"))) {
				return device;
			}
		}
		throw new HttpError(404, "Player not found");
	}

	private Map<String, Object> deviceJson(Map<String, Object> device) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", device.get("id"));
		json.put("serial", device.get("serial"));
		json.put("manual", bool(device.get("manual")));
		json.put("user_id", device.get("user_id"));
		json.put("device_type_id", device.get("device_type_id"));
		json.put("volume", device.get("volume"));
		json.put("state", device.get("state"));
		json.put("current_playlist", playlistJson(playlist(num(device.get("current_playlist_id")))));
		return json;
	}

	/** PUT /devices/id: {"device": {"current_playlist_id": n}} changes the mix and so the queue;
	 * {"device": {"manual": b}} sets the play mode. */
	private Reply updateDevice(Map<String, Object> user, Map<String, Object> device, Map<String, Object> body) {
		Map<String, Object> changes = sub(body, "device");
		if (changes.containsKey("current_playlist_id")) {
			Map<String, Object> mix = ownPlaylist(user, str(changes.get("current_playlist_id")));
			device.put("current_playlist_id", mix.get("id"));
			clearQueue(device);
		}
		if (changes.containsKey("manual")) {
			device.put("manual", bool(changes.get("manual")));
		}
		return new Reply(200, deviceJson(device));
	}

	private Map<String, Object> statusJson(Map<String, Object> device) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("volume", device.get("volume"));
		json.put("state", device.get("state"));
		Object songId = device.get("current_song_id");
		if (songId == null) {
			ensureQueue(device);
			List<Object> queue = queue(device);
			songId = queue.isEmpty() ? null : queue.get(0);
		}
		Map<String, Object> owner = find("users", str(device.get("user_id")), "User");
		json.put("song", songId == null ? null : songJson(song(num(songId)), owner));
		json.put("current_playlist", playlistJson(playlist(num(device.get("current_playlist_id")))));
		return json;
	}

	private Reply updateStatus(Map<String, Object> device, Map<String, Object> body) {
		Map<String, Object> changes = body.containsKey("status") ? sub(body, "status") : body;
		if (changes.containsKey("volume")) {
			long volume = numOr(changes.get("volume"), -1);
			if (volume < 0 || volume > 100) {
				throw new HttpError(422, "Volume must be between 0 and 100");
			}
			device.put("volume", volume);
		}
		if (changes.containsKey("state")) {
			String state = str(changes.get("state"));
			if (!state.equals("playing") && !state.equals("stopped")) {
				throw new HttpError(422, "State must be playing or stopped");
			}
			device.put("state", state);
		}
		return new Reply(200, statusJson(device));
	}

	// ------------------------------------------------------------------ queue and plays

	@SuppressWarnings("unchecked")
	private static List<Object> queue(Map<String, Object> device) {
		if (!(device.get("queue") instanceof List)) {
			device.put("queue", new ArrayList<Object>());
		}
		return (List<Object>) device.get("queue");
	}

	private static void clearQueue(Map<String, Object> device) {
		queue(device).clear();
		device.remove("queue_playlist_id");
	}

	/** The mix that plays now: the device's own in manual mode; in automatic mode the mix of the
	 * schedule entry covering now, or the device's own when it has no schedule. */
	private Map<String, Object> effectiveMix(Map<String, Object> device) {
		if (!bool(device.get("manual"))) {
			Map<String, Object> entry = scheduleNow(device);
			if (entry != null) {
				device.put("current_playlist_id", entry.get("playlist_id"));
			}
		}
		return playlist(num(device.get("current_playlist_id")));
	}

	/** Silence: automatic mode, the device has schedule entries, and none covers now. */
	private boolean silenceNow(Map<String, Object> device) {
		if (bool(device.get("manual"))) {
			return false;
		}
		boolean any = false;
		for (Map<String, Object> schedule : list("schedules")) {
			any |= num(schedule.get("device_id")) == num(device.get("id"));
		}
		return any && scheduleNow(device) == null;
	}

	private Map<String, Object> scheduleNow(Map<String, Object> device) {
		LocalDateTime now = LocalDateTime.now(clock);
		int minute = now.getHour() * 60 + now.getMinute();
		for (Map<String, Object> schedule : list("schedules")) {
			if (num(schedule.get("device_id")) != num(device.get("id"))
					|| parseDay(str(schedule.get("day"))) != now.getDayOfWeek()) {
				continue;
			}
			int start = parseTime(str(schedule.get("start_time")));
			int end = parseTime(str(schedule.get("end_time")));
			if (end <= start) {
				end = 24 * 60;
			}
			if (minute >= start && minute < end) {
				return schedule;
			}
		}
		return null;
	}

	/** Keeps the device's queue built from its current mix and filled to QUEUE_SIZE. */
	private void ensureQueue(Map<String, Object> device) {
		Map<String, Object> mix = effectiveMix(device);
		if (device.get("queue_playlist_id") == null || num(device.get("queue_playlist_id")) != num(mix.get("id"))) {
			queue(device).clear();
			device.put("queue_playlist_id", mix.get("id"));
		}
		fillQueue(device, mix);
	}

	/**
	 * Fills the queue from the mix's genres in proportion to their mood board values (every genre
	 * counts alike while the mood board is off). Within a genre the song played longest ago comes
	 * first. Songs the owner disliked, songs already queued and the current song are left out.
	 */
	private void fillQueue(Map<String, Object> device, Map<String, Object> mix) {
		List<Object> queue = queue(device);
		Map<Long, Long> weights = new LinkedHashMap<>();
		for (Map<String, Object> attribute : attributes(mix)) {
			long weight = bool(mix.get("enabled_for_mood_board")) ? num(attribute.get("mood_board_value")) : 1;
			if (weight > 0) {
				weights.put(num(attribute.get("genre_id")), weight);
			}
		}
		Map<Long, Integer> lastPlayed = new HashMap<>();
		List<Map<String, Object>> plays = list("plays");
		for (int i = 0; i < plays.size(); i++) {
			if (num(plays.get(i).get("device_id")) == num(device.get("id"))) {
				lastPlayed.put(num(plays.get(i).get("song_id")), i);
			}
		}
		while (queue.size() < QUEUE_SIZE && !weights.isEmpty()) {
			Long bestGenre = null;
			double bestScore = Double.MAX_VALUE;
			for (Map.Entry<Long, Long> genre : weights.entrySet()) {
				int count = 0;
				for (Object id : queue) {
					count += num(song(num(id)).get("genre_id")) == genre.getKey() ? 1 : 0;
				}
				double score = (count + 1) / (double) genre.getValue();
				if (score < bestScore) {
					bestScore = score;
					bestGenre = genre.getKey();
				}
			}
			Map<String, Object> pick = null;
			for (Map<String, Object> song : list("songs")) {
				long id = num(song.get("id"));
				if (num(song.get("genre_id")) != bestGenre || queue.contains(id)
						|| (device.get("current_song_id") != null && num(device.get("current_song_id")) == id)
						|| "dislike".equals(rating(num(device.get("user_id")), id))) {
					continue;
				}
				if (pick == null || lastPlayed.getOrDefault(id, -1) < lastPlayed.getOrDefault(num(pick.get("id")), -1)) {
					pick = song;
				}
			}
			if (pick == null) {
				weights.remove(bestGenre);
			} else {
				queue.add(num(pick.get("id")));
			}
		}
	}

	/** song_queue (?count=n) gives the next songs of the device's mix; ?clear_queue=1 builds them
	 * afresh and forgets the current song. */
	private Reply songQueue(Map<String, Object> device, Map<String, String> query) {
		if ("1".equals(query.get("clear_queue"))) {
			clearQueue(device);
			device.remove("current_song_id");
		}
		ensureQueue(device);
		Map<String, Object> owner = find("users", str(device.get("user_id")), "User");
		List<Object> queue = queue(device);
		int count = query.containsKey("count") ? (int) numOr(query.get("count"), queue.size()) : queue.size();
		List<Object> songs = new ArrayList<>();
		for (int i = 0; i < Math.min(count, queue.size()); i++) {
			songs.add(songJson(song(num(queue.get(i))), owner));
		}
		return new Reply(200, songs);
	}

	/**
	 * next_song advances the queue: its head becomes the current song and is returned. A body with
	 * "song_play" records the song that was current as played ("skipped": true for a skip); without
	 * it nothing is recorded. While silence is scheduled the queue stays and silence_scheduled is
	 * "true". A mix with a news category and interval gets a news item (album and artist id null)
	 * once the interval has passed since the last one.
	 */
	private Reply nextSong(Map<String, Object> user, Map<String, Object> device, Request r) {
		Map<String, Object> body = r.json();
		boolean includeSongs = "true".equals(r.query.get("include_songs"));
		boolean silence = silenceNow(device);
		ensureQueue(device);
		List<Object> queue = queue(device);
		Map<String, Object> mix = playlist(num(device.get("current_playlist_id")));
		Map<String, Object> next;
		if (silence) {
			Object id = device.get("current_song_id") != null ? device.get("current_song_id") : queue.isEmpty() ? null : queue.get(0);
			next = id == null ? null : songJson(song(num(id)), user);
		} else {
			long now = Instant.now(clock).getEpochSecond();
			long interval = numOr(mix.get("message_interval"), 0);
			Map<String, Object> news = mix.get("message_group_id") == null || interval <= 0 || device.get("current_song_id") == null
					|| now - numOr(device.get("last_news_at"), now) < interval ? null : newsItem(str(mix.get("message_group_id")));
			device.putIfAbsent("last_news_at", now);
			if (news != null) {
				device.put("last_news_at", now);
				next = news;
			} else {
				if (queue.isEmpty()) {
					throw new HttpError(422, "There are no songs to play in this mix");
				}
				Map<String, Object> play = body.containsKey("song_play") ? sub(body, "song_play") : null;
				if (play != null && play.get("song_id") != null && device.get("current_song_id") != null
						&& num(play.get("song_id")) != num(device.get("current_song_id")) && bool(play.get("skipped"))
						&& markSkipped(device, num(play.get("song_id")))) {
					// A prefetch already moved the device past the skipped song: its play becomes
					// a skip and the prefetched song, not yet heard, comes next.
					next = songJson(song(num(device.get("current_song_id"))), user);
				} else {
					if (play != null && device.get("current_song_id") != null) {
						recordPlay(device, num(device.get("current_song_id")), null, bool(play.get("skipped")));
					}
					Object head = queue.remove(0);
					device.put("current_song_id", head);
					fillQueue(device, mix);
					next = songJson(song(num(head)), user);
				}
			}
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("current_playlist", playlistJson(mix));
		json.put("next_song", next);
		if (includeSongs) {
			json.put("songs", recentSongs(device, user));
		}
		json.put("silence_scheduled", silence ? "true" : "false");
		json.put("manual", bool(device.get("manual")));
		return new Reply(200, json);
	}

	private Map<String, Object> newsItem(String categoryId) {
		Map<String, Object> category = null;
		for (Map<String, Object> each : list("news_categories")) {
			if (category == null || str(each.get("id")).equals(categoryId)) {
				category = each;
			}
		}
		if (category == null) {
			return null;
		}
		Map<String, Object> news = new LinkedHashMap<>();
		news.put("id", 900000 + numOr(category.get("id"), 0));
		news.put("title", str(category.get("name")) + " news");
		news.put("album_name", null);
		news.put("artist_name", null);
		news.put("album_id", null);
		news.put("artist_id", null);
		// News durations are in seconds.
		news.put("duration", 10);
		news.put("custom_url", base + "/audio/news-" + str(category.get("id")) + ".wav");
		news.put("rating", "neutral");
		return news;
	}

	/** Turns the device's last play of the song into a skip; false when it has none. */
	private boolean markSkipped(Map<String, Object> device, long songId) {
		List<Map<String, Object>> plays = list("plays");
		for (int i = plays.size() - 1; i >= 0; i--) {
			if (num(plays.get(i).get("device_id")) == num(device.get("id")) && num(plays.get(i).get("song_id")) == songId) {
				plays.get(i).put("skipped", true);
				return true;
			}
		}
		return false;
	}

	private void recordPlay(Map<String, Object> device, long songId, String rating, boolean skipped) {
		Map<String, Object> play = new LinkedHashMap<>();
		play.put("id", newId());
		play.put("device_id", device.get("id"));
		play.put("song_id", songId);
		play.put("genre_id", song(songId).get("genre_id"));
		play.put("rating", rating != null ? rating : rating(num(device.get("user_id")), songId));
		play.put("skipped", skipped);
		play.put("played_at", now());
		list("plays").add(play);
	}

	/** The device's last RECENT_PLAYS played songs, the latest first. */
	private List<Object> recentSongs(Map<String, Object> device, Map<String, Object> user) {
		List<Object> songs = new ArrayList<>();
		List<Map<String, Object>> plays = list("plays");
		for (int i = plays.size() - 1; i >= 0 && songs.size() < RECENT_PLAYS; i--) {
			if (num(plays.get(i).get("device_id")) == num(device.get("id"))) {
				songs.add(songJson(song(num(plays.get(i).get("song_id"))), user));
			}
		}
		return songs;
	}

	/** Plays made offline: {"device_id": .., "song_plays": [{"song_id", "genre_id", "rating"}]}.
	 * A rating given with a play is stored as the user's rating. */
	@SuppressWarnings("unchecked")
	private Reply songPlays(Map<String, Object> user, Map<String, Object> device, Map<String, Object> body) {
		if (!(body.get("song_plays") instanceof List)) {
			throw new HttpError(422, "song_plays is missing");
		}
		List<Object> recorded = new ArrayList<>();
		for (Object each : (List<Object>) body.get("song_plays")) {
			Map<String, Object> play = (Map<String, Object>) each;
			long songId = num(play.get("song_id"));
			song(songId);
			String rating = play.get("rating") == null ? null : str(play.get("rating"));
			if (rating != null) {
				setRating(num(user.get("id")), songId, rating);
			}
			recordPlay(device, songId, rating, false);
			recorded.add(list("plays").get(list("plays").size() - 1));
		}
		return new Reply(201, recorded);
	}

	// ------------------------------------------------------------------ songs and ratings

	private Map<String, Object> song(long id) {
		for (Map<String, Object> song : list("songs")) {
			if (num(song.get("id")) == id) {
				return song;
			}
		}
		throw new HttpError(404, "Song not found");
	}

	private Map<String, Object> songJson(Map<String, Object> song, Map<String, Object> user) {
		Map<String, Object> genre = find("genres", str(song.get("genre_id")), "Genre");
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", song.get("id"));
		json.put("title", song.get("title"));
		json.put("album_id", song.get("album_id"));
		json.put("album_name", song.get("album_name"));
		json.put("artist_id", song.get("artist_id"));
		json.put("artist_name", song.get("artist_name"));
		json.put("duration", song.get("duration"));
		json.put("custom_url", base + "/audio/" + num(song.get("id")) + ".wav");
		json.put("cover_art", "");
		json.put("genre_id", song.get("genre_id"));
		json.put("genre_name", genre.get("name"));
		json.put("genre", genre.get("name"));
		json.put("rating", rating(num(user.get("id")), num(song.get("id"))));
		return json;
	}

	private String rating(long userId, long songId) {
		for (Map<String, Object> rating : list("ratings")) {
			if (num(rating.get("user_id")) == userId && num(rating.get("song_id")) == songId) {
				return str(rating.get("rating"));
			}
		}
		return "neutral";
	}

	private void setRating(long userId, long songId, String value) {
		if (!value.equals("like") && !value.equals("dislike") && !value.equals("neutral")) {
			throw new HttpError(422, "Rating must be like, dislike or neutral");
		}
		for (Map<String, Object> rating : list("ratings")) {
			if (num(rating.get("user_id")) == userId && num(rating.get("song_id")) == songId) {
				rating.put("rating", value);
				return;
			}
		}
		Map<String, Object> rating = new LinkedHashMap<>();
		rating.put("user_id", userId);
		rating.put("song_id", songId);
		rating.put("rating", value);
		list("ratings").add(rating);
	}

	private Reply rate(Map<String, Object> user, String songId, Map<String, Object> body) {
		long id = numOr(songId, -1);
		song(id);
		Map<String, Object> rating = body.containsKey("song_rating") ? sub(body, "song_rating") : body;
		setRating(num(user.get("id")), id, str(rating.get("rating")));
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("song_id", id);
		json.put("rating", rating(num(user.get("id")), id));
		return new Reply(200, json);
	}

	/** A small WAV (8 kHz, 8 bit, mono) as long as the song's duration; news items last 10 s. */
	private Reply audio(String name) {
		long millis;
		int tone;
		if (name.startsWith("news-")) {
			millis = 10000;
			tone = 880;
		} else {
			long id = numOr(name.replace(".wav", "").replace(".mp3", ""), -1);
			millis = num(song(id).get("duration"));
			tone = 220 + (int) (id % 12) * 30;
		}
		int rate = 8000;
		int samples = (int) (rate * millis / 1000);
		byte[] wav = new byte[44 + samples];
		java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		for (int i = 0; i < samples; i++) {
			wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * tone * i / rate));
		}
		Reply reply = new Reply(200, null);
		reply.raw = wav;
		reply.type = "audio/wav";
		return reply;
	}

	// ------------------------------------------------------------------ genres and mixes

	private List<Object> genres(Map<String, Object> user, Boolean elements, String q) {
		List<Object> genres = new ArrayList<>();
		for (Map<String, Object> genre : list("genres")) {
			boolean element = bool(genre.get("element"));
			// Elements are offered to users in the US only.
			if ((elements != null && element != elements) || (element && !"US".equals(user.get("country")))) {
				continue;
			}
			if (str(genre.get("name")).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
				Map<String, Object> json = new LinkedHashMap<>();
				json.put("id", genre.get("id"));
				json.put("name", genre.get("name"));
				genres.add(json);
			}
		}
		return genres;
	}

	private Map<String, Object> playlist(long id) {
		return find("playlists", String.valueOf(id), "Mix");
	}

	private Map<String, Object> ownPlaylist(Map<String, Object> user, String id) {
		Map<String, Object> playlist = find("playlists", id, "Mix");
		if (num(playlist.get("user_id")) != num(user.get("id"))) {
			throw new HttpError(404, "Mix not found");
		}
		return playlist;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> attributes(Map<String, Object> playlist) {
		if (!(playlist.get("playlist_genres_attributes") instanceof List)) {
			playlist.put("playlist_genres_attributes", new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) playlist.get("playlist_genres_attributes");
	}

	private Map<String, Object> playlistJson(Map<String, Object> playlist) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", playlist.get("id"));
		json.put("name", playlist.get("name"));
		json.put("user_id", playlist.get("user_id"));
		json.put("type", "Playlist");
		json.put("default", bool(playlist.get("default")));
		json.put("enabled_for_mood_board", bool(playlist.get("enabled_for_mood_board")));
		json.put("featured_song", null);
		json.put("featured_song_id", null);
		json.put("template", false);
		json.put("template_id", null);
		json.put("message_group_id", playlist.get("message_group_id"));
		json.put("message_interval", playlist.get("message_interval"));
		json.put("created_at", playlist.get("created_at"));
		json.put("updated_at", playlist.get("updated_at"));
		List<Object> attributes = new ArrayList<>();
		for (Map<String, Object> attribute : attributes(playlist)) {
			Map<String, Object> each = new LinkedHashMap<>();
			each.put("id", attribute.get("id"));
			each.put("playlist_id", playlist.get("id"));
			each.put("genre_id", attribute.get("genre_id"));
			each.put("mood_board_value", attribute.get("mood_board_value"));
			attributes.add(each);
		}
		json.put("playlist_genres_attributes", attributes);
		return json;
	}

	private Reply createPlaylist(Map<String, Object> user, Map<String, Object> body) {
		Map<String, Object> playlist = new LinkedHashMap<>();
		playlist.put("id", newId());
		playlist.put("user_id", user.get("id"));
		playlist.put("enabled_for_mood_board", true);
		playlist.put("created_at", now());
		playlist.put("playlist_genres_attributes", new ArrayList<Object>());
		Map<String, Object> changes = sub(body, "playlist");
		if (!changes.containsKey("genre_ids")) {
			throw new HttpError(422, "Select at least one program");
		}
		writePlaylist(user, playlist, changes);
		list("playlists").add(playlist);
		return new Reply(201, playlistJson(playlist));
	}

	/** PUT /playlists/id with any of: name, default, genre_ids (the new genre set),
	 * enabled_for_mood_board, playlist_genres_attributes (mood board values), message_group_id,
	 * message_interval. */
	private Reply updatePlaylist(Map<String, Object> user, Map<String, Object> playlist, Map<String, Object> body) {
		writePlaylist(user, playlist, sub(body, "playlist"));
		return new Reply(200, playlistJson(playlist));
	}

	@SuppressWarnings("unchecked")
	private void writePlaylist(Map<String, Object> user, Map<String, Object> playlist, Map<String, Object> changes) {
		if (hasRole(user, "readonly_mix")) {
			throw new HttpError(403, "You are not allowed to change mixes");
		}
		if (changes.containsKey("name") || !playlist.containsKey("name")) {
			String name = changes.get("name") == null ? "" : str(changes.get("name")).trim();
			if (name.isEmpty()) {
				throw new HttpError(422, "Name can't be blank");
			}
			for (Map<String, Object> other : list("playlists")) {
				if (other != playlist && num(other.get("user_id")) == num(user.get("id")) && str(other.get("name")).equalsIgnoreCase(name)) {
					throw new HttpError(422, "Name has already been taken");
				}
			}
			playlist.put("name", name);
		}
		if (changes.containsKey("genre_ids")) {
			List<Long> ids = new ArrayList<>();
			Object given = changes.get("genre_ids");
			for (Object id : given instanceof List ? (List<Object>) given : java.util.Arrays.asList((Object[]) str(given).split(","))) {
				if (!str(id).trim().isEmpty()) {
					long genreId = numOr(str(id).trim(), -1);
					find("genres", String.valueOf(genreId), "Genre");
					if (!ids.contains(genreId)) {
						ids.add(genreId);
					}
				}
			}
			if (ids.isEmpty()) {
				throw new HttpError(422, "Select at least one program");
			}
			boolean elements = bool(find("genres", String.valueOf(ids.get(0)), "Genre").get("element"));
			List<Map<String, Object>> attributes = attributes(playlist);
			List<Map<String, Object>> kept = new ArrayList<>();
			for (long genreId : ids) {
				Map<String, Object> attribute = null;
				for (Map<String, Object> old : attributes) {
					if (num(old.get("genre_id")) == genreId) {
						attribute = old;
					}
				}
				if (attribute == null) {
					attribute = new LinkedHashMap<>();
					attribute.put("id", newId());
					attribute.put("genre_id", genreId);
					attribute.put("mood_board_value", 5L);
				}
				kept.add(attribute);
			}
			// Element mixes share 100 among their elements; program values run from 0 to 10.
			for (int i = 0; elements && i < kept.size(); i++) {
				kept.get(i).put("mood_board_value", (long) (100 / kept.size() + (i == 0 ? 100 % kept.size() : 0)));
			}
			attributes.clear();
			attributes.addAll(kept);
		}
		if (changes.containsKey("playlist_genres_attributes")) {
			for (Object each : (List<Object>) changes.get("playlist_genres_attributes")) {
				Map<String, Object> given = (Map<String, Object>) each;
				long value = numOr(given.get("mood_board_value"), -1);
				if (value < 0 || value > 100) {
					throw new HttpError(422, "Mood board values run from 0 to 100");
				}
				for (Map<String, Object> attribute : attributes(playlist)) {
					if ((given.get("id") != null && num(attribute.get("id")) == numOr(given.get("id"), -1))
							|| (given.get("id") == null && num(attribute.get("genre_id")) == numOr(given.get("genre_id"), -1))) {
						attribute.put("mood_board_value", value);
					}
				}
			}
		}
		if (changes.containsKey("enabled_for_mood_board")) {
			playlist.put("enabled_for_mood_board", bool(changes.get("enabled_for_mood_board")));
		}
		if (changes.containsKey("message_group_id")) {
			Object group = changes.get("message_group_id");
			playlist.put("message_group_id", group == null || str(group).isEmpty() || str(group).equals("-1") ? null : str(group));
		}
		if (changes.containsKey("message_interval")) {
			Object interval = changes.get("message_interval");
			playlist.put("message_interval", interval == null || str(interval).isEmpty() ? null : str(interval));
		}
		if (bool(changes.get("default"))) {
			for (Map<String, Object> other : list("playlists")) {
				if (num(other.get("user_id")) == num(user.get("id"))) {
					other.put("default", other == playlist);
				}
			}
		}
		playlist.put("updated_at", now());
	}

	private Reply deletePlaylist(Map<String, Object> user, Map<String, Object> playlist) {
		if (hasRole(user, "readonly_mix")) {
			throw new HttpError(403, "You are not allowed to change mixes");
		}
		if (bool(playlist.get("default"))) {
			throw new HttpError(422, "The default mix can't be deleted");
		}
		for (Map<String, Object> device : list("devices")) {
			if (num(device.get("current_playlist_id")) == num(playlist.get("id"))) {
				throw new HttpError(422, "The mix is playing on " + device.get("serial"));
			}
		}
		for (Map<String, Object> schedule : list("schedules")) {
			if (num(schedule.get("playlist_id")) == num(playlist.get("id"))) {
				throw new HttpError(422, "The mix is in a schedule");
			}
		}
		list("playlists").remove(playlist);
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", playlist.get("id"));
		json.put("name", playlist.get("name"));
		return new Reply(200, json);
	}

	// ------------------------------------------------------------------ schedules

	/** An entry: device_id, day (an English weekday name), start_time and end_time ("09:00",
	 * "9 am", "5:30 pm"; an end at or before the start means the end of the day), playlist_id. */
	private void writeSchedule(Map<String, Object> user, Map<String, Object> schedule, Map<String, Object> changes, boolean create) {
		for (String key : new String[] {"device_id", "day", "start_time", "end_time", "playlist_id"}) {
			if (changes.containsKey(key) && changes.get(key) != null) {
				schedule.put(key, changes.get(key));
			} else if (create) {
				throw new HttpError(422, key + " is missing");
			}
		}
		ownDevice(user, str(schedule.get("device_id")));
		schedule.put("device_id", num(schedule.get("device_id")));
		ownPlaylist(user, str(schedule.get("playlist_id")));
		schedule.put("playlist_id", num(schedule.get("playlist_id")));
		if (parseDay(str(schedule.get("day"))) == null) {
			throw new HttpError(422, "Unknown day " + schedule.get("day"));
		}
		if (parseTime(str(schedule.get("start_time"))) < 0 || parseTime(str(schedule.get("end_time"))) < 0) {
			throw new HttpError(422, "Times look like 09:00 or 9 am");
		}
	}

	private Map<String, Object> scheduleJson(Map<String, Object> schedule) {
		Map<String, Object> json = new LinkedHashMap<>(schedule);
		json.put("playlist_name", playlist(num(schedule.get("playlist_id"))).get("name"));
		return json;
	}

	static DayOfWeek parseDay(String day) {
		String d = day.trim().toLowerCase(Locale.ROOT);
		for (DayOfWeek each : DayOfWeek.values()) {
			String name = each.name().toLowerCase(Locale.ROOT);
			if (d.length() >= 3 && name.startsWith(d)) {
				return each;
			}
		}
		return null;
	}

	/** Minutes after midnight, or -1. */
	static int parseTime(String time) {
		String t = time.trim().toLowerCase(Locale.ROOT);
		boolean pm = t.endsWith("pm");
		boolean am = t.endsWith("am");
		if (am || pm) {
			t = t.substring(0, t.length() - 2).trim();
		}
		try {
			String[] parts = t.split(":");
			int hour = Integer.parseInt(parts[0].trim());
			int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			if (am || pm) {
				hour = hour % 12 + (pm ? 12 : 0);
			}
			return hour >= 0 && hour <= 24 && minute >= 0 && minute < 60 ? hour * 60 + minute : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------ log host

	/** The device detail the app sends ({"device": {"device_id", ...}}) is kept on the device; the
	 * reply is its logging settings. */
	private Reply deviceDetail(Request r) {
		Map<String, Object> detail = sub(r.json(), "device");
		Map<String, Object> device = find("devices", str(detail.get("device_id")), "Player");
		device.put("detail", detail);
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("device", device.get("logging"));
		return new Reply(200, json);
	}

	/** multipart/form-data with parts device[log] (the file) and device[app_version]. */
	private Reply uploadLog(Request r) {
		Map<String, Object> device = find("devices", r.header("X-Device-Id"), "Player");
		String type = r.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new HttpError(422, "A multipart body is expected");
		}
		String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		byte[] file = null;
		String fileName = null;
		String appVersion = null;
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			if (headers.contains("name=\"device[log]\"")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				fileName = name.find() ? name.group(1) : "log";
			} else if (headers.contains("name=\"device[app_version]\"")) {
				appVersion = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		if (file == null) {
			throw new HttpError(422, "device[log] is missing");
		}
		long id = newId();
		String now = now();
		Map<String, Object> log = new LinkedHashMap<>();
		log.put("id", id);
		log.put("device_id", device.get("id"));
		log.put("log_file_name", fileName);
		log.put("log_file_size", (long) file.length);
		log.put("app_version", appVersion);
		log.put("created_at", now);
		list("logs").add(log);
		logFiles.put(id, file);
		Map<String, Object> deviceLog = new LinkedHashMap<>();
		deviceLog.put("id", id);
		deviceLog.put("device_info_id", device.get("id"));
		deviceLog.put("log_file_name", fileName);
		deviceLog.put("log_content_type", "application/zip");
		deviceLog.put("log_file_size", (long) file.length);
		deviceLog.put("log_updated_at", now);
		deviceLog.put("data", null);
		deviceLog.put("created_at", now);
		deviceLog.put("updated_at", now);
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("device_log", deviceLog);
		return new Reply(201, json);
	}

	// ------------------------------------------------------------------ store helpers

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) store.get(name);
	}

	private Map<String, Object> find(String listName, String id, String what) {
		for (Map<String, Object> each : list(listName)) {
			if (str(each.get("id")).equals(id)) {
				return each;
			}
		}
		throw new HttpError(404, what + " not found");
	}

	private String now() {
		return Instant.now(clock).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
	}

	private long newId() {
		return ++nextId;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> sub(Map<String, Object> body, String key) {
		Object value = body.get(key);
		if (!(value instanceof Map)) {
			throw new HttpError(422, key + " is missing");
		}
		return (Map<String, Object>) value;
	}

	static String str(Object value) {
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value == null ? "" : String.valueOf(value);
	}

	static long num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(str(value).trim());
		} catch (NumberFormatException e) {
			throw new HttpError(422, "Not a number: " + value);
		}
	}

	static long numOr(Object value, long otherwise) {
		try {
			return value == null ? otherwise : num(value);
		} catch (HttpError e) {
			return otherwise;
		}
	}

	static boolean bool(Object value) {
		return value instanceof Boolean ? (Boolean) value : "true".equals(str(value));
	}

	// ------------------------------------------------------------------ JSON

	/** A small JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, integral
	 * numbers Long, others Double. */
	public static final class Json {
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		public static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.space();
			if (json.at != text.length()) {
				throw json.fail("trailing text");
			}
			return value;
		}

		private RuntimeException fail(String why) {
			return new IllegalArgumentException(why + " at " + at);
		}

		private void space() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		private Object value() {
			space();
			if (at >= text.length()) {
				throw fail("unexpected end");
			}
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				space();
				if (text.charAt(at) == '}') {
					at++;
					return map;
				}
				while (true) {
					space();
					String key = string();
					space();
					expect(':');
					map.put(key, value());
					space();
					if (text.charAt(at) == ',') {
						at++;
					} else {
						expect('}');
						return map;
					}
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				space();
				if (text.charAt(at) == ']') {
					at++;
					return list;
				}
				while (true) {
					list.add(value());
					space();
					if (text.charAt(at) == ',') {
						at++;
					} else {
						expect(']');
						return list;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] {"true", "false", "null"}) {
				if (text.startsWith(word, at)) {
					at += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = at;
			while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
				at++;
			}
			String number = text.substring(start, at);
			if (number.isEmpty()) {
				throw fail("unexpected '" + c + "'");
			}
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}

		private void expect(char c) {
			if (at >= text.length() || text.charAt(at) != c) {
				throw fail("expected '" + c + "'");
			}
			at++;
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (true) {
				if (at >= text.length()) {
					throw fail("unterminated string");
				}
				char c = text.charAt(at++);
				if (c == '"') {
					return out.toString();
				}
				if (c != '\\') {
					out.append(c);
					continue;
				}
				char e = text.charAt(at++);
				switch (e) {
					case 'n': out.append('\n'); break;
					case 't': out.append('\t'); break;
					case 'r': out.append('\r'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
					default: out.append(e);
				}
			}
		}

		public static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value == null || value instanceof Boolean || value instanceof Number) {
				out.append(value);
			} else if (value instanceof Map) {
				out.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					out.append(first ? "" : ",");
					first = false;
					write(String.valueOf(entry.getKey()), out);
					out.append(':');
					write(entry.getValue(), out);
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				boolean first = true;
				for (Object each : (List<?>) value) {
					out.append(first ? "" : ",");
					first = false;
					write(each, out);
				}
				out.append(']');
			} else {
				out.append('"');
				for (char c : String.valueOf(value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			}
		}
	}
}
