// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: data folder plugins/<name>, the jar's resources, config.yml, a logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import standin.Server;

public abstract class JavaPlugin {
    /**
     * Name and data folder come from Server.current when the object is built, not from Bukkit's
     * plug-in class loader.
     */
    private final String name = Server.current.pluginName;
    private final File dataFolder = new File(Server.current.folder, "plugins/" + name);
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    protected JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { Server.current.print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onEnable() { }
    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public InputStream getResource(String file) {
        return getClass().getClassLoader().getResourceAsStream(file);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.warning("Could not save config.yml: " + e.getMessage());
        }
    }

    /** Read from the data folder on first use; later changes to the file are seen after reloadConfig. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // The jar's config.yml is not set as defaults here, unlike Bukkit, so keys missing from
        // the file get no fallback value.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
