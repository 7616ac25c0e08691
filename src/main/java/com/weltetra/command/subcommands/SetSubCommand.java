/*
 * Replaces all of a player's ranks with a single named rank. execute validates the rank
 * synchronously, then loads the player's data, clears every owned rank, adds the chosen one and
 * saves. Once the save completes it confirms to the sender. If the target is online, it also
 * reloads the data and applies it on the server thread to permissions, the tab list and the name
 * tag before notifying the player. Load failures and exceptions in the clearing step go to the
 * sender and the log.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SetSubCommand implements SubCommand {
    
    private final WelteTraPlugin plugin;
    private final RankManager rankManager;
    private final PlayerDataManager playerDataManager;
    
    public SetSubCommand(@NotNull WelteTraPlugin plugin, @NotNull RankManager rankManager, @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.playerDataManager = playerDataManager;
    }
    
    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // Only the first two arguments are used, and any extras are ignored.
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /rank set <player> <rank>")
                .color(NamedTextColor.RED));
            return;
        }
        
        String playerName = args[0];
        String rankId = args[1];
        
        // The rank is validated before the player's data is loaded, so an unknown id never touches
        // storage.
        Rank rank = rankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Component.text("Rank '" + rankId + "' does not exist!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // This resolves to an OfflinePlayer whether or not the player is online. Its UUID is used
        // for both the load and the later reload.
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        // Load player data and remove all existing ranks
        playerDataManager.loadPlayerData(target.getUniqueId())
            .thenAccept(data -> {
                // Remove all existing ranks
                for (String existingRankId : data.getOwnedRankIds()) {
                    // Every owned rank is dropped, including this rank itself if the player already
                    // owns it. rank.id() is then added back as the only rank.
                    data.removeRank(existingRankId);
                }
                
                // Add the new rank
                data.addRank(rank.id(), 0L);
                
                // Save data
                playerDataManager.savePlayerData(data)
                    .thenRun(() -> {
                        // Send confirmation message to sender
                        Component message = Component.text("Set ")
                            .color(NamedTextColor.GREEN)
                            .append(Component.text(target.getName(), NamedTextColor.YELLOW))
                            .append(Component.text("'s rank to ", NamedTextColor.GREEN))
                            .append(TextFormatter.parse(rank.displayName()));
                        // Reached only after savePlayerData completes, so the sender is told once
                        // the change is stored.
                        sender.sendMessage(message);
                        
                        // If player is online, refresh their display and permissions
                        if (target.isOnline()) {
                            // Captured before the reload so the main-thread task targets this
                            // Player. The data is reloaded instead of reusing the modified object,
                            // so permissions are refreshed from what loadPlayerData returns after
                            // the save.
                            Player onlinePlayer = target.getPlayer();
                            
                            // Reload player data
                            playerDataManager.loadPlayerData(target.getUniqueId())
                                .thenAccept(updatedData -> {
                                    // Run on the main thread
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        // Refresh permissions
                                        plugin.getPermissionHandler().refreshPermissions(onlinePlayer, updatedData);
                                        
                                        // Update display
                                        if (plugin.getTabListManager() != null) {
                                            // The tab list and name tag managers may be absent, so
                                            // each is updated only when present.
                                            plugin.getTabListManager().updatePlayer(onlinePlayer);
                                        }
                                        if (plugin.getNameTagManager() != null) {
                                            plugin.getNameTagManager().updatePlayer(onlinePlayer);
                                        }
                                        
                                        // Sent last in the task, after permissions and display
                                        // already reflect the new rank.
                                        onlinePlayer.sendMessage(Component.text("Your rank has been set to ")
                                            .color(NamedTextColor.GREEN)
                                            .append(TextFormatter.parse(rank.displayName())));
                                    });
                                })
                                .exceptionally(throwable -> {
                                    // Refresh failures are only logged and never reported to the
                                    // sender, who has already been told the rank was set.
                                    plugin.getLogger().warning("Failed to refresh player display: " + throwable.getMessage());
                                    return null;
                                });
                        }
                    });
            })
            .exceptionally(throwable -> {
                // Covers a failed initial load and any exception thrown while clearing ranks,
                // adding the new one or starting the save. Returning null ends the chain normally.
                sender.sendMessage(Component.text("Failed to set rank: " + throwable.getMessage())
                    .color(NamedTextColor.RED));
                plugin.getLogger().severe("Error in /rank set: " + throwable.getMessage());
                throwable.printStackTrace();
                return null;
            });
    }
    
    @Override
    @NotNull
    public String getName() {
        return "set";
    }
    
    @Override
    @NotNull
    public String getDescription() {
        // This matches the description the help listing shows for this command.
        return "Set a player's main rank (removes all other ranks)";
    }
    
    @Override
    @NotNull
    public String getUsage() {
        return "<player> <rank>";
    }
    
    @Override
    @NotNull
    public String getPermission() {
        return "weltetra.admin.set";
    }
    
    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // One argument means the player name is being typed. The second argument gets rank ids
        // that start with the typed text ignoring case, sorted alphabetically.
        if (args.length == 1) {
            // Player names
            return null; // Let Bukkit handle player name completion
        } else if (args.length == 2) {
            // Rank IDs
            return rankManager.getRankIds().stream()
                .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                .sorted()
                .collect(Collectors.toList());
        }
        // A third or later argument gets no suggestions.
        return List.of();
    }
}
