/*
 * One album read by AudioDb: its id, name and album-art path.
 */
package com.Zenletor.Game.Extra.AudioData;

public class Album {
    public long id;
    public String name = "", art;
}
