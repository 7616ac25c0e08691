// Stand-in of the Paper API for WelteTra.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Renders a chat message for one viewer. */
@FunctionalInterface
public interface ChatRenderer {
    /** What the viewer sees. */
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    /** The vanilla form "&lt;name&gt; message". */
    static ChatRenderer defaultRenderer() {
        return (source, name, message, viewer) ->
                Component.text("<").append(name).append(Component.text("> ")).append(message);
    }
}
