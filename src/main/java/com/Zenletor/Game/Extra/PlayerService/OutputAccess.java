/*
 * Contract for reaching the player Output asynchronously and for releasing the connection.
 */
package com.Zenletor.Game.Extra.PlayerService;

/**
 * 方便Player调用的接口
 *
 */
public interface OutputAccess {

    void releasePlayer();

    void connectPlayer(OutputCommand outputCommand);

}
