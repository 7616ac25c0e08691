/*
 * Reloads configuration and ranks, redraws online players' displayed names, then reports the new
 * rank count. The steps run in order on the calling thread, so each manager works from the state
 * the previous step left.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Reloads config.yml and ranks.yml, then the online players' tab-list names and name tags.
 * Player data is not reloaded.
 */
public class ReloadSubCommand implements SubCommand {

    private final WelteTraPlugin plugin;

    public ReloadSubCommand(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        plugin.getConfigManager().reload();
        plugin.getRankManager().reload();
        // Both redraws come after both reloads. Run earlier, names would be built from the ranks
        // as they were before the reload.
        plugin.getTabListManager().updateAllPlayers();
        plugin.getNameTagManager().updateAllPlayers();

        // The count is read after the reload, so it reflects ranks.yml as now loaded.
        sender.sendMessage(Component.text("Reloaded config.yml and ranks.yml ("
                + plugin.getRankManager().getRankCount() + " ranks)", NamedTextColor.GREEN));
    }

    @Override
    @NotNull
    public String getName() {
        return "reload";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Reload plugin configuration and ranks";
    }

    @Override
    @NotNull
    public String getUsage() {
        return "";
    }

    @Override
    @NotNull
    public String getPermission() {
        // Needs a separate admin node, unlike info and list, which need only weltetra.use.
        return "weltetra.admin.reload";
    }
}
