package com.Zenletor.Game.Extra.Activity;

/**
 * The current playlist (tab 3): a tap plays that entry.
 */
public class PlaylistRecyclerListViewFragment extends FavouriteListRecyclerListViewFragment {

	@Override
	protected void showList() {
		dataManager.switchToPlaylistDataProvider();
	}

	@Override
	protected void choose(int position) {
		dataManager.setCurrentSong(position);
	}

	@Override
	protected boolean remove(int position) {
		return false;
	}
}
