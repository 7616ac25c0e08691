/*
 * Reports the plugin version and a few runtime figures, each read from the plugin's managers at
 * the moment the command runs. Every line after the header goes through sendLine, which shows the
 * label in gray and the value in yellow. Arguments are ignored.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;
import com.weltetra.database.DatabaseAdapter;
import com.weltetra.database.MySQLAdapter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the plugin's version and statistics.
 */
public class InfoSubCommand implements SubCommand {

    private final WelteTraPlugin plugin;

    public InfoSubCommand(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        DatabaseAdapter database = plugin.getDatabaseAdapter();

        sender.sendMessage(Component.text("WelteTra v" + plugin.getDescription().getVersion(), NamedTextColor.GOLD));
        sendLine(sender, "Ranks loaded", String.valueOf(plugin.getRankManager().getRankCount()));
        // This is the current size of the player data manager's cache, not a count of rows in the
        // database.
        sendLine(sender, "Players cached", String.valueOf(plugin.getPlayerDataManager().getCache().size()));
        // Any adapter that is not a MySQLAdapter is reported as SQLite. The connected state is
        // whatever isConnected returns right now.
        sendLine(sender, "Database", (database instanceof MySQLAdapter ? "MySQL" : "SQLite")
                + (database.isConnected() ? " (connected)" : " (disconnected)"));
        sendLine(sender, "Permission handler", plugin.getPermissionHandler().getHandlerName());
    }

    private void sendLine(@NotNull CommandSender sender, @NotNull String label, @NotNull String value) {
        sender.sendMessage(Component.text(label + ": ", NamedTextColor.GRAY)
                .append(Component.text(value, NamedTextColor.YELLOW)));
    }

    @Override
    @NotNull
    public String getName() {
        return "info";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Show plugin information and statistics";
    }

    @Override
    @NotNull
    public String getUsage() {
        // An empty usage string matches execute, which never reads args.
        return "";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "weltetra.use";
    }
}
