package com.Zenletor.Game.Extra.AudioData;

/**
 * One track. Lists compare and remove songs by identity.
 */
public class Song {
    public long id, member_id, album_id, duration;
    public String name, artist, url, art_url;
}
