package com.Zenletor.Game.Ads;

/**
 * The base method does nothing, so a plain instance is a no-op callback.
 */
public class NextAction {

	/**
	 * Callback hook; subclasses override it to react to an event.
	 * 
	 * */
	public void ContentAction(){}
	
}
