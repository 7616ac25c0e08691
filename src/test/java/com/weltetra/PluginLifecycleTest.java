/*
 * Starts the plug-in on an empty folder and checks that it writes config.yml and ranks.yml and
 * loads the two default ranks. It then stops the server after a grant, expecting the disable
 * message and no scoreboard teams left.
 */
package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/**
 * Enabling and disabling the plug-in in the server.
 */
class PluginLifecycleTest extends PluginHarness {

    @Test
    void enableWritesDefaultsAndDisableRemovesTeams() {
        List<String> out = start();
        assertPrinted(out, "Loaded 2 ranks");
        assertPrinted(out, "WelteTra enabled successfully");
        assertPrinted(out, "Permission Mode: Standalone");
        assertTrue(new File(root, "plugins/WelteTra/config.yml").isFile());
        assertTrue(new File(root, "plugins/WelteTra/ranks.yml").isFile());
        assertPrinted(run("rank list"), "VIP (vip, weight 10)");

        run("join Steve", "rank grant Steve vip");
        server.stop();
        assertPrinted(printed(), "WelteTra disabled successfully");
        assertTrue(Bukkit.getScoreboardManager().getMainScoreboard().getTeams().isEmpty());
        // Cleared so that the after-each stop does not stop the server a second time.
        server = null;
    }
}
