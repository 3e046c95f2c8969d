/*
 * Groups one directory's songs under a display name and path.
 */
package com.Zenletor.Game.Extra.AudioData;

import java.util.List;

public class Folder {
    public String name="", url;
    public List<Song> list = null;
}
