package com.Zenletor.Game.Extra.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.PlayerService.Output;
import com.Zenletor.Game.Extra.PlayerService.OutputCommand;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.ypyproductions.soundclound.SoundCloudClient;
import com.ypyproductions.soundclound.object.TrackObject;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Online page: searches the track server and lists the results. A tap plays the results as the
 * playlist from that row; a long press adds the row to the favourites. Its view also holds the
 * mini player, which DemoActivity binds to the output.
 */
public class HomeFragment extends Fragment {

	private CloudPlayer player;
	private EditText query;
	private ArrayAdapter<TrackObject> adapter;
	private final List<TrackObject> tracks = new ArrayList<TrackObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		player = CloudPlayer.getStaticInstance();
		query = (EditText) view.findViewById(R.id.search_query);
		ListView results = (ListView) view.findViewById(R.id.search_results);

		adapter = new ArrayAdapter<TrackObject>(getActivity(), android.R.layout.simple_list_item_2, tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null)
					row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
				TrackObject track = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(track.getTitle());
				((TextView) row.findViewById(android.R.id.text2)).setText(track.getUsername());
				return row;
			}
		};
		results.setAdapter(adapter);

		view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = query.getText().toString().trim();
				if (StringUtils.isEmptyString(text)) {
					Toast.makeText(player, "Type something to search for", Toast.LENGTH_SHORT).show();
					return;
				}
				search(text);
			}
		});

		results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The whole result list becomes the playlist, so next and back move through it.
				player.dataManager.setPlaylist(tracks);
				player.dataManager.setCurrentSong(position);
				player.player.connectPlayer(new OutputCommand() {
					@Override
					public void connected(Output output) {
						output.play(player.dataManager.getCurrentSong());
					}
				});
			}
		});

		results.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				player.dataManager.addSongToFavouriteList(tracks.get(position));
				return true;
			}
		});

		// The mini player lives in this view; the activity binds it once the output is there.
		((DemoActivity) getActivity()).setView(view);
		player.player.connectPlayer(new OutputCommand() {
			@Override
			public void connected(Output output) {
				((DemoActivity) getActivity()).updateInfoWhenSongChange();
			}
		});
	}

	/**
	 * Runs on the thread pool, not the serial executor: a slow server must not hold up the
	 * connectPlayer tasks queued there.
	 */
	private void search(String text) {
		new AsyncTask<String, Void, List<TrackObject>>() {
			@Override
			protected List<TrackObject> doInBackground(String... params) {
				try {
					return SoundCloudClient.searchTracks(params[0]);
				} catch (Exception e) {
					Log.e("HomeFragment", "search failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<TrackObject> result) {
				if (result == null) {
					Toast.makeText(player, "Could not reach the track server", Toast.LENGTH_SHORT).show();
					return;
				}
				adapter.clear();
				adapter.addAll(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
	}
}
