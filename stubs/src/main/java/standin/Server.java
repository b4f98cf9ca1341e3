// Stand-in for a Minecraft server: loads one plug-in jar like a real server, holds worlds and players,
// ticks the scheduler 20 times a second and lets a person act as players from its console, one line each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server current;

    public final File folder;
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<String, World> worlds = new LinkedHashMap<>();
    public final Map<String, Player> players = new LinkedHashMap<>();
    public String pluginName;
    private final Map<String, String> usages = new LinkedHashMap<>();
    private final List<String> printed = new ArrayList<>();
    private final PrintStream out;
    public JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: java -jar bukkit-standin-1.0-server.jar <plugin jar>");
            return;
        }
        Server server = new Server(new File("."), System.out);
        server.start(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.currentTimeMillis() + 50;
        while (true) {
            String line = lines.poll(Math.max(1, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                server.run(line);
                if (line.trim().equals("stop")) break;
            }
            if (System.currentTimeMillis() >= next) {
                server.scheduler.tick();
                next += 50;
            }
        }
    }

    public static String strip(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }

    public void print(String line) {
        printed.add(line);
        out.println(line);
    }

    public Collection<Player> onlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    /** Gets the world of that name, or creates it empty and reads back its saved blocks. */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> {
            World world = new World(n);
            try {
                world.load(folder);
            } catch (IOException e) {
                print("[WARNING] Could not read world " + n + ": " + e.getMessage());
            }
            return world;
        });
    }

    /** Creates the default world, reads plugin.yml from the plug-in's jar, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public List<String> start(File pluginJar) throws Exception {
        current = this;
        printed.clear();
        createWorld("world");
        // Players known before, and the operators among them, as a real server remembers them.
        File known = new File(folder, "players.txt");
        if (known.exists()) {
            // Each line of players.txt is a name, then " op" for an operator; a real server keeps
            // its operators in ops.json instead.
            for (String line : Files.readAllLines(known.toPath())) known(line.split(" ")[0]).op = line.endsWith(" op");
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        pluginName = (String) description.get("name");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        // Only each command's name and usage are taken, so aliases listed in plugin.yml do not
        // work here as they would on a real server.
        commands.forEach((name, props) -> usages.put(name.toLowerCase(), String.valueOf(props.getOrDefault("usage", "/" + name))));
        print("[INFO] Loading " + pluginName + " v" + description.get("version"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        // onEnable follows construction directly; a real server calls onLoad first and checks
        // dependencies, and neither happens here.
        plugin.onEnable();
        print("[INFO] Done. Type help for the console's actions.");
        return new ArrayList<>(printed);
    }

    public void stop() throws IOException {
        plugin.onDisable();
        // Worlds are saved only when the server stops; a real server also saves them periodically
        // while it runs.
        for (World world : worlds.values()) world.save(folder);
        Files.write(new File(folder, "players.txt").toPath(),
                players.values().stream().map(p -> p.getName() + (p.op ? " op" : "")).toList());
        print("[INFO] Server stopped");
    }

    /** Runs one console line and returns what it printed, the tasks it ran included. */
    public List<String> run(String line) {
        printed.clear();
        try {
            act(line.trim());
        } catch (RuntimeException | IOException e) {
            print("Error: " + e.getMessage());
        }
        return new ArrayList<>(printed);
    }

    private static final Set<String> ACTED = Set.of("quit", "chat", "give", "hold", "use", "drop", "chest", "click", "drag",
            "close", "move", "hit", "kill", "inv", "view");

    private Location spawn() {
        return new Location(worlds.get("world"), 0.5, 64, 0.5);
    }

    private Player known(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new Player(name, spawn()));
    }

    private Player online(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null || !player.online) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void act(String line) throws IOException {
        String[] w = line.split("\\s+");
        if (line.isEmpty()) return;
        if (w.length > 1 && w[1].startsWith("/")) {
            command(online(w[0]), line.substring(line.indexOf('/') + 1));
            return;
        }
        Player p = ACTED.contains(w[0]) ? online(w[1]) : null;
        switch (w[0]) {
            case "help" -> print("join P | quit P | op P | P /command args | chat P text | give P MATERIAL [amount] [name]"
                    + " | hold P slot | use P | drop P | chest P | click P rawSlot [shift | key N] | drag P rawSlot..."
                    + " | close P | move P x y z | hit A B | kill P | wait ticks | inv P | view P"
                    + " | block world x y z [MATERIAL] | items world | stop");
            case "join" -> {
                Player joining = known(w[1]);
                if (joining.online) throw new IllegalArgumentException(w[1] + " is online already");
                joining.online = true;
                print(w[1] + " joined the game (" + joining.getUniqueId() + ")");
                pluginManager.callEvent(new PlayerJoinEvent(joining));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(p));
                p.closeInventory();
                p.online = false;
                print(p.getName() + " left the game");
            }
            case "op" -> {
                known(w[1]).op = true;
                print("Made " + w[1] + " a server operator");
            }
            case "chat" -> {
                String[] parts = line.split("\\s+", 3);
                String text = parts.length > 2 ? parts[2] : "";
                // Fired on this loop's own thread before the line is printed, where a real server
                // fires this event off the main thread.
                if (done("chat", pluginManager.callEvent(new AsyncPlayerChatEvent(p, text)))) print("<" + p.getName() + "> " + text);
            }
            case "give" -> {
                ItemStack stack = new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (w.length > 4) {
                    ItemMeta meta = stack.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(w, 4, w.length)).replace('&', '\u00a7'));
                    stack.setItemMeta(meta);
                }
                print(p.getInventory().addItem(stack).isEmpty() ? "Gave " + strip(stack.toString()) + " to " + p.getName() : "Inventory full");
            }
            case "hold" -> {
                int slot = Integer.parseInt(w[2]);
                p.getInventory().setHeldItemSlot(slot);
                print(p.getName() + " holds slot " + slot + ": " + strip(String.valueOf(p.getInventory().getItem(slot))));
            }
            case "use" -> {
                ItemStack held = p.getInventory().getItemInMainHand();
                done("use", pluginManager.callEvent(new PlayerInteractEvent(p, held.getType() == Material.AIR ? null : held)));
            }
            case "drop" -> {
                int slot = p.getInventory().getHeldItemSlot();
                ItemStack held = p.getInventory().getItem(slot);
                if (held == null) throw new IllegalArgumentException("nothing held");
                // The whole held stack drops, as with a real client's drop-stack key; a single
                // drop press there gives up one item.
                Item item = new Item(p.getLocation(), held.clone());
                if (done("drop", pluginManager.callEvent(new PlayerDropItemEvent(p, item)))) {
                    p.getInventory().setItem(slot, null);
                    p.getWorld().addEntity(item);
                }
            }
            case "chest" -> {
                // Each chest action opens a new 27-slot inventory with no block behind it, unlike
                // opening a real chest.
                p.openInventory(new Inventory(InventoryType.CHEST, 27, "Chest"));
                print(p.getName() + " opened a chest");
            }
            case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"),
                    w.length > 4 && w[3].equals("key") ? Integer.parseInt(w[4]) : -1);
            case "drag" -> drag(p, w);
            case "close" -> {
                p.closeInventory();
                print(p.getName() + " closed the view");
            }
            case "move" -> {
                Location to = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                if (p.getWorldBorder() != null && !p.getWorldBorder().isInside(to)) {
                    print("move: refused, beyond " + p.getName() + "'s world border");
                } else if (done("move", pluginManager.callEvent(new PlayerMoveEvent(p, p.getLocation(), to)))) {
                    p.teleport(to);
                }
            }
            // Only the event is fired; no health is lost, unlike a real hit.
            case "hit" -> done("hit", pluginManager.callEvent(new EntityDamageByEntityEvent(p, online(w[2]))));
            case "kill" -> kill(p);
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(w[1]); i++) scheduler.tick();
                print("Waited " + w[1] + " ticks");
            }
            case "inv" -> {
                print(p.getName() + ": " + p.getGameMode() + ", at " + p.getLocation() + ", held slot " + p.getInventory().getHeldItemSlot()
                        + ", border " + (p.getWorldBorder() == null ? "none" : p.getWorldBorder().getCenter() + " size " + p.getWorldBorder().getSize()));
                slots(p.getInventory());
            }
            case "view" -> {
                InventoryView view = p.getOpenInventory();
                if (view == null) throw new IllegalArgumentException(p.getName() + " has no open view");
                print("View \"" + strip(view.getTitle()) + "\", " + view.getTopInventory().getSize() + " slots");
                slots(view.getTopInventory());
            }
            case "block" -> {
                World world = world(w[1]);
                int x = Integer.parseInt(w[2]), y = Integer.parseInt(w[3]), z = Integer.parseInt(w[4]);
                if (w.length > 5) world.getBlockAt(x, y, z).setType(Material.valueOf(w[5].toUpperCase()));
                print("Block " + x + " " + y + " " + z + ": " + world.getBlockAt(x, y, z).getType());
            }
            case "items" -> {
                List<Entity> entities = world(w[1]).getEntities();
                print(entities.size() + " entities in " + w[1]);
                for (Entity e : entities) {
                    if (e instanceof Item) print("  " + strip(((Item) e).getItemStack().toString()) + " at " + e.getLocation());
                }
            }
            case "stop" -> stop();
            default -> print("Unknown action; type help");
        }
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private boolean done(String action, Event event) {
        print(action + ": " + (event.isCancelled() ? "cancelled by the plug-in" : "done"));
        return !event.isCancelled();
    }

    private void slots(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) print("  " + i + ": " + strip(inventory.getItem(i).toString()));
        }
    }

    private void command(Player player, String text) {
        String[] parts = text.split("\\s+");
        String usage = usages.get(parts[0].toLowerCase());
        if (usage == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // No permission check comes before onCommand here, where a real server tests the command's
        // permission first.
        if (!plugin.onCommand(player, new Command(parts[0].toLowerCase()), parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            player.sendMessage(usage.replace("<command>", parts[0]));
        }
    }

    /** Without shift or a number key, the cursor and the slot swap, or the cursor tops up a like stack. */
    private void click(Player p, int raw, boolean shift, int key) {
        // Right and middle clicks, and the stack splitting they do on a real client, are not
        // modelled.
        InventoryView view = p.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(p.getName() + " has no open view");
        if (!done("click", pluginManager.callEvent(new InventoryClickEvent(view, raw, shift, key)))) return;
        Inventory inv = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        ItemStack current = inv.getItem(slot);
        if (shift) {
            if (current == null) return;
            Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(current);
            inv.setItem(slot, left.isEmpty() ? null : left.get(0));
        } else if (key >= 0) {
            inv.setItem(slot, p.getInventory().getItem(key));
            p.getInventory().setItem(key, current);
        } else if (p.cursor != null && p.cursor.isSimilar(current)) {
            int moved = Math.min(p.cursor.getAmount(), 64 - current.getAmount());
            current.setAmount(current.getAmount() + moved);
            p.cursor.setAmount(p.cursor.getAmount() - moved);
            if (p.cursor.getAmount() == 0) p.cursor = null;
        } else {
            inv.setItem(slot, p.cursor);
            p.cursor = current;
        }
    }

    /** Spreads the cursor's stack evenly over the slots that are empty or hold a like stack. */
    private void drag(Player p, String[] w) {
        InventoryView view = p.getOpenInventory();
        if (view == null || p.cursor == null) throw new IllegalArgumentException(p.getName() + " has no view or nothing on the cursor");
        Set<Integer> raws = new LinkedHashSet<>();
        for (int i = 2; i < w.length; i++) raws.add(Integer.parseInt(w[i]));
        if (!done("drag", pluginManager.callEvent(new InventoryDragEvent(view, raws)))) return;
        int each = Math.max(1, p.cursor.getAmount() / raws.size());
        for (int raw : raws) {
            Inventory inv = view.getInventory(raw);
            int slot = view.convertSlot(raw);
            ItemStack there = inv.getItem(slot);
            if (p.cursor == null || (there != null && !there.isSimilar(p.cursor))) continue;
            int moved = Math.min(each, Math.min(p.cursor.getAmount(), 64 - (there == null ? 0 : there.getAmount())));
            ItemStack placed = p.cursor.clone();
            placed.setAmount((there == null ? 0 : there.getAmount()) + moved);
            inv.setItem(slot, placed);
            p.cursor.setAmount(p.cursor.getAmount() - moved);
            if (p.cursor.getAmount() == 0) p.cursor = null;
        }
    }

    /** The player's items drop where it stands, then it respawns. */
    private void kill(Player p) {
        p.closeInventory();
        // Drops are read from the inventory after the death event, not from a drops list the event
        // could change as on a real server.
        pluginManager.callEvent(new PlayerDeathEvent(p));
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (stack != null) p.getWorld().addEntity(new Item(p.getLocation(), stack));
            p.getInventory().setItem(i, null);
        }
        print(p.getName() + " died");
        // Respawn is immediate and offered the fixed point 0.5 64 0.5 in world, with no death
        // screen or bed spawn as on a real server.
        PlayerRespawnEvent respawn = pluginManager.callEvent(new PlayerRespawnEvent(p, spawn()));
        p.teleport(respawn.getRespawnLocation());
        print(p.getName() + " respawned at " + p.getLocation());
    }
}
