/*
 * Runs /rank subcommands from the console and, through 'as', from a player; each test starts with
 * only Steve and Alex joined. ranksOf reads ownership straight from the plug-in's player cache, so
 * results are checked beyond what the commands print. Alex stays non-op until a test runs 'op
 * Alex', and that switch is how help, completion and refusals are compared by permission.
 */
package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /rank as the plug-in registers it, from the console and from players.
 */
class RankCommandTest extends PluginHarness {

    @BeforeEach
    void startServer() {
        start();
        run("join Steve", "join Alex");
    }

    /**
     * Works only for cached players, which the joins in startServer provide.
     */
    private Set<String> ranksOf(String name) {
        return plugin.getPlayerDataManager().getCachedData(Bukkit.getOfflinePlayer(name).getUniqueId()).getOwnedRankIds();
    }

    @Test
    void helpPagesFollowPermissions() {
        assertPrinted(run("rank help"), "WelteTra Help (Page 1/2)");
        assertPrinted(run("rank help 2"), "/rank list");
        assertPrinted(run("as Alex rank help"), "(Page 1/1)");
        assertPrinted(run("rank help 0"), "Page number must be between 1 and 2");
        assertPrinted(run("rank help x"), "Invalid page number!");
    }

    @Test
    void grantTimedOrPermanentAndTellsTheTarget() {
        List<String> out = run("rank grant Steve vip 30d");
        // A 30d grant may print as 29d 23h 59m, since time passes between the grant and the
        // formatting, so both forms are accepted.
        assertTrue(out.stream().anyMatch(line -> line.matches("\\[CONSOLE] Granted VIP to Steve for (29d 23h 59m|30d)")),
                String.join("\n", out));
        assertPrinted(out, "[Steve] You have been granted VIP for");
        assertPrinted(run("show Steve"), "[VIP] Steve");
        assertPrinted(run("rank grant Steve default"), "Granted Member to Steve permanently");
        assertEquals(Set.of("vip", "default"), ranksOf("Steve"));
        // Rank ids match regardless of case, so VIP finds vip, just as DEFAULT and Vip do below.
        run("rank grant Alex VIP");
        assertEquals(Set.of("vip"), ranksOf("Alex"));
        assertPrinted(run("rank grant Steve nosuch"), "Rank 'nosuch' does not exist!");
        assertPrinted(run("rank grant Steve vip abc"), "Invalid duration format!");
        assertPrinted(run("rank grant Steve"), "Usage: /rank grant <player> <rank> [duration]");
    }

    @Test
    void setLeavesTheOnlyRank() {
        run("rank grant Steve vip", "rank grant Steve default");
        List<String> out = run("rank set Steve DEFAULT");
        assertPrinted(out, "Set Steve's rank to Member");
        assertPrinted(out, "[Steve] Your rank has been set to Member");
        assertEquals(Set.of("default"), ranksOf("Steve"));
    }

    @Test
    void removeTakesOneRank() {
        run("rank grant Steve vip", "rank grant Steve default");
        List<String> out = run("rank remove Steve Vip");
        assertPrinted(out, "Removed VIP from Steve");
        assertPrinted(out, "[Steve] Your VIP rank has been removed");
        assertPrinted(out, "Your active rank is now Member");
        assertEquals(Set.of("default"), ranksOf("Steve"));
    }

    @Test
    void reloadReadsNewRanks() throws IOException {
        // Appends an indented mvp entry to the end of the default ranks.yml, so the reload counts
        // three ranks.
        Files.writeString(Path.of(root.getPath(), "plugins/WelteTra/ranks.yml"),
                "  mvp:\n    weight: 20\n    display_name: MVP\n", StandardOpenOption.APPEND);
        assertPrinted(run("rank reload"), "(3 ranks)");
        assertPrinted(run("rank list"), "MVP (mvp, weight 20)");
    }

    @Test
    void infoShowsTheFigures() {
        List<String> out = run("rank info");
        assertPrinted(out, "WelteTra v1.0.0");
        assertPrinted(out, "Ranks loaded: 2");
        assertPrinted(out, "Players cached: 2");
        assertPrinted(out, "Database: SQLite (connected)");
        assertPrinted(out, "Permission handler: Standalone");
    }

    @Test
    void listIsHighestWeightFirst() {
        // Joins and splits the output again, so multi-line prints become one entry per line before
        // positions are compared.
        List<String> out = String.join("\n", run("rank list")).lines().toList();
        int vip = out.indexOf("[CONSOLE] - VIP (vip, weight 10)");
        // VIP at weight 10 must sit directly above Member at weight 1.
        assertTrue(vip >= 0 && out.indexOf("[CONSOLE] - Member (default, weight 1)") == vip + 1, String.join("\n", out));
    }

    @Test
    void tabCompletionFollowsPermissions() {
        // Without op, Alex is offered only menu, help, info and list.
        assertPrinted(run("complete Alex rank "), "[complete] menu, help, info, list");
        run("op Alex");
        assertPrinted(run("complete Alex rank g"), "[complete] grant");
        assertPrinted(run("complete Alex rank grant S"), "[complete] Steve");
        assertPrinted(run("complete Alex rank grant Steve v"), "[complete] vip");
        // After '1', completion offers the duration forms that start with 1.
        assertPrinted(run("complete Alex rank grant Steve vip 1"), "[complete] 1w, 1mo, 1y");
    }

    @Test
    void dispatcherRefusesUnknownAndUnpermitted() {
        // give works as a subcommand name: it is refused for non-op Alex and grants once he is op.
        assertPrinted(run("as Alex rank give Alex vip"), "[Alex] You don't have permission to use this command!");
        assertEquals(Set.of(), ranksOf("Alex"));
        run("op Alex");
        assertPrinted(run("as Alex rank give Alex vip"), "Granted VIP to Alex");
        assertPrinted(run("rank bogus"), "Use /rank help");
        assertPrinted(run("rank"), "WelteTra Help (Page 1/2)");
        // menu needs a player sender, so the console is refused.
        assertPrinted(run("rank menu"), "This command can only be used by players!");
    }
}
