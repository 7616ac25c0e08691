// Stand-in of the Paper API for WelteTra.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A player chatted; the renderer makes what each viewer sees. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Component message;
    private ChatRenderer renderer;
    private boolean cancelled;

    /** The player's message, with a first renderer. */
    public AsyncChatEvent(boolean async, Player player, ChatRenderer renderer, Component message) {
        super(player, async);
        this.renderer = renderer;
        this.message = message;
    }

    /** The message. */
    public Component message() {
        return message;
    }

    /** The renderer. */
    public ChatRenderer renderer() {
        return renderer;
    }

    /** Replaces the renderer. */
    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
