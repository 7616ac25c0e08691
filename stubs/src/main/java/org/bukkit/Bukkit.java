// Stand-in of the Paper API for WelteTra.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.jetbrains.annotations.Nullable;

/** Static access to the running {@link Server}. */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    /** The running server. */
    public static Server getServer() {
        return server;
    }

    /** Sets the running server; a later one replaces an earlier one. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    /** The plugin manager. */
    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    /** The scheduler. */
    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    /** The scoreboard manager. */
    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    /** The services manager. */
    public static ServicesManager getServicesManager() {
        return server.getServicesManager();
    }

    /** The console. */
    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    /** The players online. */
    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /** The player of that name, online or not. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    /** Runs a command line as the sender; false if there is no such command. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    /** A new inventory of size slots (9 to 54, a multiple of 9). */
    public static Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title) {
        return server.createInventory(owner, size, title);
    }
}
