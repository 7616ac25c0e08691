// Stand-in of the Paper API for WelteTra.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.jetbrains.annotations.Nullable;

/** The server. */
public interface Server {
    /** The server's logger. */
    Logger getLogger();

    /** The plugin manager. */
    PluginManager getPluginManager();

    /** The scheduler. */
    BukkitScheduler getScheduler();

    /** The scoreboard manager. */
    ScoreboardManager getScoreboardManager();

    /** The services manager. */
    ServicesManager getServicesManager();

    /** The console. */
    ConsoleCommandSender getConsoleSender();

    /** The players online. */
    Collection<? extends Player> getOnlinePlayers();

    /** The player of that name (online ones matched ignoring case), online or not. */
    OfflinePlayer getOfflinePlayer(String name);

    /** The command with that name or alias, ignoring case, or null. */
    @Nullable PluginCommand getPluginCommand(String name);

    /** Runs a command line as the sender; false if there is no such command. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    /** A new inventory of size slots (9 to 54, a multiple of 9). */
    Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title);
}
