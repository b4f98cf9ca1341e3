// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration: YAML load and save through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object data = fromYaml(new Yaml().load(in));
            if (data instanceof Map) config.root.putAll((Map<String, Object>) data);
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(root), out);
        }
    }

    /**
     * Item stacks are written flat as ==, type, amount and an optional name and lore, while Bukkit
     * writes a data version, leaves out an amount of 1 and nests name and lore in a meta map.
     */
    private static Object toYaml(Object o) {
        if (o instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM);
            map.put("type", item.getType().name());
            map.put("amount", item.getAmount());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (!meta.getDisplayName().isEmpty()) map.put("name", meta.getDisplayName());
                if (meta.hasLore()) map.put("lore", meta.getLore());
            }
            return map;
        }
        if (o instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(k), toYaml(v)));
            return out;
        }
        if (o instanceof List<?> list) return list.stream().map(YamlConfiguration::toYaml).toList();
        return o == null || o instanceof String || o instanceof Number || o instanceof Boolean ? o : o.toString();
    }

    private static Object fromYaml(Object o) {
        if (o instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::fromYaml).toList());
        if (!(o instanceof Map<?, ?> map)) return o;
        // Only item stacks are rebuilt, and a map tagged with any other class stays a plain map,
        // while Bukkit deserializes every registered serializable type.
        if (ITEM.equals(map.get("=="))) {
            ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                    map.get("amount") instanceof Number n ? n.intValue() : 1);
            if (map.containsKey("name") || map.get("lore") instanceof List) {
                ItemMeta meta = item.getItemMeta();
                if (map.get("name") != null) meta.setDisplayName(map.get("name").toString());
                if (map.get("lore") instanceof List<?> lore) meta.setLore(lore.stream().map(String::valueOf).toList());
                item.setItemMeta(meta);
            }
            return item;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), fromYaml(v)));
        return out;
    }
}
