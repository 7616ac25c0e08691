/*
 * Opens the rank GUI for the player who runs the command. execute rejects any sender that is not a
 * player, then builds a fresh RankMenu for that player and opens it. The other methods report the
 * command's name, its empty usage, its permission and its two aliases.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;
import com.weltetra.gui.RankMenu;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MenuSubCommand implements SubCommand {
    
    private final WelteTraPlugin plugin;
    
    public MenuSubCommand(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // Non-player senders such as the console have no menu to open, so they get an error and no
        // RankMenu is built.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // A new menu is created on every call, and args are never read.
        RankMenu menu = new RankMenu(plugin, player);
        menu.open();
    }
    
    @Override
    @NotNull
    public String getName() {
        return "menu";
    }
    
    @Override
    @NotNull
    public String getDescription() {
        return "Open the rank selection menu";
    }
    
    @Override
    @NotNull
    public String getUsage() {
        return "";
    }
    
    @Override
    @NotNull
    public String getPermission() {
        return "weltetra.menu";
    }
    
    @Override
    @NotNull
    public List<String> getAliases() {
        return List.of("gui", "open");
    }
}
