// Stand-in of the Paper API for WelteTra.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player joined. */
public class PlayerJoinEvent extends PlayerEvent {
    /** The player playerJoined joined. */
    public PlayerJoinEvent(Player playerJoined) {
        super(playerJoined, false);
    }
}
