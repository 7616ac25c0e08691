/*
 * Runs the same storage checks on SQLite and MySQL by writing config.yml before start(), then
 * calls the plug-in's DatabaseAdapter directly and joins each future. Other cases restart the
 * server to see ranks survive it, and race two changes for a player who is not cached. They also
 * close the adapter to see failures reach the futures, and check the fallback for an unknown type
 * and the shutdown on an unreachable MySQL.
 */
package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltetra.database.DatabaseAdapter;
import com.weltetra.database.SQLiteAdapter;
import com.weltetra.model.PlayerRankData;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Storage in SQLite and in MySQL; MySQL on the server that WELTETRA_TEST_MYSQL (host:port) names,
 * localhost:3306 by default, with database weltetra_test and user weltetra.
 */
class StorageTest extends PluginHarness {

    private void startWith(String type) throws IOException {
        // host:port from the environment, split at the colon into mysql[0] and mysql[1].
        String[] mysql = System.getenv().getOrDefault("WELTETRA_TEST_MYSQL", "localhost:3306").split(":");
        write("config.yml", type.equals("mysql") ? mysqlConfig(mysql[0], mysql[1]) : "database:\n  type: " + type + "\n");
        start();
    }

    private static String mysqlConfig(String host, String port) {
        return "database:\n  type: mysql\n  mysql:\n    host: " + host + "\n    port: " + port
                + "\n    database: weltetra_test\n    username: weltetra\n    password: weltetra\n    pool-size: 2\n";
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void ranksAndActiveRankSurviveRestart(String type) throws IOException {
        startWith(type);
        // A name taken from the nano clock, so repeated runs against the same MySQL database do
        // not reuse a player.
        String name = "P" + Long.toHexString(System.nanoTime()).substring(4);
        // Both ranks are granted before the join; clicking slot 10, which holds vip as the highest
        // weight, then makes vip active.
        run("rank grant " + name + " default", "rank grant " + name + " vip", "join " + name,
                "as " + name + " rank menu", "click " + name + " 10");
        restart();

        PlayerRankData data = plugin.getPlayerDataManager()
                .loadPlayerData(Bukkit.getOfflinePlayer(name).getUniqueId()).join();
        // Both ranks come back as permanent, with an expiry of 0.
        assertEquals(Map.of("default", 0L, "vip", 0L), data.getOwnedRanksMap());
        assertEquals("vip", data.getActiveRankId());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void saveReplacesTheWholeRankSet(String type) throws IOException {
        startWith(type);
        DatabaseAdapter database = plugin.getDatabaseAdapter();
        UUID uuid = UUID.randomUUID();
        // Two rows are stored first, so the save has to replace them rather than add to them.
        database.addPlayerRank(uuid, "vip", 0).join();
        database.addPlayerRank(uuid, "default", 0).join();
        database.savePlayerData(new PlayerRankData(uuid, Map.of("mvp", 5L), "mvp")).join();

        PlayerRankData loaded = database.loadPlayerData(uuid).join();
        assertEquals(Map.of("mvp", 5L), loaded.getOwnedRanksMap());
        assertEquals("mvp", database.getActiveRank(uuid).join());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void cleanupRemovesOnlyExpiredTimedRows(String type) throws IOException {
        startWith(type);
        DatabaseAdapter database = plugin.getDatabaseAdapter();
        UUID uuid = UUID.randomUUID();
        long now = System.currentTimeMillis();
        database.addPlayerRank(uuid, "expired", now - 1000).join();
        database.addPlayerRank(uuid, "permanent", 0).join();
        database.addPlayerRank(uuid, "timed", now + 3_600_000).join();

        // Checked with >= 1, so expired rows that other players left in the same database also
        // count.
        assertTrue(database.cleanupExpiredRanks().join() >= 1);
        assertEquals(Map.of("permanent", 0L, "timed", now + 3_600_000), database.loadPlayerData(uuid).join().getOwnedRanksMap());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void playersWithRank(String type) throws IOException {
        startWith(type);
        DatabaseAdapter database = plugin.getDatabaseAdapter();
        // A fresh rank id for each run keeps rows from earlier runs out of the result.
        String rank = "r" + Long.toHexString(System.nanoTime());
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        database.addPlayerRank(first, rank, 0).join();
        database.addPlayerRank(second, rank, 42).join();
        database.addPlayerRank(second, "other", 0).join();

        // Only this rank's rows come back, each with its expiry, so second's 'other' row is left
        // out.
        assertEquals(Map.of(first, 0L, second, 42L), database.getPlayersWithRank(rank).join());
    }

    @Test
    void closeChangesToAnUncachedPlayerAreAllStored() throws IOException {
        startWith("sqlite");
        UUID uuid = UUID.randomUUID();
        CompletableFuture<Void> vip;
        CompletableFuture<Void> member;
        // Holding the adapter's lock keeps both loads waiting, so neither change finds the player cached.
        synchronized (plugin.getDatabaseAdapter()) {
            vip = plugin.getPlayerDataManager().addRank(uuid, "vip", 0);
            member = plugin.getPlayerDataManager().addRank(uuid, "default", 0);
        }
        // Both changes must end up stored, not only whichever was written last.
        CompletableFuture.allOf(vip, member).join();
        assertEquals(Map.of("vip", 0L, "default", 0L), plugin.getDatabaseAdapter().loadPlayerData(uuid).join().getOwnedRanksMap());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void databaseErrorsFailTheFuture(String type) throws IOException {
        startWith(type);
        DatabaseAdapter database = plugin.getDatabaseAdapter();
        UUID uuid = UUID.randomUUID();
        // After the close, each call must fail its future, and join surfaces that failure as a
        // CompletionException.
        database.close();
        assertThrows(CompletionException.class, () -> database.loadPlayerData(uuid).join());
        assertThrows(CompletionException.class, () -> database.savePlayerData(new PlayerRankData(uuid)).join());
        assertThrows(CompletionException.class, () -> database.addPlayerRank(uuid, "vip", 0).join());
        assertThrows(CompletionException.class, () -> database.removePlayerRank(uuid, "vip").join());
    }

    @Test
    void unknownTypeFallsBackToSqlite() throws IOException {
        // mongo is no known type.
        startWith("mongo");
        assertPrinted(printed(), "Unknown database type 'mongo', defaulting to SQLite");
        assertInstanceOf(SQLiteAdapter.class, plugin.getDatabaseAdapter());
        assertTrue(plugin.getDatabaseAdapter().isConnected());
    }

    @Test
    void unreachableMySqlDisablesThePlugin() throws IOException {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening on
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        write("config.yml", mysqlConfig("localhost", String.valueOf(port)));
        start();
        assertPrinted(printed(), "Failed to connect to database");
        // The plug-in ends up disabled when it cannot connect, yet stopping the server still
        // prints the disable line.
        assertFalse(plugin.isEnabled());
        server.stop();
        // Already stopped here, so the after-each stop is skipped.
        server = null;
        assertPrinted(printed(), "WelteTra disabled successfully");
    }
}
