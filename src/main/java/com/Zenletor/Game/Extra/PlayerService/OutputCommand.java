package com.Zenletor.Game.Extra.PlayerService;

/**
 * Receives the service's Output; CloudPlayerServiceConnector calls it on the main thread.
 */
public interface OutputCommand {
    /** Called with the PlayerService's Output once the Player is connected */
    public void connected(Output output);
}
