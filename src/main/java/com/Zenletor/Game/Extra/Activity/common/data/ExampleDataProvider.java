package com.Zenletor.Game.Extra.Activity.common.data;

import com.Zenletor.Game.Extra.AudioData.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the list it was last given; the list itself is read, so later changes to it show too.
 */
public class ExampleDataProvider extends AbstractDataProvider {
	private List<Song> data = new ArrayList<Song>();

	public void setData(List<Song> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Song getItem(int position) {
		return data.get(position);
	}
}
