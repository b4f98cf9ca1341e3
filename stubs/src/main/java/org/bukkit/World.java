// Stand-in for Bukkit's org.bukkit.World: blocks held per position (air by default), heights -64 to 320, entities.
// The server saves the blocks in <server folder>/<world name>/blocks.txt at stop and reads them back on creation.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    public enum Environment { NORMAL }

    private final String name;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    // Stand-in internals below: block storage, entity list and the world's file.

    private static long key(int x, int y, int z) {
        // Packs x and z into 26 bits each and y+2048 into 12 bits, and save undoes this with
        // sign-extending shifts. So x and z within ±2^25 and y within -2048 to 2047 round-trip,
        // e.g. y -64 is stored as 1984 and read back as 1984 - 2048 = -64.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | ((y + 2048) & 0xFFF);
    }

    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), type);
    }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public void save(File folder) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<Long, Material> e : blocks.entrySet()) {
            long k = e.getKey();
            lines.add((int) (k >> 38) + " " + ((int) (k & 0xFFF) - 2048) + " " + (int) (k << 26 >> 38) + " " + e.getValue());
        }
        File dir = new File(folder, name);
        dir.mkdirs();
        Files.write(new File(dir, "blocks.txt").toPath(), lines);
    }

    public void load(File folder) throws IOException {
        File file = new File(new File(folder, name), "blocks.txt");
        if (!file.exists()) return;
        for (String line : Files.readAllLines(file.toPath())) {
            String[] p = line.split(" ");
            setTypeAt(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Material.valueOf(p[3]));
        }
    }
}
