/*
 * Stores which ranks each player owns, with their expirations, and each player's active rank, in a
 * local SQLite file over one JDBC connection. initialize must finish first: it opens that
 * connection and creates both tables. Every data method runs through submit off the caller's
 * thread and holds the adapter's monitor, so statements never overlap on the shared connection. A
 * failure is logged and either fails the future or yields a fallback value.
 */
package com.weltetra.database;

import com.weltetra.WelteTraPlugin;
import com.weltetra.model.PlayerRankData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SQLite database adapter on a file in the plugin's data folder, with the same tables as
 * MySQLAdapter.
 */
public class SQLiteAdapter implements DatabaseAdapter {

    /**
     * expiration is epoch milliseconds with 0 for permanent, as cleanupExpiredRanks relies on. The
     * composite key allows one row per rank per player.
     */
    private static final String CREATE_PLAYER_RANKS_TABLE = """
            CREATE TABLE IF NOT EXISTS player_ranks (
                uuid VARCHAR(36) NOT NULL,
                rank_id VARCHAR(50) NOT NULL,
                expiration BIGINT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, rank_id)
            )
            """;

    /**
     * active_rank may be NULL; readActiveRank returns null both for a NULL column and for a
     * missing row.
     */
    private static final String CREATE_PLAYER_SETTINGS_TABLE = """
            CREATE TABLE IF NOT EXISTS player_settings (
                uuid VARCHAR(36) PRIMARY KEY,
                active_rank VARCHAR(50)
            )
            """;

    /**
     * The first call for a uuid inserts a row; later calls only replace active_rank. excluded
     * holds the values this insert tried to write.
     */
    private static final String UPSERT_ACTIVE_RANK = """
            INSERT INTO player_settings (uuid, active_rank) VALUES (?, ?)
            ON CONFLICT (uuid) DO UPDATE SET active_rank = excluded.active_rank
            """;

    private final WelteTraPlugin plugin;
    /**
     * One connection, used by one task at a time, so a save's transaction is never mixed with
     * another statement.
     */
    private Connection connection;

