// Stand-in of the Paper API for WelteTra.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player is leaving. */
public class PlayerQuitEvent extends PlayerEvent {
    /** The player who is leaving. */
    public PlayerQuitEvent(Player who) {
        super(who, false);
    }
}
