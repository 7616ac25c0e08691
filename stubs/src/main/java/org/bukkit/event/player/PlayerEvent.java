// Stand-in of the Paper API for WelteTra.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event about a player. */
public abstract class PlayerEvent extends Event {
    protected Player player;

    /** An event about who, asynchronous or not. */
    protected PlayerEvent(Player who, boolean async) {
        super(async);
        player = who;
    }

    /** The player. */
    public final Player getPlayer() {
        return player;
    }
}
