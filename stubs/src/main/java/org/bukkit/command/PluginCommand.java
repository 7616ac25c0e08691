// Stand-in of the Paper API for WelteTra.
package org.bukkit.command;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/** A command from a plugin.yml. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private final List<String> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** The command; usage is printed (with &lt;command&gt; as the label) when it fails. */
    public PluginCommand(String name, Plugin owner, String usage, List<String> aliases) {
        super(name);
        this.owner = owner;
        this.usage = usage;
        this.aliases = List.copyOf(aliases);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin " + owner.getName()
                    + " - plugin is disabled.");
            return false;
        }
        boolean success;
        try {
            success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLabel + "'", ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        if (!success && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /** The completer's answer, or else online players' names starting with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tab = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = tab == null ? null : tab.onTabComplete(sender, this, alias, args);
        if (result != null) {
            return result;
        }
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last))
                .sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    /** The aliases. */
    public List<String> getAliases() {
        return aliases;
    }

    /** Sets what runs the command. */
    public void setExecutor(@Nullable CommandExecutor executor) {
        this.executor = executor;
    }

    /** What runs the command, or null. */
    public @Nullable CommandExecutor getExecutor() {
        return executor;
    }

    /** Sets what completes the command. */
    public void setTabCompleter(@Nullable TabCompleter completer) {
        this.completer = completer;
    }

    /** What completes the command, or null. */
    public @Nullable TabCompleter getTabCompleter() {
        return completer;
    }

    /** The plugin owning the command. */
    public Plugin getPlugin() {
        return owner;
    }
}
