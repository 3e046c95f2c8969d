package com.Zenletor.Game.Extra.Activity.common.data;

import com.Zenletor.Game.Extra.AudioData.Song;

/**
 * The songs a list tab shows.
 */
public abstract class AbstractDataProvider {
	public abstract int getCount();

	public abstract Song getItem(int position);
}
