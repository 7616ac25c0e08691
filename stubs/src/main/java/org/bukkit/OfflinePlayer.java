// Stand-in of the Paper API for WelteTra.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** A player who may be offline. */
public interface OfflinePlayer {
    /** The player's id. */
    UUID getUniqueId();

    /** The player's name. */
    @Nullable String getName();

    /** True while online. */
    boolean isOnline();

    /** The online player, or null. */
    @Nullable Player getPlayer();
}
