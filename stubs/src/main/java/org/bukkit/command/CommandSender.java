// Stand-in of the Paper API for WelteTra.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Whoever runs commands and receives messages. */
public interface CommandSender extends Audience {
    /** Sends a message. */
    @Override
    void sendMessage(Component message);

    /** Sends a message with section-sign colour codes. */
    default void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    /** The sender's name. */
    String getName();

    /** True if the sender has the permission. */
    boolean hasPermission(String name);

    /** True for an operator. */
    boolean isOp();
}
