/*
 * Describes one genre by id and name, with song count and list.
 */
package com.Zenletor.Game.Extra.AudioData;

import java.util.List;

public class Genres {
    public long id;
    public String name="";
    public int songsNumber;
    public List<Song> list = null;
}
