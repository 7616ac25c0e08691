/*
 * Starts the plug-in through PluginHarness, with or without the LuckPerms and PlaceholderAPI
 * descriptors loaded ahead of it, and checks what the console prints. The prints show which
 * permission mode was picked, which groups and group nodes the rank commands leave in LuckPerms,
 * and which values the weltetra placeholders resolve to.
 */
package com.weltetra;

import java.util.List;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/**
 * LuckPerms and PlaceholderAPI, on their stand-ins, and neither without them.
 */
class IntegrationTest extends PluginHarness {

    /**
     * Descriptor name given to start(), which loads it before plugin.yml.
     */
    private static final String LUCKPERMS = "luckperms-plugin.yml";

    @Test
    void luckPermsGroupsForRanksAndOwnedRanksAsGroupNodes() {
        List<String> out = start(LUCKPERMS);
        assertPrinted(out, "Permission Mode: LuckPerms");
        out = run("join Steve");
        assertPrinted(out, "Created group default");
        assertPrinted(out, "Created group vip");

        run("rank grant Steve vip");
        assertPrinted(run("lp user Steve info"), "group nodes: group.vip");
        run("rank remove Steve vip");
        assertNotPrinted(run("lp user Steve info"), "group.vip");
    }

    @Test
    void luckPermsClearsOnlyRankGroups() {
        start(LUCKPERMS);
        run("join Steve");
        // Adds a staff group node straight into LuckPerms, outside the rank commands, so the later
        // check can show that removing vip keeps that node next to group.default.
        LuckPermsProvider.get().getUserManager().getUser(Bukkit.getOfflinePlayer("Steve").getUniqueId())
                .data().add(Node.builder("group.staff").build());
        run("rank grant Steve vip", "rank grant Steve default", "rank remove Steve vip");
        assertPrinted(run("lp user Steve info"), "group nodes: group.default, group.staff");
    }

    @Test
    void placeholdersOfTheActiveRank() {
        assertPrinted(start("placeholderapi-plugin.yml"), "PlaceholderAPI integration enabled");
        run("join Steve", "join Alex", "rank grant Steve vip");
        // Steve owns only vip, so ranks resolves to 1 and weight to 10, while the unknown nosuch
        // key stays as written.
        assertPrinted(run("papi parse Steve %weltetra_prefix%|%weltetra_rank_id%|%weltetra_weight%|%weltetra_ranks%|%weltetra_nosuch%"),
                "[CONSOLE] [VIP] |vip|10|1|%weltetra_nosuch%");
        // Alex owns no rank, so even the prefix placeholder stays unreplaced.
        assertPrinted(run("papi parse Alex %weltetra_prefix%"), "[CONSOLE] %weltetra_prefix%");
    }

    @Test
    void neitherWithoutThePlugins() {
        List<String> out = start();
        assertPrinted(out, "Permission Mode: Standalone");
        assertNotPrinted(out, "PlaceholderAPI integration enabled");
    }
}
