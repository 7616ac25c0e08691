// Stand-in console server for WelteTra.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.jetbrains.annotations.Nullable;

/**
 * A server for plugins on the stand-in Paper API. It takes console commands and player actions, a
 * line each, and prints what players and the console receive, tagged with their names.
 */
public final class StandInServer implements Server {
    private static final String PARALLELISM = "java.util.concurrent.ForkJoinPool.common.parallelism";
    private static final long TICK = TimeUnit.MILLISECONDS.toNanos(50);
    private static final long SETTLE_LIMIT = TimeUnit.SECONDS.toNanos(10);

    static {
        // Below 2 (as on two cores), CompletableFuture work would not run on the common pool.
        if (System.getProperty(PARALLELISM) == null) {
            System.setProperty(PARALLELISM, "4");
        }
    }

    final Map<String, PermissionDefault> permissions = new ConcurrentHashMap<>();
    final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager(this);
    private final Scheduler scheduler = new Scheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final ConsoleCommandSender console = new Console();
    private List<String> captured;
    private boolean stopped;

    /** A server in the folder root (plugins beneath it) printing to out; it becomes Bukkit's server. */
    public StandInServer(File root, PrintStream out) {
        this.root = root.getAbsoluteFile();
        this.out = out;
        SimpleFormatter formatter = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + formatter.formatMessage(record).replaceAll("§.", ""));
                for (Throwable cause = record.getThrown(); cause != null; cause = cause.getCause()) {
                    print("  caused by: " + cause);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (ForkJoinPool.getCommonPoolParallelism() < 2) {
            logger.warning("Settling cannot wait for CompletableFuture work; run java with -D" + PARALLELISM + "=4");
        }
        new File(this.root, "plugins").mkdirs();
        Bukkit.setServer(this);
    }

