package com.ypyproductions.soundclound;

import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.ypyproductions.soundclound.object.TrackObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the track server over HTTP. Its base URL is the TrackServerUrl setting; the search and
 * every stream link carry CLIENT_ID. It blocks, so callers run it off the main thread.
 */
public class SoundCloudClient {
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";

	public static List<TrackObject> searchTracks(String query) throws IOException, JSONException {
		String base = CloudPlayer.getStaticInstance().preferences.get(Keys.TrackServerUrl);
		URL url = new URL(base + "/tracks?q=" + URLEncoder.encode(query, "UTF-8") + "&client_id=" + CLIENT_ID);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		StringBuilder body = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line);
			reader.close();
		} finally {
			connection.disconnect();
		}
		JSONArray array = new JSONArray(body.toString());
		List<TrackObject> tracks = new ArrayList<TrackObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// A JSON null would read as the text "null" through getString, so it stays null here.
			tracks.add(new TrackObject(item.getLong("id"), item.getString("title"),
					item.getString("stream_url") + "?client_id=" + CLIENT_ID,
					item.getJSONObject("user").getString("username"),
					item.isNull("artwork_url") ? null : item.getString("artwork_url"),
					item.optLong("duration")));
		}
		return tracks;
	}
}
