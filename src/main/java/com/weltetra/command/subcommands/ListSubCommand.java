/*
 * Prints a header with the rank count, then one line per rank in the order getRanksSortedByWeight
 * returns. Each line shows the rank's display name parsed from MiniMessage, followed by its id and
 * weight in gray. Arguments are ignored.
 */
package com.weltetra.command.subcommands;

import com.weltetra.manager.RankManager;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Lists every rank, highest weight first.
 */
public class ListSubCommand implements SubCommand {

    private final RankManager rankManager;

    public ListSubCommand(@NotNull RankManager rankManager) {
        this.rankManager = rankManager;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        sender.sendMessage(Component.text("Ranks (" + rankManager.getRankCount() + "):", NamedTextColor.GOLD));

        for (Rank rank : rankManager.getRanksSortedByWeight()) {
            // The display name is MiniMessage, so tags such as gradients render as colours rather
            // than raw text. Id and weight are appended as plain text.
            sender.sendMessage(Component.text("- ", NamedTextColor.DARK_GRAY)
                    .append(TextFormatter.parse(rank.displayName()))
                    .append(Component.text(" (" + rank.id() + ", weight " + rank.weight() + ")", NamedTextColor.GRAY)));
        }
    }

    @Override
    @NotNull
    public String getName() {
        return "list";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "List all available ranks";
    }

    @Override
    @NotNull
    public String getUsage() {
        return "";
    }

    @Override
    @NotNull
    public String getPermission() {
        // Listing needs only the basic node, the same one info uses.
        return "weltetra.use";
    }
}
