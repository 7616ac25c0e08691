/*
 * Adds a rank to a player through PlayerDataManager.addRank. execute checks the arguments,
 * resolves the rank through RankManager and the duration through TimeParser, then stores the grant
 * asynchronously. When that completes, it reports to the sender and, if the target is online,
 * reloads their data and, on the server thread, refreshes permissions, tab list and name tag
 * before telling the player. tabComplete suggests rank ids and a fixed list of durations.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;
import com.weltetra.util.TimeParser;

import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Subcommand for granting ranks while keeping existing ranks.
 */
public class GrantSubCommand implements SubCommand {

    /**
     * The permission handler and display managers are not stored here; they are looked up from the
     * plugin on each grant.
     */
    private final WelteTraPlugin plugin;
    private final RankManager rankManager;
    private final PlayerDataManager playerDataManager;

    public GrantSubCommand(@NotNull WelteTraPlugin plugin,
                           @NotNull RankManager rankManager,
                           @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.playerDataManager = playerDataManager;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // args hold only the words after the subcommand, so '/rank grant Steve vip 7d' gives
        // Steve, vip and 7d; fewer than two words stop here.
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /rank grant <player> <rank> [duration]")
                    .color(NamedTextColor.RED));
            return;
        }

        String playerName = args[0];
        String rankId = args[1];
        // Without a third word the grant is permanent.
        String duration = args.length > 2 ? args[2] : "permanent";

        Rank rank = rankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Component.text("Rank '" + rankId + "' does not exist!")
                    .color(NamedTextColor.RED));
            return;
        }

        // -1 is the only result treated as a bad format; a value above zero is an expiry
        // timestamp, and any other value is reported as permanent below.
        long expiration = TimeParser.parseToTimestamp(duration);
        if (expiration == -1) {
            sender.sendMessage(Component.text("Invalid duration format! Use: 30d, 1w, permanent")
                    .color(NamedTextColor.RED));
            return;
        }

        // The name is resolved without checking that such a player has ever joined; the rank is
        // stored under whatever UUID comes back.
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);

        // The stored id comes from the resolved Rank rather than the typed text.
        playerDataManager.addRank(target.getUniqueId(), rank.id(), expiration)
                .thenRun(() -> {
                    // Runs after the rank is stored, on whichever thread completed the add; only
                    // messaging and starting the reload happen here.
                    Component message = Component.text("Granted ")
                            .color(NamedTextColor.GREEN)
                            .append(TextFormatter.parse(rank.displayName()))
                            .append(Component.text(" to ", NamedTextColor.GREEN))
                            .append(Component.text(target.getName(), NamedTextColor.YELLOW));

                    if (expiration > 0) {
                        message = message
                                .append(Component.text(" for ", NamedTextColor.GREEN))
                                .append(Component.text(TimeParser.formatTimeRemaining(expiration),
                                        NamedTextColor.YELLOW));
                    } else {
                        message = message.append(Component.text(" permanently", NamedTextColor.GREEN));
                    }

                    sender.sendMessage(message);

                    // Online status is checked after the add finishes, so a player who left
                    // meanwhile keeps the rank on record but gets no live refresh.
                    if (target.isOnline()) {
                        Player onlinePlayer = target.getPlayer();

                        // Reload data, then refresh permissions and display on the main thread
                        playerDataManager.loadPlayerData(target.getUniqueId())
                                .thenAccept(updatedData -> {
                                    // Permission and display updates go through runTask because
                                    // the reload may complete on another thread, and Bukkit player
                                    // state is changed on the server thread.
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        // Refresh permissions
                                        plugin.getPermissionHandler().refreshPermissions(onlinePlayer, updatedData);

                                        // Update tab and nametag
                                        if (plugin.getTabListManager() != null) {
                                            plugin.getTabListManager().updatePlayer(onlinePlayer);
                                        }
                                        if (plugin.getNameTagManager() != null) {
                                            plugin.getNameTagManager().updatePlayer(onlinePlayer);
                                        }

                                        // Notify player
                                        Component playerMessage = Component.text("You have been granted ")
                                                .color(NamedTextColor.GREEN)
                                                .append(TextFormatter.parse(rank.displayName()));

                                        if (expiration > 0) {
                                            playerMessage = playerMessage
                                                    .append(Component.text(" for ", NamedTextColor.GREEN))
                                                    .append(Component.text(TimeParser.formatTimeRemaining(expiration),
                                                            NamedTextColor.YELLOW));
                                        } else {
                                            playerMessage = playerMessage
                                                    .append(Component.text(" permanently!", NamedTextColor.GREEN));
                                        }

                                        onlinePlayer.sendMessage(playerMessage);
                                    });
                                })
                                .exceptionally(throwable -> {
                                    // A reload failure is only logged; the sender has already been
                                    // told the grant succeeded and the player gets no notice.
                                    plugin.getLogger().warning("Failed to refresh player display: " + throwable.getMessage());
                                    return null;
                                });
                    }
                })
                .exceptionally(throwable -> {
                    // This handler also catches exceptions thrown inside the thenRun body, not
                    // just a failed add; the throwable here is generally a CompletionException
                    // wrapping the cause, so its message includes the cause's class name.
                    sender.sendMessage(Component.text("Failed to grant rank: " + throwable.getMessage())
                            .color(NamedTextColor.RED));
                    plugin.getLogger().severe("Error in /rank grant: " + throwable.getMessage());
                    throwable.printStackTrace();
                    return null;
                });
    }

    @Override
    public @NotNull String getName() {
        return "grant";
    }

    @Override
    public @NotNull String getDescription() {
        return "Grant a rank to a player (keeps existing ranks)";
    }

    @Override
    public @NotNull String getUsage() {
        return "<player> <rank> [duration]";
    }

    @Override
    public @NotNull String getPermission() {
        return "weltetra.admin.grant";
    }

    @Override
    public @NotNull List<String> getAliases() {
        return List.of("give", "add");
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // Positions match execute: first word player, second rank, third duration.
        if (args.length == 1) {
            return null;
        } else if (args.length == 2) {
            // Case-insensitive prefix match, sorted; typing 'V' with ids vip and vip_plus offers
            // both.
            return rankManager.getRankIds().stream()
                    .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                    .sorted()
                    .collect(Collectors.toList());
        } else if (args.length == 3) {
            // Durations keep their listed order; typing '1' leaves 1w, 1mo and 1y.
            return List.of("permanent", "30d", "7d", "1w", "1mo", "1y").stream()
                    .filter(d -> d.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // A fourth word or later gets no suggestions.
        return List.of();
    }
}