    /** Runs the console server: {@code [--luckperms] [--placeholderapi] [plugin jars]}, in the server folder. */
    public static void main(String[] args) {
        StandInServer server = new StandInServer(new File(""),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        List<File> jars = Stream.of(args).filter(arg -> !arg.startsWith("--")).map(File::new).toList();
        File[] found = new File(server.root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars.isEmpty() && found != null) {
            jars = Stream.of(found).sorted().toList();
        }
        List<Object> plugins = new ArrayList<>(Stream.of(args).filter(arg -> arg.startsWith("--")).toList());
        plugins.addAll(jars);
        for (Object plugin : plugins) {
            try {
                if (plugin instanceof File jar) {
                    server.loadPlugin(jar);
                } else {
                    server.loadPlugin(StandInServer.class.getClassLoader(), plugin.toString().substring(2) + "-plugin.yml");
                }
            } catch (RuntimeException ex) {
                server.logger.log(Level.SEVERE, "Could not load " + plugin, ex);
            }
        }
        server.console(System.in);
        System.exit(0);
    }

    private void console(InputStream in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                input.lines().forEach(lines::add);
            } catch (IOException | UncheckedIOException ex) {
                logger.log(Level.WARNING, "Console input failed", ex);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!stopped) {
            try {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line == null) {
                    scheduler.tick();
                } else {
                    run(line);
                }
            } catch (InterruptedException ex) {
                stop();
            } catch (RuntimeException ex) {
                logger.log(Level.SEVERE, "Error running a line", ex);
            }
        }
    }

    /** Loads a plugin jar in a class loader of its own, and enables it. */
    public Plugin loadPlugin(File jar) {
        try {
            return loadPlugin(new JarLoader(jar), "plugin.yml");
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** Reads the plugin description resource and main class from loader, and enables the plugin. */
    public Plugin loadPlugin(ClassLoader loader, String descriptionResource) {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream(descriptionResource)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + descriptionResource);
            }
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        String name = description.getName();
        if (pluginManager.getPlugin(name) != null) {
            throw new IllegalArgumentException("A plugin named " + name + " is loaded already");
        }
        JavaPlugin plugin;
        try {
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new IllegalArgumentException("Cannot make the main class of " + name, ex);
        }
        plugin.init(this, description, new File(root, "plugins/" + name), loader);
        description.getPermissions().forEach((key, value) -> permissions.putIfAbsent(key.toLowerCase(Locale.ROOT), value));
        description.getCommands().forEach((label, props) -> {
            Object usage = props.get("usage");
            PluginCommand command = new PluginCommand(label, plugin, usage == null ? "/" + label : usage.toString(),
                    PluginDescriptionFile.list(props.get("aliases")));
            Stream.concat(Stream.of(label), command.getAliases().stream()).map(a -> a.toLowerCase(Locale.ROOT))
                    .forEach(alias -> {
                        commands.putIfAbsent(alias, command);
                        commands.putIfAbsent(name.toLowerCase(Locale.ROOT) + ":" + alias, command);
                    });
        });
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Runs a line on this thread as the main thread, then settles; returns the lines printed meanwhile. */
    public List<String> run(String line) {
        return capturing(() -> {
            execute(line);
            settle();
        });
    }

    /** Runs that many ticks, letting async work finish after each, then settles; returns what was printed. */
    public List<String> tick(long ticks) {
        return capturing(() -> {
            for (long i = 0; i < ticks; i++) {
                scheduler.tick();
                awaitPool(System.nanoTime() + TICK);
            }
            settle();
        });
    }

    /** Disables the plugins, the last loaded first, and prints "[server] stopped". */
    public void stop() {
        pluginManager.disablePlugins();
        awaitPool(System.nanoTime() + SETTLE_LIMIT);
        stopped = true;
        print("[server] stopped");
    }

    private List<String> capturing(Runnable action) {
        List<String> lines = new ArrayList<>();
        synchronized (out) {
            captured = lines;
        }
        try {
            action.run();
        } finally {
            synchronized (out) {
                captured = null;
            }
        }
        return lines;
    }

    /**
     * Ticks until all is done: again while the last tick started a one-shot task, the common pool
     * was busy or a one-shot task is due on the next tick; 10 seconds at most.
     */
    private void settle() {
        long deadline = System.nanoTime() + SETTLE_LIMIT;
        boolean busy;
        do {
            boolean quiet = awaitPool(Math.min(deadline, System.nanoTime() + TICK));
            busy = scheduler.tick() > 0 || !quiet || !ForkJoinPool.commonPool().isQuiescent() || scheduler.oneShotDue();
        } while (busy && System.nanoTime() < deadline);
        if (busy) {
            logger.warning("Still busy after settling for 10 seconds");
        }
    }

    /** Waits, without running its tasks here, until the common pool is idle; false at the deadline. */
    private static boolean awaitPool(long deadline) {
        while (!ForkJoinPool.commonPool().isQuiescent()) {
            if (System.nanoTime() > deadline) {
                return false;
            }
            LockSupport.parkNanos(1_000_000);
        }
        return true;
    }

    private void execute(String text) {
        String line = text.replace("\r", "").stripLeading();
        int space = line.indexOf(' ');
        String word = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : line.substring(space + 1);
        switch (word) {
            case "" -> {
            }
            case "join" -> join(rest.strip());
            case "op" -> {
                StandInPlayer player = online(rest.strip());
                String name = player != null ? player.getName() : rest.strip();
                ops.add(name.toLowerCase(Locale.ROOT));
                print("[server] Made " + name + " a server operator");
            }
            case "stop" -> stop();
            case "quit", "as", "chat", "complete", "inv", "click", "show" -> playerLine(word, rest.stripLeading());
            default -> dispatchCommand(console, line.strip());
        }
    }

    private void join(String name) {
        if (name.isEmpty() || name.contains(" ") || online(name) != null) {
            print("[server] " + (name.isEmpty() ? "usage: join NAME" : name + " is already online"));
            return;
        }
        StandInPlayer player = new StandInPlayer(this, name);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        print("[server] " + name + " joined the game");
    }

    private void playerLine(String word, String text) {
        int space = text.indexOf(' ');
        String name = space < 0 ? text.strip() : text.substring(0, space);
        String arg = space < 0 ? "" : text.substring(space + 1);
        StandInPlayer player = online(name);
        if (player == null) {
            print("[server] " + name + " is not online");
            return;
        }
        InventoryView view = player.view;
        switch (word) {
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player);
                player.quit();
                print("[server] " + player.getName() + " left the game");
            }
            case "as" -> dispatchCommand(player, arg.strip());
            case "chat" -> {
                AsyncChatEvent event = new AsyncChatEvent(true, player, ChatRenderer.defaultRenderer(),
                        Component.text(arg.strip()));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    Component shownName = Component.text(player.getName());
                    print("[chat] " + plain(event.renderer().render(player, shownName, event.message(), console)));
                }
            }
            case "complete" -> complete(player, arg.startsWith("/") ? arg.substring(1) : arg);
            case "click" -> {
                if (view == null || !arg.strip().matches("\\d+")) {
                    print(view == null ? "[inv] none" : "[server] usage: click NAME SLOT");
                    return;
                }
                InventoryClickEvent event = new InventoryClickEvent(view, Integer.parseInt(arg.strip()), ClickType.LEFT);
                pluginManager.callEvent(event);
                print("[click] " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "inv" -> inventory(view);
            default -> show(player);
        }
    }

    private void complete(StandInPlayer player, String text) {
        int space = text.indexOf(' ');
        List<String> result;
        if (space < 0) {
            String start = text.toLowerCase(Locale.ROOT);
            result = commands.keySet().stream().filter(c -> !c.contains(":") && c.startsWith(start)).sorted().toList();
        } else {
            PluginCommand command = getPluginCommand(text.substring(0, space));
            result = command == null ? List.of()
                    : command.tabComplete(player, text.substring(0, space), text.substring(space + 1).split(" ", -1));
        }
        print("[complete] " + String.join(", ", result));
    }

    private void inventory(@Nullable InventoryView view) {
        if (view == null) {
            print("[inv] none");
            return;
        }
        Inventory inventory = view.getTopInventory();
        print("[inv] " + plain(inventory.title()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("[inv] " + slot + " " + item.getType());
            if (meta.displayName() != null) {
                line.append(' ').append(plain(meta.displayName()));
            }
            List<Component> lore = meta.lore();
            if (lore != null && !lore.isEmpty()) {
                line.append(" | lore:");
                for (int i = 0; i < lore.size(); i++) {
                    String text = plain(lore.get(i));
                    line.append(i > 0 ? " |" : "").append(text.isEmpty() ? "" : " " + text);
                }
            }
            print(line.append(meta.hasEnchants() ? " glint" : "").toString());
        }
    }

    private void show(StandInPlayer player) {
        Team team = scoreboardManager.getMainScoreboard().getEntryTeam(player.getName());
        print("[show] list-name: " + plain(player.playerListName()));
        print("[show] header: " + plain(player.header));
        print("[show] footer: " + plain(player.footer));
        print(team == null ? "[show] team none" : "[show] team: " + team.getName() + " prefix: "
                + plain(team.prefix()) + " suffix: " + plain(team.suffix()));
        print("[show] permissions: " + String.join(", ", player.granted()));
    }

    /** The component as plain text on one line (line breaks as \n). */
    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replace("\n", "\\n");
    }

    /** Prints the message as plain text, each line tagged with the prefix. */
    void say(String prefix, Component message) {
        print(prefix + PlainTextComponentSerializer.plainText().serialize(message).replace("\n", "\n" + prefix));
    }

    /** Prints the lines to out and to the lines of the current run or tick. */
    void print(String text) {
        synchronized (out) {
            for (String line : text.split("\n", -1)) {
                out.println(line);
                if (captured != null) {
                    captured.add(line);
                }
            }
        }
    }

    /** The id of the player with that name. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }


    private @Nullable StandInPlayer online(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = online(name);
        return player != null ? player : new Offline(name);
    }

    @Override
    public @Nullable PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    /** The console: it has every permission; what it receives is printed tagged [CONSOLE]. */
    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(Component message) {
            say("[CONSOLE] ", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }

    /** A player known by name; whether online is asked of the server each time. */
    private final class Offline implements OfflinePlayer {
        private final String name;

        Offline(String name) {
            this.name = name;
        }

        @Override
        public UUID getUniqueId() {
            return uuidOf(name);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public @Nullable Player getPlayer() {
            return players.stream().filter(p -> p.getUniqueId().equals(getUniqueId())).findFirst().orElse(null);
        }
    }

    /** Loads a jar's classes parent first, but finds its resources in the jar first. */
    private static final class JarLoader extends URLClassLoader {
        JarLoader(File jar) throws MalformedURLException {
            super(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        }

        @Override
        public URL getResource(String name) {
            URL url = findResource(name);
            return url != null ? url : super.getResource(name);
        }
    }
}
