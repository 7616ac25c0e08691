/*
 * Drives joins, quits, chat lines and rank grants through console commands and reads back what a
 * player would see. That covers the list name, header and footer, the scoreboard team, the chat
 * line and the permission list that show prints. Some tests write ranks.yml or config.yml first so
 * that start() reads them. Others call the plug-in's handlers or the server's event bus directly,
 * to check what the commands do not print.
 */
package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

/**
 * Join and quit, chat, tab list, name tags, standalone permissions and expiry, as players see them.
 */
class PlayerDisplayTest extends PluginHarness {

    /**
     * Two ranks for the chat and permission tests: default grants x and vip negates it, so owning
     * both withholds x.
     */
    private static final String RANKS = """
            ranks:
              default:
                weight: 1
                display_name: Member
                prefix: '[Member] '
                permissions: [essentials.spawn, x]
              vip:
                weight: 10
                display_name: VIP
                prefix: '<gold>[VIP] '
                suffix: ' <gray>*'
                permissions: [essentials.fly, essentials.spawn, weltetra.chat.color, -x]
            """;

    @Test
    void joinLoadsAndAppliesQuitSavesAndUnloads() {
        start();
        // Granted before Steve joins, so the rank has to reach him through the join itself.
        run("rank grant Steve vip");
        UUID steve = Bukkit.getOfflinePlayer("Steve").getUniqueId();

        run("join Steve");
        assertPrinted(run("show Steve"), "essentials.fly, weltetra.chat.color");
        run("quit Steve");
        // Quit drops Steve from the cache, so the second join must read vip back again before show
        // can list it.
        assertNull(plugin.getPlayerDataManager().getCachedData(steve));

        run("join Steve");
        List<String> out = run("show Steve");
        assertPrinted(out, "list-name: [VIP] Steve");
        assertPrinted(out, "essentials.fly, weltetra.chat.color");
    }

    @Test
    void chatUsesTheActiveRank() {
        start();
        run("join Steve", "join Alex", "rank grant Steve vip");
        assertPrinted(run("chat Steve &ahello"), "[chat] [VIP] Steve: hello");
        // Alex owns no rank, so his colour code stays as typed and no prefix is added.
        assertPrinted(run("chat Alex &ahello"), "[chat] Alex: &ahello");
        Player alex = Bukkit.getOfflinePlayer("Alex").getPlayer();
        // Fires a chat event by hand to reach the renderer the plug-in installs; the name is
        // expected to render in gray for a rankless player.
        AsyncChatEvent event = new AsyncChatEvent(true, alex, ChatRenderer.defaultRenderer(), Component.text("hi"));
        Bukkit.getPluginManager().callEvent(event);
        assertEquals(NamedTextColor.GRAY, event.renderer().render(alex, Component.text("Alex"), event.message(), alex).color());
    }

    @Test
    void chatRules() throws IOException {
        write("ranks.yml", RANKS);
        write("config.yml", "chat:\n  format: '{player}{suffix} >> {message} {prefix}'\n");
        start();
        run("join Steve", "join Alex", "rank grant Steve vip", "rank grant Alex default");
        // With vip's weltetra.chat.color, Steve's &l becomes formatting and drops out of the plain
        // line, while &#ff8800 stays literal until he is op; the custom format puts the suffix
        // after the name and the prefix at the end.
        assertPrinted(run("chat Steve &lhi &#ff8800there"), "[chat] Steve * >> hi &#ff8800there [VIP]");
        run("op Steve");
        assertPrinted(run("chat Steve &#ff8800there"), "[chat] Steve * >> there [VIP]");
        assertPrinted(run("chat Alex &ahi"), "[chat] Alex >> &ahi [Member]");

        // Once chat is disabled and reloaded, the line falls back to the vanilla '<name> message'
        // form.
        write("config.yml", "chat:\n  enabled: false\n");
        run("rank reload");
        assertPrinted(run("chat Steve hi"), "[chat] <Steve> hi");
    }

    @Test
    void tabListNameHeaderAndFooter() {
        start();
        run("join Steve");
        List<String> out = run("show Steve");
        assertPrinted(out, "list-name: Steve");
        assertPrinted(out, "header: Welcome to the Server!");
        assertPrinted(out, "footer: Your rank: None");
        run("rank grant Steve vip");
        out = run("show Steve");
        assertPrinted(out, "list-name: [VIP] Steve");
        assertPrinted(out, "footer: Your rank: VIP");
    }

    @Test
    void nameTagTeamsPerRank() throws IOException {
        write("config.yml", "nametag:\n  visibility: NEVER\n  collision: bogus\n");
        start();
        run("join Steve");
        // A rankless player is put in no team.
        assertPrinted(run("show Steve"), "team none");
        run("rank grant Steve vip");
        // The expected name ur_9990_vip matches 10000 minus vip's weight of 10.
        assertPrinted(run("show Steve"), "team: ur_9990_vip prefix: [VIP] ");
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ur_9990_vip");
        assertEquals(Team.OptionStatus.NEVER, team.getOption(Team.Option.NAME_TAG_VISIBILITY));
        // 'bogus' is no valid collision rule, and the team is expected with ALWAYS instead.
        assertEquals(Team.OptionStatus.ALWAYS, team.getOption(Team.Option.COLLISION_RULE));
    }

    @Test
    void standalonePermissionsWithholdNegations() throws IOException {
        write("ranks.yml", RANKS);
        start();
        run("join Steve", "rank grant Steve default");
        assertPrinted(run("show Steve"), "permissions: essentials.spawn, x");
        run("rank grant Steve vip");
        assertPrinted(run("show Steve"), "permissions: essentials.fly, essentials.spawn, weltetra.chat.color");
        // Takes away vip's permissions through the handler alone while Steve still owns vip; after
        // one tick only default's essentials.spawn is left, because vip still negates x.
        plugin.getPermissionHandler().removeRankPermissions(Bukkit.getOfflinePlayer("Steve").getPlayer(), "vip");
        server.tick(1);
        assertPrinted(run("show Steve"), "permissions: essentials.spawn");
        run("rank remove Steve vip");
        assertPrinted(run("show Steve"), "permissions: essentials.spawn, x");
    }

    @Test
    void timedRanksExpireWhileOnline() throws InterruptedException {
        start();
        run("join Steve", "rank grant Steve vip", "rank grant Steve default 1s");
        assertPrinted(run("show Steve"), "essentials.spawn");
        // Waits past the one-second expiry in real time, then advances 1200 ticks so that the
        // expiry pass runs and prints.
        Thread.sleep(1100);
        List<String> out = server.tick(1200);
        assertPrinted(out, "expired ranks");
        assertNotPrinted(run("show Steve"), "essentials.spawn");
    }
}
