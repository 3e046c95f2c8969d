/*
 * An artist read by AudioDb; only the name is kept.
 */
package com.Zenletor.Game.Extra.AudioData;

public class Artist {
    public String name = "";
}