    public SQLiteAdapter(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Work done on the connection, which may throw SQLException.
     */
    private interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    /**
     * Runs work on the connection off the calling thread. A failure is logged and gives the
     * fallback, or without one completes the future exceptionally, as MySQLAdapter does.
     */
    @NotNull
    private <T> CompletableFuture<T> submit(@NotNull String action, @Nullable T fallback, @NotNull Work<T> work) {
        // supplyAsync with no executor runs on the common ForkJoin pool, so disk I/O stays off the
        // server thread unless a caller joins the future.
        return CompletableFuture.supplyAsync(() -> {
            // initialize and close lock the same monitor, so a task never runs while the
            // connection is being opened or closed.
            synchronized (this) {
                try {
                    // Unchecked exceptions from work are not caught here; they also complete the
                    // future exceptionally, but without the log line.
                    return work.run(connection);
                } catch (SQLException e) {
                    plugin.getLogger().severe("Failed to " + action + ": " + e.getMessage());
                    // With no fallback, the future completes with a CompletionException wrapping
                    // this RuntimeException. The void methods and the reads whose normal result
                    // may be null use this path.
                    if (fallback == null) {
                        throw new RuntimeException("Failed to " + action, e);
                    }
                    return fallback;
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> initialize() {
        return CompletableFuture.runAsync(() -> {
            // The file name is relative to the plugin's data folder and defaults to weltetra.db.
            String fileName = plugin.getConfig().getString("database.sqlite.file", "weltetra.db");
            File file = new File(plugin.getDataFolder(), fileName);
            synchronized (this) {
                try {
                    // The connection stays open until close, and every later task reuses it.
                    connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
                    try (Statement stmt = connection.createStatement()) {
                        // IF NOT EXISTS lets these statements run at every startup without
                        // touching existing tables or rows.
                        stmt.execute(CREATE_PLAYER_RANKS_TABLE);
                        stmt.execute(CREATE_PLAYER_SETTINGS_TABLE);
                    }
                    plugin.getLogger().info("SQLite database initialized at " + file.getName());
                } catch (SQLException e) {
                    // The failure surfaces as the returned future's exceptional completion.
                    throw new RuntimeException("Failed to initialize SQLite database", e);
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<PlayerRankData> loadPlayerData(@NotNull UUID uuid) {
        // A fresh map per call. A player with no rows gets an empty map, not an error.
        Map<String, Long> ownedRanks = new HashMap<>();
        return submit("load player data for " + uuid, null, conn -> {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "SELECT rank_id, expiration FROM player_ranks WHERE uuid = ?")) {
                stmt.setString(1, uuid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        ownedRanks.put(rs.getString("rank_id"), rs.getLong("expiration"));
                    }
                }
            }
            // The active rank is read in the same locked task, so no other write from this adapter
            // can slip between the two queries.
            return new PlayerRankData(uuid, ownedRanks, readActiveRank(conn, uuid));
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> savePlayerData(@NotNull PlayerRankData data) {
        String uuid = data.getPlayerUuid().toString();
        return submit("save player data", null, conn -> {
            // The delete and the inserts replace the whole rank set in one transaction.
            conn.setAutoCommit(false);
            try {
                // Rows missing from the map are dropped by this delete. Example: stored {vip,
                // mvp}, map {vip} leaves only vip after commit.
                update(conn, "DELETE FROM player_ranks WHERE uuid = ?", uuid);
                try (PreparedStatement stmt = conn.prepareStatement(
                        "INSERT INTO player_ranks (uuid, rank_id, expiration) VALUES (?, ?, ?)")) {
                    for (Map.Entry<String, Long> entry : data.getOwnedRanksMap().entrySet()) {
                        stmt.setString(1, uuid);
                        stmt.setString(2, entry.getKey());
                        stmt.setLong(3, entry.getValue());
                        stmt.addBatch();
                    }
                    // An empty map sends an empty batch, so the player ends with no rank rows but
                    // still gets a settings row.
                    stmt.executeBatch();
                }
                // Runs in the same transaction, so the rank set and the active rank change
                // together or not at all.
                update(conn, UPSERT_ACTIVE_RANK, uuid, data.getActiveRankId());
                conn.commit();
            } catch (SQLException e) {
                // Rollback restores the deleted rows. The rethrow lets submit log the error and
                // fail the future.
                conn.rollback();
                throw e;
            } finally {
                // Runs even after a failure. Because the connection is shared, auto-commit left
                // off would leave later single statements uncommitted.
                conn.setAutoCommit(true);
            }
            return null;
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> addPlayerRank(@NotNull UUID uuid, @NotNull String rankId, long expiration) {
        return submit("add rank", null, conn -> {
            // Granting an owned rank again replaces its expiration rather than adding a row. A
            // 30-day grant given twice expires 30 days after the second grant, not 60.
            update(conn, """
                    INSERT INTO player_ranks (uuid, rank_id, expiration) VALUES (?, ?, ?)
                    ON CONFLICT (uuid, rank_id) DO UPDATE SET expiration = excluded.expiration
                    """, uuid.toString(), rankId, expiration);
            return null;
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removePlayerRank(@NotNull UUID uuid, @NotNull String rankId) {
        return submit("remove rank", null, conn -> {
            // Removing a rank the player does not own deletes zero rows and is not an error.
            update(conn, "DELETE FROM player_ranks WHERE uuid = ? AND rank_id = ?", uuid.toString(), rankId);
            return null;
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> setActiveRank(@NotNull UUID uuid, @NotNull String rankId) {
        return submit("set active rank", null, conn -> {
            // Nothing here checks that the player owns rankId.
            update(conn, UPSERT_ACTIVE_RANK, uuid.toString(), rankId);
            return null;
        });
    }

    @Override
    @NotNull
    public CompletableFuture<String> getActiveRank(@NotNull UUID uuid) {
        // A missing row completes normally with null. A failure completes the future
        // exceptionally.
        return submit("get active rank", null, conn -> readActiveRank(conn, uuid));
    }

    /**
     * Returns the number of rows deleted. On failure the fallback 0 is returned instead, so a
     * failed cleanup looks like one that found nothing.
     */
    @Override
    @NotNull
    public CompletableFuture<Integer> cleanupExpiredRanks() {
        // Zero means permanent and is never removed.
        return submit("cleanup expired ranks", 0, conn -> update(conn,
                "DELETE FROM player_ranks WHERE expiration != 0 AND expiration < ?", System.currentTimeMillis()));
    }

    @Override
    @NotNull
    public CompletableFuture<Map<UUID, Long>> getPlayersWithRank(@NotNull String rankId) {
        Map<UUID, Long> players = new HashMap<>();
        return submit("get players with rank", null, conn -> {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "SELECT uuid, expiration FROM player_ranks WHERE rank_id = ?")) {
                stmt.setString(1, rankId);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // A malformed stored uuid throws IllegalArgumentException, which submit
                        // does not catch, so the future fails unlogged.
                        players.put(UUID.fromString(rs.getString("uuid")), rs.getLong("expiration"));
                    }
                }
            }
            return players;
        });
    }

    @Nullable
    private String readActiveRank(@NotNull Connection conn, @NotNull UUID uuid) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("SELECT active_rank FROM player_settings WHERE uuid = ?")) {
            stmt.setString(1, uuid.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString("active_rank") : null;
            }
        }
    }

    /**
     * Runs an update with the given values as parameters, in order.
     */
    private int update(@NotNull Connection conn, @NotNull String sql, Object... values) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC indexes start at 1, so values[0] binds to the first "?". setObject lets
                // callers pass Strings, longs and nulls alike.
                stmt.setObject(i + 1, values[i]);
            }
            // The affected row count is what cleanupExpiredRanks returns.
            return stmt.executeUpdate();
        }
    }

    @Override
    public void close() {
        // Taking the monitor waits for any running task to finish before the connection is closed.
        synchronized (this) {
            try {
                if (connection != null) {
                    // The field keeps the closed connection, so later tasks get an SQLException
                    // and isConnected reports false.
                    connection.close();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to close SQLite database: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Not synchronized: it reads the field as it is, without waiting for a running task.
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }
}
