// Stand-in console server for WelteTra.
package standin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/** A player on the console server; what it receives is printed tagged with its name. */
final class StandInPlayer implements Player {
    final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    volatile Component header = Component.empty();
    volatile Component footer = Component.empty();
    volatile @Nullable InventoryView view;
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private volatile boolean online = true;
    private volatile Component listName;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        id = StandInServer.uuidOf(name);
    }

    /** Marks the player offline, without attachments or an open inventory. */
    void quit() {
        online = false;
        attachments.clear();
        view = null;
    }

    /** The permissions that the attachments (later ones winning) set true, sorted. */
    List<String> granted() {
        Map<String, Boolean> merged = new TreeMap<>();
        attachments.forEach(a -> merged.putAll(a.getPermissions()));
        return merged.keySet().stream().filter(merged::get).toList();
    }

    @Override
    public void sendMessage(Component message) {
        server.say("[" + name + "] ", message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }

    @Override
    public boolean hasPermission(String permission) {
        String key = permission.toLowerCase(Locale.ROOT);
        Boolean value = null;
        for (PermissionAttachment attachment : attachments) {
            Boolean set = attachment.getPermissions().get(key);
            value = set != null ? set : value;
        }
        PermissionDefault declared = server.permissions.get(key);
        return value != null ? value : declared != null ? declared.getValue(isOp()) : isOp();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("The attachment is not one of " + name + "'s");
        }
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public @Nullable Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    @Override
    public Component playerListName() {
        Component current = listName;
        return current != null ? current : Component.text(name);
    }

    @Override
    public void playerListName(@Nullable Component name) {
        listName = name;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView opened = new InventoryView(inventory, this);
        view = opened;
        return opened;
    }

    @Override
    public void closeInventory() {
        view = null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInPlayer p && p.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
