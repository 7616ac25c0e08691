package com.weltetra.database;

import com.weltetra.WelteTraPlugin;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

/**
 * HikariCP pool of MySQL connections, set from config.yml's database.mysql section.
 */
public class HikariConnectionPool {

    private static final String DRIVER = "com.weltetra.libs.mysql.cj.jdbc.Driver";

    private final WelteTraPlugin plugin;
    private HikariDataSource dataSource;

    public HikariConnectionPool(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the pool. Throws when the server cannot be reached.
     */
    public void initialize() {
        ConfigurationSection mysql = plugin.getConfig().getConfigurationSection("database.mysql");
        if (mysql == null) {
            throw new IllegalStateException("config.yml has no database.mysql section");
        }

        HikariConfig config = new HikariConfig();
        config.setPoolName("WelteTra-MySQL");
        config.setDriverClassName(DRIVER);
        config.setJdbcUrl("jdbc:mysql://" + mysql.getString("host", "localhost") + ":"
                + mysql.getInt("port", 3306) + "/" + mysql.getString("database", "weltetra"));
        config.setUsername(mysql.getString("username", "root"));
        config.setPassword(mysql.getString("password", ""));
        config.setMaximumPoolSize(mysql.getInt("pool-size", 10));

        dataSource = new HikariDataSource(config);
    }

    /**
     * Borrows a connection; closing it returns it to the pool.
     *
     * @return a pooled connection
     * @throws SQLException if the pool is not open or no connection can be had
     */
    @NotNull
    public Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("Connection pool is not initialized");
        }
        return dataSource.getConnection();
    }

    /**
     * Closes the pool and its connections.
     */
    public void shutdown() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    /**
     * Checks whether the pool is open.
     *
     * @return true if open
     */
    public boolean isActive() {
        return dataSource != null && dataSource.isRunning();
    }
}
