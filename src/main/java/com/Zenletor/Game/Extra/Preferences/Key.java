/*
 * Concrete key type that fixes AbstractKey's self-type to Key<T>.
 */
package com.Zenletor.Game.Extra.Preferences;

public class Key<T> extends AbstractKey<T, Key<T>> {
	public Key(String name, T defaultValue) {
		super(name, defaultValue);
	}
}
