// Stand-in of the Paper API for WelteTra.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** Something in the world. */
public interface Entity extends CommandSender {
    /** The entity's id. */
    UUID getUniqueId();

    /** Where the entity is. */
    Location getLocation();
}
