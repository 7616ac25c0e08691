// Stand-in of the Paper API for WelteTra.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.jetbrains.annotations.Nullable;

/** A configuration kept in a file, with optional defaults. */
public abstract class FileConfiguration extends ConfigurationSection {
    private volatile FileConfiguration defaults;

    /** The defaults, or null. */
    public @Nullable FileConfiguration getDefaults() {
        return defaults;
    }

    /** Sets the configuration whose values stand in for missing ones. */
    public void setDefaults(@Nullable FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** The contents as file text. */
    public abstract String saveToString();

    /** Replaces the contents with those of the file text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    /** Writes the contents to the file in UTF-8, making its folder. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Replaces the contents with the file's. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
