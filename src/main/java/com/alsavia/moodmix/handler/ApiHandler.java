package com.alsavia.moodmix.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.listeners.UpdateListener;
import com.alsavia.moodmix.model.GenerAttribute;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.Playlist;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.songqueue.SongQueueController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request of the given connType to the music service and hands the reply to the
 * listener on the main thread: updateView(body, connType, isError, errorMessage). URLs are built
 * from MixApplication's constants when the request runs, so a changed APP_URL or LOCATION is
 * followed. A refused sign-in is shown here and is not handed back.
 */
public class ApiHandler extends AsyncTask<String, Void, String> {

	/** The progress dialog on screen, or null when none shows. */
	public static ProgressDialog progressDialog;
	/** Set when a schedule entry was edited or deleted; PlayerFragment's skip reads and clears them. */
	public static boolean isDeleteSchedule;
	public static boolean isUpdateSchedule;
	/** The text of this handler's progress dialog while it shows, otherwise null. */
	public String dialogText;

	private Context context;
	private UpdateListener listener;
	private String connType;
	private String arg1;
	private String arg2;
	private Song song;
	private boolean showProgress;
	private ProgressDialog dialog;
	private boolean isError;
	private String errorMessage = "";

	/**
	 * @param arg1 login: e-mail; changeMix, deleteMix: the mix id; addMix, addPrograms: genre ids
	 *             "3,7"; updateVolume: volume 0-100; updateState: "playing" or "stopped";
	 *             editSchedule, deleteSchedule: the entry id
	 * @param arg2 login: password; addPrograms, setPrograms, schedules, addSchedule, editSchedule:
	 *             the device id
	 * @param song the rated song for like, dislike and neutral
	 * @param unused null at every call
	 */
	public ApiHandler(Context context, UpdateListener listener, String connType, String arg1, String arg2,
			Song song, Object unused, boolean showProgress) {
		this.context = context;
		this.listener = listener;
		this.connType = connType;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.song = song;
		this.showProgress = showProgress;
		LocalModel.getInstance().setApiHandler(this);
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialogText = context.getString(isSongRequest() ? R.string.getting_song_details : R.string.please_wait);
			dialog = new ProgressDialog(context);
			dialog.setMessage(dialogText);
			dialog.setCancelable(false);
			dialog.show();
			progressDialog = dialog;
		}
	}

	private boolean isSongRequest() {
		return connType.equals("next") || connType.equals("nextskipped") || connType.equals("songwithouthistory")
				|| connType.equals("dummy_next_song") || connType.equals("song_queue") || connType.equals("fresh_song_queue");
	}

	/**
	 * params: addMix: mix name, default flag; addPrograms: position in MainActivity.mMixesPlaylist
	 * and, from the Mixes screen, the default flag; setPrograms: the position; addSchedule,
	 * editSchedule: day, start time, end time, mix id.
	 */
	@Override
	protected String doInBackground(String... params) {
		String api = MixApplication.APP_URL + MixApplication.API_VERSION;
		String device = MixApplication.LOCATION;
		String deviceId = device.substring(device.lastIndexOf('/') + 1);
		String method = "GET";
		String url;
		String body = null;
		try {
			if (connType.equals("login")) {
				method = "POST";
				url = MixApplication.APP_URL + MixApplication.LOGIN_URL;
				body = new JSONObject().put("user", new JSONObject().put("email", arg1).put("password", arg2)).toString();
			} else if (connType.equals("devices")) {
				url = MixApplication.APP_URL + MixApplication.DEVICE_URL;
			} else if (connType.equals("geners_programs")) {
				url = MixApplication.APP_URL + MixApplication.GENER_URL_PROGRAMS;
			} else if (connType.equals("geners_elements")) {
				url = MixApplication.APP_URL + MixApplication.GENER_URL_ELEMENTS;
			} else if (connType.equals("playlist")) {
				url = MixApplication.APP_URL + MixApplication.PLAYLIST_URL;
			} else if (connType.equals("rivet_categories")) {
				url = MixApplication.APP_URL + MixApplication.RIVET_CATEGORIES;
			} else if (connType.equals("addMix")) {
				method = "POST";
				url = MixApplication.APP_URL + MixApplication.ADD_MIXES_URL;
				JSONObject playlist = new JSONObject().put("name", params[0]).put("default", Boolean.parseBoolean(params[1]))
						.put("genre_ids", genreIds(arg1))
						.put("message_group_id", LocalModel.getInstance().getRivetCategoryID())
						.put("message_interval", LocalModel.getInstance().getRivetInterval());
				body = new JSONObject().put("playlist", playlist).toString();
			} else if (connType.equals("addPrograms") || connType.equals("setPrograms")) {
				method = "PUT";
				// The caller has edited this entry (name, on/off, values) before the request.
				Playlist mix = MainActivity.mMixesPlaylist.get(Integer.parseInt(params[0]));
				url = MixApplication.APP_URL + MixApplication.CURRENT_PLAYLIST_URL + "/" + mix.getId() + ".json";
				JSONObject playlist = new JSONObject().put("device_id", arg2);
				if (connType.equals("addPrograms")) {
					playlist.put("name", mix.getName()).put("genre_ids", genreIds(arg1))
							.put("message_group_id", LocalModel.getInstance().getRivetCategoryID())
							.put("message_interval", LocalModel.getInstance().getRivetInterval());
					if (params.length > 1) {
						playlist.put("default", Boolean.parseBoolean(params[1]));
					}
				} else {
					JSONArray values = new JSONArray();
					for (GenerAttribute attribute : mix.getPlaylist_genres_attributes()) {
						values.put(new JSONObject().put("id", attribute.getId()).put("genre_id", attribute.getGenre_id())
								.put("mood_board_value", attribute.getMood_board_value()));
					}
					playlist.put("enabled_for_mood_board", mix.isEnabled_for_mood_board()).put("playlist_genres_attributes", values);
				}
				body = new JSONObject().put("playlist", playlist).toString();
			} else if (connType.equals("deleteMix")) {
				method = "DELETE";
				url = MixApplication.APP_URL + MixApplication.MIXES_URL + "/" + arg1 + ".json";
			} else if (connType.equals("changeMix")) {
				method = "PUT";
				url = MixApplication.MIXCHANGE + device + ".json";
				body = new JSONObject().put("device", new JSONObject().put("current_playlist_id", Integer.parseInt(arg1))).toString();
			} else if (connType.equals("ismanual")) {
				method = "PUT";
				url = MixApplication.SET_MANUAL + deviceId + ".json";
				body = new JSONObject().put("device", new JSONObject().put("manual", MixApplication.manual)).toString();
			} else if (connType.equals("like") || connType.equals("dislike") || connType.equals("neutral")) {
				// The rating is the connType: the caller changes the Song's rating right after execute.
				method = "POST";
				url = MixApplication.LIKESTARTINGURL + song.getId() + MixApplication.LIKEENDURL;
				body = new JSONObject().put("rating", connType).toString();
			} else if (connType.equals("songhistory")) {
				url = api + device + MixApplication.SONGHISTORY;
			} else if (connType.equals("song_plays")) {
				method = "POST";
				url = api + MixApplication.URL_SONG_PLAYS;
				body = SongQueueController.getInstance().getUpdateHistoryPostString();
			} else if (connType.equals("song_queue")) {
				method = "POST";
				url = api + device + MixApplication.URL_SONG_QUEUE;
			} else if (connType.equals("fresh_song_queue")) {
				method = "POST";
				url = api + device + MixApplication.URL_SONG_QUEUE_FRESH;
			} else if (connType.equals("next") || connType.equals("dummy_next_song")) {
				// Both advance the queue and record the finished song: a stored dummy reply is
				// later used in place of a "next" request.
				method = "POST";
				url = api + device + MixApplication.NEXTSONGSKIPPED_POST;
				body = new JSONObject().put("song_play", new JSONObject().put("skipped", false)).toString();
			} else if (connType.equals("nextskipped")) {
				method = "POST";
				url = MixApplication.NEXTSONGSKIPPED_PRE + device + MixApplication.NEXTSONGSKIPPED_POST;
				// Names the skipped song: a prefetch ("dummy_next_song") may have moved the device past it.
				SongQueueDO playing = SongQueueController.getInstance().getCurrentPlayingSongDO();
				body = new JSONObject().put("song_play", new JSONObject().put("skipped", true)
						.put("song_id", playing == null ? null : playing.getId())).toString();
			} else if (connType.equals("songwithouthistory")) {
				// No play is recorded and no recently played list comes back.
				method = "POST";
				url = api + device + MixApplication.SONGWITHOUTHISTORY;
				body = "{}";
			} else if (connType.equals("profusion") || connType.equals("updateVolume") || connType.equals("updateState")) {
				url = MixApplication.PROFUSION_STATUS + deviceId + "/status";
				if (connType.equals("updateVolume")) {
					method = "PUT";
					body = new JSONObject().put("volume", Integer.parseInt(arg1)).toString();
				} else if (connType.equals("updateState")) {
					method = "PUT";
					body = new JSONObject().put("state", arg1).toString();
				}
			} else if (connType.equals("loggingdetail")) {
				method = "POST";
				url = MixApplication.LOGGING_URL;
				body = MainActivity.getInstance().getDeviceInfo();
			} else if (connType.equals("schedules")) {
				url = MixApplication.SCHEDULE_URL + arg2;
			} else if (connType.equals("addSchedule") || connType.equals("editSchedule")) {
				method = connType.equals("addSchedule") ? "POST" : "PUT";
				url = connType.equals("addSchedule") ? MixApplication.CREATE_SCHEDULE_URL
						: MixApplication.EDIT_SCHEDULE_URL + arg1 + ".json";
				JSONObject schedule = new JSONObject().put("device_id", arg2).put("day", params[0])
						.put("start_time", params[1]).put("end_time", params[2]).put("playlist_id", params[3]);
				body = new JSONObject().put("schedule", schedule).toString();
			} else if (connType.equals("deleteSchedule")) {
				method = "DELETE";
				url = MixApplication.EDIT_SCHEDULE_URL + arg1 + ".json";
			} else {
				throw new IllegalArgumentException("Unknown request " + connType);
			}
			return send(method, url, body);
		} catch (Exception e) {
			isError = true;
			errorMessage = e instanceof IOException ? string(R.string.no_internet_access_tryagain) : String.valueOf(e.getMessage());
			return "";
		}
	}

	private static JSONArray genreIds(String ids) {
		JSONArray array = new JSONArray();
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				array.put(Integer.parseInt(id.trim()));
			}
		}
		return array;
	}

	/**
	 * Sends with the signed-in user's e-mail and password (HTTP Basic) and returns the reply body.
	 * A reply of 400 or more sets isError and takes the message from its {"errors": [...]}.
	 */
	private String send(String method, String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/json");
		if (!connType.equals("login")) {
			String credentials = MixApplication.getStringValue("username") + ":" + MixApplication.getStringValue("password");
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int code = connection.getResponseCode();
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		String status = code + " " + connection.getResponseMessage();
		connection.disconnect();
		String reply = bytes.toString("UTF-8");
		if (code >= 400) {
			isError = true;
			errorMessage = status;
			try {
				errorMessage = new JSONObject(reply).getJSONArray("errors").getString(0);
			} catch (Exception notJson) {
				// the status line stays the message
			}
		}
		return reply;
	}

	private String string(int id) {
		Context c = context != null ? context : MixApplication.getContext();
		return c.getString(id);
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (progressDialog == dialog) {
				progressDialog = null;
			}
			dialog = null;
			dialogText = null;
		}
		if (connType.equals("login") && isError) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		if (!isError && connType.equals("editSchedule")) {
			isUpdateSchedule = true;
		} else if (!isError && connType.equals("deleteSchedule")) {
			isDeleteSchedule = true;
		}
		if (listener != null) {
			listener.updateView(result, connType, isError, errorMessage);
		}
	}
}
