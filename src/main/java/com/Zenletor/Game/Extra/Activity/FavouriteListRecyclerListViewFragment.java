/*
 * Builds a ListView whose adapter rereads the DataManager's current playlist data provider on
 * every call, so what it shows depends on which provider was switched in last. When the tab
 * becomes visible, setUserVisibleHint calls showList to point that provider at this tab's songs
 * and then redraws. A tap runs choose and then plays the data manager's current song once the
 * player connects. PlaylistRecyclerListViewFragment reuses all of this and overrides only
 * showList, choose and remove.
 */
package com.Zenletor.Game.Extra.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ObvaTro.JData.DataManager;

import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.PlayerService.Output;
import com.Zenletor.Game.Extra.PlayerService.OutputCommand;
import com.ObvaTro.OnlineMusicPlayer.R;

/**
 * The favourites (tab 1): a tap plays the song with the favourites as the playlist, a long press
 * removes it.
 */
public class FavouriteListRecyclerListViewFragment extends Fragment {

	protected CloudPlayer player;
	protected DataManager dataManager;
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// player and dataManager are set only here, so the hooks below depend on onCreateView
		// having run first.
		player = (CloudPlayer) getActivity().getApplication();
		dataManager = player.dataManager;
		ListView list = (ListView) inflater.inflate(R.layout.fragment_song_list, container, false);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The provider is fetched on each call instead of being cached, so after showList
				// switches providers this same adapter shows the other list.
				return dataManager.getPlaylistDataProvider().getCount();
			}

			@Override
			public Song getItem(int position) {
				return dataManager.getPlaylistDataProvider().getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return getItem(position).id;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused; a new one is inflated only when the ListView has none
				// to give.
				if (row == null)
					row = LayoutInflater.from(parent.getContext()).inflate(
							android.R.layout.simple_list_item_2, parent, false);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).name);
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).artist);
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// choose runs before connectPlayer, and connected reads getCurrentSong when it
				// fires, so the song that plays is the one choose just selected.
				choose(position);
				player.player.connectPlayer(new OutputCommand() {
					@Override
					public void connected(Output output) {
						output.play(dataManager.getCurrentSong());
					}
				});
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The result tells the ListView whether the long press was consumed: the base
				// class returns true, and a subclass returning false leaves it unconsumed.
				return remove(position);
			}
		});
		return list;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter stays null until onCreateView has run, so an earlier call only records the hint.
		if (isVisibleToUser && adapter != null) {
			showList();
			adapter.notifyDataSetChanged();
		}
	}

	/** Points the shared data provider at this tab's songs. */
	protected void showList() {
		dataManager.switchToFavouriteDataProvider();
	}

	/** Makes the song at position the current one before it plays. */
	protected void choose(int position) {
		// Favourites become the playlist first, so position indexes into them; tapping row 2 makes
		// the third favourite current.
		dataManager.setPlaylistFromFavouriteList();
		dataManager.setCurrentSong(position);
	}

	protected boolean remove(int position) {
		// The song is looked up before removal, and the redraw after it shifts the later rows up
		// by one.
		dataManager.removeSongToList(dataManager.getPlaylistDataProvider().getItem(position));
		adapter.notifyDataSetChanged();
		return true;
	}
}
