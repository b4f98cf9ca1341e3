/*
 * Runs a skyblock game on a Bukkit server: each player's island center is kept in memory and in
 * islands_data.yml, new islands are built by pasting a WorldEdit schematic, and play is driven by
 * items recognised by their colored display names, a 54-slot menu, a chat price prompt and the
 * island, shop, pvp, barrier and sell commands. The event handlers share the island map, the
 * barrier flags and the per-player borders. Settings come from config.yml and must be loaded
 * before the world and island data are touched. ShopManager and IslandManager receive this plugin
 * and take over listings, PvP, resets and members.
 */
package com.SolbeRia;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SkyblockPlugin extends JavaPlugin implements Listener {

    /**
     * Island center per owner UUID. It is filled from islands_data.yml at enable and by
     * createNewIsland, and getPlayerIslands hands out this same map.
     */
    private final Map<UUID, Location> playerIslands = new HashMap<>();
    /**
     * Invitee UUID mapped to inviter UUID. There is one entry per invitee, so a newer invite
     * replaces an older one. Entries leave on accept, or when the expiry task finds the same
     * inviter still stored.
     */
    private final Map<UUID, UUID> pendingInvites = new HashMap<>();
    /**
     * Whether an owner has the barrier turned on; a missing entry counts as off. Saved under
     * barriers in islands_data.yml.
     */
    private final Map<UUID, Boolean> playerIslandBarriers = new HashMap<>();
    /**
     * Borders currently sent to each player, used by removeIslandBorder to know whether a reset
     * must be sent.
     */
    private final Map<UUID, WorldBorder> playerBorders = new HashMap<>();
    /**
     * Marks players whose next chat line is read as a sale price; only presence matters, since
     * setAwaitingPrice stores 0.0. These are concurrent maps because onPlayerChat runs on the
     * asynchronous chat thread while other handlers run on the main thread.
     */
    private final Map<UUID, Double> awaitingPrice = new ConcurrentHashMap<>();
    /**
     * Copy of the item being priced, kept apart from the flag so the flag can be claimed first
     * while the item is still read.
     */
    private final Map<UUID, ItemStack> awaitingPriceItem = new ConcurrentHashMap<>();

    private ShopManager shopManager;
    private IslandManager islandManager;

    private FileConfiguration config;
    private File configFile;
    private File islandsDataFile;
    private FileConfiguration islandsData;

    /**
     * Filled by loadConfiguration from config.yml with defaults of 80 for size, 20 for height and
     * 100 for spacing. A reload overwrites them in place.
     */
    private int ISLAND_SIZE;
    private int ISLAND_Y;
    private int ISLAND_SPACING;
    private String WELCOME_MESSAGE;
    private Location SPAWN_LOCATION;
    private boolean SHOP_ENABLED;
    private boolean BARRIERS_ENABLED;
    private boolean ALLOW_ALL_ACCESS;
    private String SKYBLOCK_WORLD_NAME;
    private boolean ENABLE_WORLD_RESTRICTION;

    /**
     * Order matters here. The schematic copy creates the data folder, and the configuration
     * supplies the world name. The world must exist before islands_data.yml resolves island
     * worlds, and the spawn is read after the world is loaded. ShopManager exists only if the shop
     * was enabled at startup, so other code checks it for null.
     */
    @Override
    public void onEnable() {
        createDefaultSchematic();
        loadConfiguration();
        getOrCreateSkyblockWorld();
        loadIslandsData();

        if (SHOP_ENABLED) {
            shopManager = new ShopManager(this);
            Bukkit.getPluginManager().registerEvents(shopManager, this);
        }

        islandManager = new IslandManager(this);

        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(islandManager, this);

        loadSpawnFromConfig();
        getLogger().info("SkyblockPlugin v2.5 enabled!");
        getLogger().info("Mundo de Skyblock: " + SKYBLOCK_WORLD_NAME);
        getLogger().info("Restricción de mundo: " + (ENABLE_WORLD_RESTRICTION ? "Activada" : "Desactivada"));
    }

    /**
     * Writes shop, island and configuration files, then returns every online player to the world's
     * own border. IslandManager is created unconditionally in onEnable, so it is used here without
     * a null check.
     */
    @Override
    public void onDisable() {
        if (shopManager != null) {
            shopManager.saveShops();
        }
        islandManager.saveIslands();
        saveIslandsData();
        saveConfiguration();

        for (Player player : Bukkit.getOnlinePlayers()) {
            removeIslandBorder(player);
        }

        getLogger().info("SkyblockPlugin disabled!");
    }

    /**
     * Copies island.schem from the plugin jar into the data folder on first run. An existing file
     * is left as it is, so edits survive restarts. A missing resource only logs a warning, and
     * loadSchematic later reports the failure.
     */
    private void createDefaultSchematic() {
        File schematicFile = new File(getDataFolder(), "island.schem");
        if (!schematicFile.exists()) {
            try {
                // Needed on a fresh install, where the data folder may not exist yet and
                // Files.copy does not create parent folders.
                getDataFolder().mkdirs();
                InputStream resourceStream = getResource("island.schem");
                if (resourceStream != null) {
                    Files.copy(resourceStream, schematicFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    getLogger().info("Schematic island.schem copiado desde recursos");
                } else {
                    getLogger().warning("No se encontró island.schem en recursos. Debe ser agregado manualmente.");
                }
            } catch (IOException e) {
                getLogger().warning("Error al crear schematic por defecto: " + e.getMessage());
            }
        }
    }

    /**
     * With the restriction off, every world counts as the skyblock world, so callers that gate on
     * this allow everything. Otherwise the match is by exact, case-sensitive world name.
     */
    private boolean isInSkyblockWorld(Player player) {
        if (!ENABLE_WORLD_RESTRICTION) {
            return true;
        }
        return player.getWorld().getName().equals(SKYBLOCK_WORLD_NAME);
    }

    /**
     * Same rule as the Player overload, applied to a bare Location.
     */
    private boolean isInSkyblockWorld(Location location) {
        if (!ENABLE_WORLD_RESTRICTION) {
            return true;
        }
        return location.getWorld().getName().equals(SKYBLOCK_WORLD_NAME);
    }

    /**
     * Pastes the configured schematic with its origin placed at the given location and returns
     * whether the paste finished. createNewIsland records the island only on true.
     */
    public boolean loadSchematic(Location location) {
        // Reads through JavaPlugin's getConfig(), which /island reload refreshes with reloadConfig.
        String schematicName = getConfig().getString("island.schematic_name", "island.schem");
        File schematicFile = new File(getDataFolder(), schematicName);

        // A missing file is reported without throwing, for example when island.schematic_name
        // names a file that was never copied into the data folder.
        if (!schematicFile.exists()) {
            getLogger().warning("No se encontró el archivo schematic: " + schematicName);
            return false;
        }

        try {
            // If the file type is not recognised, format is null, and the resulting exception
            // lands in the catch, so the method returns false; the stream is closed either way.
            ClipboardFormat format = ClipboardFormats.findByFile(schematicFile);
            try (FileInputStream in = new FileInputStream(schematicFile); ClipboardReader reader = format.getReader(in)) {
                Clipboard clipboard = reader.read();

                // Closing the EditSession through try-with-resources flushes the queued block
                // changes to the world.
                try (EditSession editSession = WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(location.getWorld()))) {
                    // ignoreAirBlocks(false) makes air in the clipboard overwrite existing blocks,
                    // so a paste over an old island also clears the spots the schematic leaves
                    // empty.
                    Operation operation = new ClipboardHolder(clipboard)
                            .createPaste(editSession)
                            .to(BlockVector3.at(location.getX(), location.getY(), location.getZ()))
                            .ignoreAirBlocks(false)
                            .build();

                    // Operations.complete runs the paste to the end on the calling thread before
                    // true is returned.
                    Operations.complete(operation);
                    return true;
                }
            }
        } catch (Exception e) {
            getLogger().warning("Error al cargar el schematic: " + e.getMessage());
            return false;
        }
    }

    /**
     * A player without an island is put into creative at the configured spawn and given the
     * emerald that creates one. A player with an island goes back to it in survival with a menu
     * chest, and gets the border if barriers are on both globally and for that player.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // isInSkyblockWorld already returns true when the restriction is off. Players joining in
        // another world skip all island handling, including the expired-listing sweep below.
        if (ENABLE_WORLD_RESTRICTION && !isInSkyblockWorld(player)) {
            return;
        }

        if (!playerIslands.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.GREEN + getMessage("welcome"));

            player.setGameMode(GameMode.CREATIVE);

            if (SPAWN_LOCATION != null) {
                player.teleport(SPAWN_LOCATION);
            }

            ItemStack createIslandItem = new ItemStack(Material.EMERALD);
            ItemMeta meta = createIslandItem.getItemMeta();
            meta.setDisplayName(ChatColor.GREEN + getMessage("create_island_item_name"));
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + getMessage("create_island_item_lore1"),
                ChatColor.YELLOW + getMessage("create_island_item_lore2")
            ));
            createIslandItem.setItemMeta(meta);

            // The emerald is recognised later purely by material and display name, matched in
            // onPlayerInteract.
            player.getInventory().addItem(createIslandItem);
        } else {
            Location islandLoc = playerIslands.get(player.getUniqueId());
            Location safeLoc = findSafeLocation(islandLoc);
            player.teleport(safeLoc);
            player.setGameMode(GameMode.SURVIVAL);
            // giveGUIChest tops the player up to exactly one menu chest.
            giveGUIChest(player);

            // The saved flag only restores the client-side border here. The barrier blocks placed
            // by createVisibleBarrier stay in the world across sessions.
            if (BARRIERS_ENABLED && playerIslandBarriers.getOrDefault(player.getUniqueId(), false)) {
                createIslandBorder(player);
            }
        }

        // Expired listings go back to their seller once the seller is online.
        if (shopManager != null) {
            shopManager.cleanExpiredItems();
        }
    }

    /**
     * Drops the border entry and any half-finished sale, so a price typed after rejoining is
     * treated as normal chat.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        removeIslandBorder(player);

        awaitingPrice.remove(player.getUniqueId());
        awaitingPriceItem.remove(player.getUniqueId());
    }

    /**
     * For a player with an island who dies in the skyblock world, the island is wiped and rebuilt
     * 20 ticks later, one second at the normal tick rate. By then the death drops exist as item
     * entities, so clearIslandItems removes them along with other loose items.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        if (!isInSkyblockWorld(player)) {
            return;
        }

        if (playerIslands.containsKey(player.getUniqueId())) {
            Location islandLoc = playerIslands.get(player.getUniqueId());

            // islandLoc is captured at death time, so the reset targets the island the player
            // owned then.
            new BukkitRunnable() {
                @Override
                public void run() {
                    clearIslandItems(islandLoc);

                    if (islandLoc != null) {
                        islandManager.resetIsland(islandLoc, player);

                        player.sendMessage(ChatColor.RED + "¡Has muerto! Tu isla ha sido reseteada y todos los items han sido eliminados.");

                        // The teleport target is searched again because the island blocks have
                        // just been replaced.
                        Location safeLoc = findSafeLocation(islandLoc);
                        player.teleport(safeLoc);

                        giveGUIChest(player);
                    }
                }
            }.runTaskLater(this, 20L);
        }
    }

    /**
     * Removes dropped item entities inside the island's horizontal square and within 50 blocks
     * above or below the center. With ISLAND_SIZE 80, halfSize is 40, so an item at dx -40, dz 12,
     * dy 30 is removed and one at dx 41 stays. Every entity in the world is scanned, so the cost
     * grows with the world's entity count.
     */
    private void clearIslandItems(Location islandCenter) {
        World world = islandCenter.getWorld();
        // Integer division makes an odd size such as 81 also give 40, so the covered square is 81
        // blocks wide in both cases.
        int halfSize = ISLAND_SIZE / 2;

        for (Entity entity : world.getEntities()) {
            if (entity instanceof Item) {
                Location entityLoc = entity.getLocation();

                if (Math.abs(entityLoc.getBlockX() - islandCenter.getBlockX()) <= halfSize &&
                    Math.abs(entityLoc.getBlockZ() - islandCenter.getBlockZ()) <= halfSize &&
                    Math.abs(entityLoc.getBlockY() - islandCenter.getBlockY()) <= 50) {

                    entity.remove();
                }
            }
        }
    }

    /**
     * Players with an island respawn at a standable spot on it. Unlike the death handler there is
     * no world check, so this applies whatever world they died in.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        if (playerIslands.containsKey(player.getUniqueId())) {
            Location islandLoc = playerIslands.get(player.getUniqueId());
            Location spawnLoc = findSafeLocation(islandLoc);
            event.setRespawnLocation(spawnLoc);
        }
    }

    /**
     * Stops the menu chest from being dropped; onInventoryClick guards the inventory routes.
     */
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();

        // Matching uses the material plus the colored display name from messages. Changing
        // island_menu_item_name and reloading therefore makes chests handed out earlier stop
        // matching.
        if (item.getType() == Material.CHEST &&
            item.hasItemMeta() &&
            item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + getMessage("island_menu_item_name"))) {

            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + getMessage("cannot_drop_island_menu"));
        }
    }

    /**
     * Second half of the sale prompt started by setAwaitingPrice: the next chat line of a flagged
     * player is hidden and parsed as a price. Text such as "10" or "2.5" passes
     * Double.parseDouble; anything else cancels the sale with a message.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // remove returns the stored 0.0 only for a flagged player, so checking and claiming the
        // flag is one atomic step on the concurrent map.
        if (awaitingPrice.remove(player.getUniqueId()) != null) {
            event.setCancelled(true);

            try {
                double price = Double.parseDouble(event.getMessage());
                ItemStack item = awaitingPriceItem.get(player.getUniqueId());

                if (item != null) {
                    // The pending sale was claimed above, so a second quick message is not read as
                    // a price; the item entry is cleared inside the task, after it has been handled.
                    Bukkit.getScheduler().runTask(this, () -> {
                        if (shopManager != null) {
                            shopManager.addItemToShop(player, item, price);
                        } else {
                            player.sendMessage(ChatColor.RED + getMessage("shop_disabled"));
                        }
                        awaitingPrice.remove(player.getUniqueId());
                        awaitingPriceItem.remove(player.getUniqueId());
                    });
                } else {
                    // Reached when the flag was set but no item was stored for the player.
                    player.sendMessage(ChatColor.RED + getMessage("item_in_hand_required"));
                    awaitingPrice.remove(player.getUniqueId());
                    awaitingPriceItem.remove(player.getUniqueId());
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + getMessage("operation_cancelled"));
                awaitingPrice.remove(player.getUniqueId());
                awaitingPriceItem.remove(player.getUniqueId());
            }
        }
    }

    /**
     * Handles the three special items in turn, each test independent and each based on material
     * plus colored display name. Cancelling the event stops the item's normal use, such as placing
     * the chest.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (ENABLE_WORLD_RESTRICTION && !isInSkyblockWorld(player)) {
            return;
        }

        if (item != null && item.getType() == Material.EMERALD &&
            item.hasItemMeta() &&
            item.getItemMeta().getDisplayName().equals(ChatColor.GREEN + getMessage("create_island_item_name"))) {

            event.setCancelled(true);

            if (!playerIslands.containsKey(player.getUniqueId())) {
                createNewIsland(player);
                player.getInventory().remove(item);
            }
        }

        if (item != null && item.getType() == Material.CHEST &&
            item.hasItemMeta() &&
            item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + getMessage("island_menu_item_name"))) {

            event.setCancelled(true);

            // The menu and barrier items work only while the player stands inside the horizontal
            // square of their own island.
            if (isPlayerInOwnIsland(player)) {
                openIslandGUI(player);
            } else {
                player.sendMessage(ChatColor.RED + getMessage("island_menu_only_own"));
            }
        }

        if (item != null && item.getType() == Material.BARRIER &&
            item.hasItemMeta() &&
            item.getItemMeta().getDisplayName().equals(ChatColor.RED + getMessage("barrier_item_name"))) {

            event.setCancelled(true);

            if (isPlayerInOwnIsland(player)) {
                toggleIslandBarrier(player);
            } else {
                player.sendMessage(ChatColor.RED + getMessage("barrier_only_own"));
            }
        }
    }

    /**
     * Blocks drags that touch the 54 slots of the island menu. Raw slots 54 and up belong to the
     * player's own inventory, so a drag over slots 60 and 61 passes while one over 53 and 60 is
     * cancelled.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        String title = event.getView().getTitle();

        // The menu is recognised by its window title, built the same way in openIslandGUI.
        if (title.equals(ChatColor.GOLD + getMessage("island_menu_title"))) {
            boolean inPlayerInv = true;
            for (int slot : event.getRawSlots()) {
                if (slot < 54) {
                    inPlayerInv = false;
                    break;
                }
            }
            if (!inPlayerInv) {
                event.setCancelled(true);
            }
            return;
        }
    }

    /**
     * True when the player is within halfSize blocks of their island center on X and Z and in the
     * same world. Height is not checked, so standing far above or below the island still counts.
     */
    private boolean isPlayerInOwnIsland(Player player) {
        Location playerLoc = player.getLocation();
        Location islandLoc = playerIslands.get(player.getUniqueId());

        if (islandLoc == null) return false;

        int halfSize = ISLAND_SIZE / 2;
        return Math.abs(playerLoc.getBlockX() - islandLoc.getBlockX()) <= halfSize &&
               Math.abs(playerLoc.getBlockZ() - islandLoc.getBlockZ()) <= halfSize &&
               playerLoc.getWorld().equals(islandLoc.getWorld());
    }

    /**
     * Picks a free grid slot and pastes the schematic there. Only if the paste succeeds does it
     * record the island, switch the player to survival, give the menu chest, teleport them and
     * write islands_data.yml.
     */
    private void createNewIsland(Player player) {
        // New islands always go into the skyblock world, even with the world restriction off.
        World world = getOrCreateSkyblockWorld();
        Location islandLoc = findNextIslandLocation(world);

        if (loadSchematic(islandLoc)) {
            player.sendMessage(ChatColor.GREEN + getMessage("schematic_loaded"));
            playerIslands.put(player.getUniqueId(), islandLoc);

            player.setGameMode(GameMode.SURVIVAL);
            giveGUIChest(player);

            Location safeSpawn = findSafeLocation(islandLoc);
            player.teleport(safeSpawn);

            player.sendMessage(ChatColor.GREEN + getMessage("island_created"));
            saveIslandsData();
        } else {
            player.sendMessage(ChatColor.RED + getMessage("schematic_required"));
        }
    }

    /**
     * Searches square rings outward from the center up to radius 10. In each column it scans from
     * 10 blocks above the center down to 5 below and returns the first spot with a solid block
     * underfoot and air at feet and head. Up to 441 columns of 16 heights each are tested before
     * the fallback is used.
     */
    private Location findSafeLocation(Location center) {
        World world = center.getWorld();

        for (int radius = 0; radius <= 10; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only cells on the ring's edge are taken, so each column is visited once, and
                    // radius 0 is the center alone. At radius 2, for example, (2, -1) is tested,
                    // while (1, 1) was already covered by radius 1.
                    if (Math.abs(x) == radius || Math.abs(z) == radius || radius == 0) {
                        for (int y = center.getBlockY() + 10; y >= center.getBlockY() - 5; y--) {
                            // The result sits at the block center (+0.5), with y one above the
                            // scanned floor block so the player stands on it.
                            Location testLoc = new Location(world, center.getBlockX() + x + 0.5, y + 1, center.getBlockZ() + z + 0.5);

                            Block block = world.getBlockAt(testLoc.getBlockX(), testLoc.getBlockY() - 1, testLoc.getBlockZ());
                            Block above = world.getBlockAt(testLoc.getBlockX(), testLoc.getBlockY(), testLoc.getBlockZ());
                            Block above2 = world.getBlockAt(testLoc.getBlockX(), testLoc.getBlockY() + 1, testLoc.getBlockZ());

                            // Only exact AIR counts as free, so water, plants or other air
                            // variants at feet or head reject the spot.
                            if (block.getType().isSolid() && above.getType() == Material.AIR && above2.getType() == Material.AIR) {
                                return testLoc;
                            }
                        }
                    }
                }
            }
        }

        // Used when no spot qualifies in the search area, for example on an island with no solid
        // floor near the center.
        return center.clone().add(0.5, 2, 0.5);
    }

    /**
     * Returns the loaded skyblock world, creating it with the generator named VoidGenerator when
     * it is missing. If creation fails too, the first loaded server world is returned, so callers
     * get a world rather than null.
     */
    private World getOrCreateSkyblockWorld() {
        World world = Bukkit.getWorld(SKYBLOCK_WORLD_NAME);
        if (world == null) {
            WorldCreator creator = new WorldCreator(SKYBLOCK_WORLD_NAME);
            creator.generator("VoidGenerator");
            creator.environment(World.Environment.NORMAL);
            world = creator.createWorld();
        }
        return world != null ? world : Bukkit.getWorlds().get(0);
    }

    /**
     * Scans a grid of candidate centers spaced ISLAND_SPACING apart and returns the first one at
     * least one spacing from every island in this world. The grid grows with the island count:
     * with 3 islands, ceil(sqrt(4)) is 2, so x and z run from -2 to 2, giving 25 candidates from
     * (-200, y, -200) to (200, y, 200) at spacing 100.
     */
    private Location findNextIslandLocation(World world) {
        int spacing = ISLAND_SPACING;
        int gridSize = (int) Math.ceil(Math.sqrt(playerIslands.size() + 1));

        for (int x = -gridSize; x <= gridSize; x++) {
            for (int z = -gridSize; z <= gridSize; z++) {
                Location testLoc = new Location(world, x * spacing, ISLAND_Y, z * spacing);

                boolean tooClose = false;
                for (Location existingIsland : playerIslands.values()) {
                    // The world test comes first because Location.distance throws when the worlds
                    // differ. The distance is three-dimensional, so islands stored at another
                    // height change the result.
                    if (existingIsland.getWorld().equals(world) &&
                        existingIsland.distance(testLoc) < spacing) {
                        tooClose = true;
                        break;
                    }
                }

                if (!tooClose) {
                    return testLoc;
                }
            }
        }

        // When the grid is full, a random center with x and z in -5000 to 4999 is returned without
        // the spacing test.
        int x = (int) (Math.random() * 10000) - 5000;
        int z = (int) (Math.random() * 10000) - 5000;
        return new Location(world, x, ISLAND_Y, z);
    }

    /**
     * Flips the stored flag and applies both layers, the per-player world border and the barrier
     * blocks around the island. The new state is written to islands_data.yml at once.
     */
    private void toggleIslandBarrier(Player player) {
        if (!BARRIERS_ENABLED) {
            player.sendMessage(ChatColor.RED + getMessage("barriers_disabled"));
            return;
        }

        UUID playerId = player.getUniqueId();
        boolean currentState = playerIslandBarriers.getOrDefault(playerId, false);
        playerIslandBarriers.put(playerId, !currentState);

        if (!currentState) {
            createIslandBorder(player);
            createVisibleBarrier(player);
            player.sendMessage(ChatColor.RED + getMessage("barrier_enabled"));
        } else {
            removeIslandBorder(player);
            removeVisibleBarrier(player);
            player.sendMessage(ChatColor.GREEN + getMessage("barrier_disabled"));
        }

        saveIslandsData();
    }

    /**
     * Sends the player a private world border centered on the island, with side ISLAND_SIZE + 2.
     * With size 80 the side is 82, reaching 41 blocks from the center, one past the ±40 square
     * used elsewhere. Any earlier border is removed first, so one border per player is tracked.
     */
    private void createIslandBorder(Player player) {
        Location islandLoc = playerIslands.get(player.getUniqueId());
        if (islandLoc == null) return;

        removeIslandBorder(player);

        WorldBorder border = Bukkit.createWorldBorder();
        border.setCenter(islandLoc);
        border.setSize(ISLAND_SIZE + 2);
        border.setDamageAmount(1.0);
        // The warning and damage values apply only to this player's border, not to the world's.
        border.setWarningDistance(5);
        border.setWarningTime(10);

        player.setWorldBorder(border);
        playerBorders.put(player.getUniqueId(), border);
    }

    /**
     * Setting null returns the player to the world's own border. It is sent only when this class
     * had set one.
     */
    private void removeIslandBorder(Player player) {
        WorldBorder border = playerBorders.remove(player.getUniqueId());
        if (border != null) {
            player.setWorldBorder(null);
        }
    }

    /**
     * Fills the shell of the island's square column with barrier blocks: four walls at x and z of
     * ±halfSize from the world's minimum to maximum height, plus a floor and a ceiling plane at
     * those heights. Blocks already there are overwritten. With size 80 and a world from -64 to
     * 320, that is roughly 138,000 setType calls in one go.
     */
    private void createVisibleBarrier(Player player) {
        Location islandLoc = playerIslands.get(player.getUniqueId());
        if (islandLoc == null) return;

        World world = islandLoc.getWorld();
        int halfSize = ISLAND_SIZE / 2;

        for (int x = -halfSize; x <= halfSize; x++) {
            for (int y = world.getMinHeight(); y <= world.getMaxHeight(); y++) {
                world.getBlockAt(islandLoc.getBlockX() + x, y, islandLoc.getBlockZ() - halfSize).setType(Material.BARRIER);
                world.getBlockAt(islandLoc.getBlockX() + x, y, islandLoc.getBlockZ() + halfSize).setType(Material.BARRIER);
            }
        }

        for (int z = -halfSize; z <= halfSize; z++) {
            for (int y = world.getMinHeight(); y <= world.getMaxHeight(); y++) {
                world.getBlockAt(islandLoc.getBlockX() - halfSize, y, islandLoc.getBlockZ() + z).setType(Material.BARRIER);
                world.getBlockAt(islandLoc.getBlockX() + halfSize, y, islandLoc.getBlockZ() + z).setType(Material.BARRIER);
            }
        }

        for (int x = -halfSize; x <= halfSize; x++) {
            for (int z = -halfSize; z <= halfSize; z++) {
                world.getBlockAt(islandLoc.getBlockX() + x, world.getMaxHeight(), islandLoc.getBlockZ() + z).setType(Material.BARRIER);
                world.getBlockAt(islandLoc.getBlockX() + x, world.getMinHeight(), islandLoc.getBlockZ() + z).setType(Material.BARRIER);
            }
        }
    }

    /**
     * Undoes createVisibleBarrier over the same positions, turning only blocks that are currently
     * BARRIER into AIR, so other blocks on the shell are kept. It reads the island center again,
     * so it has to run while the island entry is still in place.
     */
    private void removeVisibleBarrier(Player player) {
        Location islandLoc = playerIslands.get(player.getUniqueId());
        if (islandLoc == null) return;

        World world = islandLoc.getWorld();
        int halfSize = ISLAND_SIZE / 2;

        for (int x = -halfSize; x <= halfSize; x++) {
            for (int y = world.getMinHeight(); y <= world.getMaxHeight(); y++) {
                Block northBlock = world.getBlockAt(islandLoc.getBlockX() + x, y, islandLoc.getBlockZ() - halfSize);
                Block southBlock = world.getBlockAt(islandLoc.getBlockX() + x, y, islandLoc.getBlockZ() + halfSize);

                if (northBlock.getType() == Material.BARRIER) northBlock.setType(Material.AIR);
                if (southBlock.getType() == Material.BARRIER) southBlock.setType(Material.AIR);
            }
        }

        for (int z = -halfSize; z <= halfSize; z++) {
            for (int y = world.getMinHeight(); y <= world.getMaxHeight(); y++) {
                Block westBlock = world.getBlockAt(islandLoc.getBlockX() - halfSize, y, islandLoc.getBlockZ() + z);
                Block eastBlock = world.getBlockAt(islandLoc.getBlockX() + halfSize, y, islandLoc.getBlockZ() + z);

                if (westBlock.getType() == Material.BARRIER) westBlock.setType(Material.AIR);
                if (eastBlock.getType() == Material.BARRIER) eastBlock.setType(Material.AIR);
            }
        }

        for (int x = -halfSize; x <= halfSize; x++) {
            for (int z = -halfSize; z <= halfSize; z++) {
                Block topBlock = world.getBlockAt(islandLoc.getBlockX() + x, world.getMaxHeight(), islandLoc.getBlockZ() + z);
                Block bottomBlock = world.getBlockAt(islandLoc.getBlockX() + x, world.getMinHeight(), islandLoc.getBlockZ() + z);

                if (topBlock.getType() == Material.BARRIER) topBlock.setType(Material.AIR);
                if (bottomBlock.getType() == Material.BARRIER) bottomBlock.setType(Material.AIR);
            }
        }
    }

    /**
     * Leaves the player with exactly one menu chest. It adds one when none is found, and when
     * several are found it clears all but the last in slot order.
     */
    private void giveGUIChest(Player player) {
        int menuCount = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.CHEST &&
                item.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + getMessage("island_menu_item_name"))) {
                menuCount++;
            }
        }

        if (menuCount == 0) {
            ItemStack chest = new ItemStack(Material.CHEST);
            ItemMeta meta = chest.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + getMessage("island_menu_item_name"));
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + getMessage("island_menu_item_lore1"),
                ChatColor.YELLOW + getMessage("island_menu_item_lore2"),
                ChatColor.RED + getMessage("island_menu_item_lore3")
            ));
            chest.setItemMeta(meta);
            player.getInventory().addItem(chest);
        } else if (menuCount > 1) {
            for (int i = 0; i < player.getInventory().getSize(); i++) {
                ItemStack item = player.getInventory().getItem(i);
                if (item != null && item.getType() == Material.CHEST &&
                    item.hasItemMeta() &&
                    item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + getMessage("island_menu_item_name"))) {

                    // The pre-decrement keeps the last match. With 3 chests, the first two matches
                    // drop the count to 2 and 1 and are cleared; the third drops it to 0 and
                    // stays.
                    if (--menuCount > 0) {
                        player.getInventory().setItem(i, null);
                    }
                }
            }
        }
    }

    /**
     * Builds a new 54-slot menu on each open, so the PvP and barrier lore shows the state at that
     * moment. Clicks are handled in onInventoryClick by matching this title and the button names.
     */
    private void openIslandGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.GOLD + getMessage("island_menu_title"));

        ItemStack border = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(" ");
        border.setItemMeta(borderMeta);

        for (int i = 0; i < 54; i++) {
            // Frames the grid with row 0 (slots 0-8), row 5 (45-53) and the first and last columns
            // (i % 9 of 0 or 8). Slot 18 is framed and slot 20 is not, leaving room for the
            // buttons at 20, 22 and 24 in the third row.
            if (i < 9 || i > 44 || i % 9 == 0 || i % 9 == 8) {
                gui.setItem(i, border);
            }
        }

        // Both checks are needed because a reload can turn SHOP_ENABLED on without ShopManager
        // ever having been created.
        if (SHOP_ENABLED && shopManager != null) {
            ItemStack shopButton = new ItemStack(Material.EMERALD);
            ItemMeta shopMeta = shopButton.getItemMeta();
            shopMeta.setDisplayName(ChatColor.GREEN + getMessage("shop_button_name"));
            shopMeta.setLore(Arrays.asList(
                ChatColor.GRAY + getMessage("shop_button_lore")
            ));
            shopButton.setItemMeta(shopMeta);
            gui.setItem(20, shopButton);
        }

        ItemStack pvpButton = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta pvpMeta = pvpButton.getItemMeta();
        pvpMeta.setDisplayName(ChatColor.RED + getMessage("pvp_button_name"));
        boolean pvpEnabled = islandManager.islandHasPvP(player.getUniqueId());
        pvpMeta.setLore(Arrays.asList(
            ChatColor.GRAY + getMessage("pvp_button_status") + " " +
                (pvpEnabled ? ChatColor.GREEN + getMessage("status_enabled") : ChatColor.RED + getMessage("status_disabled")),
            ChatColor.GRAY + getMessage("pvp_button_lore")
        ));
        pvpButton.setItemMeta(pvpMeta);
        gui.setItem(22, pvpButton);

        if (BARRIERS_ENABLED) {
            ItemStack barrierButton = new ItemStack(Material.BARRIER);
            ItemMeta barrierMeta = barrierButton.getItemMeta();
            barrierMeta.setDisplayName(ChatColor.RED + getMessage("barrier_button_name"));
            boolean barrierEnabled = playerIslandBarriers.getOrDefault(player.getUniqueId(), false);
            barrierMeta.setLore(Arrays.asList(
                ChatColor.GRAY + getMessage("barrier_button_status") + " " +
                    (barrierEnabled ? ChatColor.GREEN + getMessage("status_enabled") : ChatColor.RED + getMessage("status_disabled")),
                ChatColor.GRAY + getMessage("barrier_button_lore")
            ));
            barrierButton.setItemMeta(barrierMeta);
            gui.setItem(24, barrierButton);
        }

        player.openInventory(gui);
    }

    /**
     * Protects the menu chest and runs the island menu buttons. The chest checks come first, so
     * the chest can still be moved within the player's own inventory while the menu is open.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        if (item == null) return;

        String title = event.getView().getTitle();

        if (item.getType() == Material.CHEST &&
            item.hasItemMeta() &&
            item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + getMessage("island_menu_item_name"))) {

            // In the sell window, clicking the menu chest is refused so it cannot be listed.
            if (title.equals(ChatColor.GREEN + getMessage("sell_gui_title"))) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + getMessage("cannot_sell_island_menu"));
                return;
            }

            if (title.equals(ChatColor.GOLD + getMessage("island_menu_title"))) {
                // With the menu open, the chest may be clicked only inside the player inventory
                // and without shift, because shift would move it into the menu.
                if (event.getClickedInventory() == null || event.getClickedInventory().getType() != InventoryType.PLAYER || event.isShiftClick()) {
                    event.setCancelled(true);
                }
                return;
            }
        }

        if (title.equals(ChatColor.GOLD + getMessage("island_menu_title"))) {
            // Plain clicks on the player's own slots (raw slot 54 and up) pass through.
            // Shift-clicks there are cancelled, so nothing moves into the menu.
            if (event.getRawSlot() >= 54 && !event.isShiftClick()) {
                return;
            }

            // All other clicks in the menu are cancelled before the buttons are checked, so the
            // buttons can never be taken out.
            event.setCancelled(true);

            if (item.getType() == Material.EMERALD &&
                item.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(ChatColor.GREEN + getMessage("shop_button_name"))) {

                if (SHOP_ENABLED && shopManager != null) {
                    shopManager.openShopGUI(player);
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("shop_disabled"));
                }
            }

            if (item.getType() == Material.DIAMOND_SWORD &&
                item.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(ChatColor.RED + getMessage("pvp_button_name"))) {

                islandManager.togglePvP(player);
                // The window is closed after the toggle, since its lore would still show the old
                // state.
                player.closeInventory();
            }

            if (item.getType() == Material.BARRIER &&
                item.hasItemMeta() &&
                item.getItemMeta().getDisplayName().equals(ChatColor.RED + getMessage("barrier_button_name"))) {

                toggleIslandBarrier(player);
                player.closeInventory();
            }
        }
    }

    /**
     * Handles the island, shop, pvp, barrier and sell commands for players only. Returning false
     * makes Bukkit show the usage text. That happens for console senders, unknown island
     * arguments, admin subcommands without permission, and sell without exactly one argument.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) return false;

        Player player = (Player) sender;

        // With the restriction on, every command is refused outside the skyblock world, shop
        // included.
        if (ENABLE_WORLD_RESTRICTION && !isInSkyblockWorld(player)) {
            player.sendMessage(ChatColor.RED + getMessage("wrong_world"));
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("island")) {
            // The bare command lists the subcommands; the admin ones are shown only to holders of
            // skyblock.admin.
            if (args.length == 0) {
                player.sendMessage(ChatColor.YELLOW + getMessage("island_commands_header"));
                player.sendMessage(ChatColor.WHITE + "/island home - " + getMessage("command_home_desc"));
                player.sendMessage(ChatColor.WHITE + "/island reset - " + getMessage("command_reset_desc"));
                player.sendMessage(ChatColor.WHITE + "/island invite <jugador> - " + getMessage("command_invite_desc"));
                player.sendMessage(ChatColor.WHITE + "/island accept - " + getMessage("command_accept_desc"));

                if (player.hasPermission("skyblock.admin")) {
                    player.sendMessage(ChatColor.WHITE + "/island setspawn - " + getMessage("command_setspawn_desc"));
                    player.sendMessage(ChatColor.WHITE + "/island reload - " + getMessage("command_reload_desc"));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("home")) {
                Location islandLoc = playerIslands.get(player.getUniqueId());
                if (islandLoc != null) {
                    Location safeLoc = findSafeLocation(islandLoc);
                    player.teleport(safeLoc);
                    player.sendMessage(ChatColor.GREEN + getMessage("teleported_to_island"));
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("no_island"));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("reset")) {
                // These feature flags are read through getConfig(), which the reload subcommand
                // refreshes.
                if (!getConfig().getBoolean("features.allow_island_reset", true)) {
                    player.sendMessage(ChatColor.RED + getMessage("island_reset_disabled"));
                    return true;
                }

                Location islandLoc = playerIslands.get(player.getUniqueId());
                if (islandLoc != null) {
                    // As on death, loose items are cleared before the reset, but the player is not
                    // teleported here.
                    clearIslandItems(islandLoc);
                    islandManager.resetIsland(islandLoc, player);
                    player.sendMessage(ChatColor.GREEN + getMessage("island_reset"));
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("no_island_to_reset"));
                }
                return true;
            }

            // Invite needs exactly one player name; any other argument count falls through to the
            // usage text.
            if (args[0].equalsIgnoreCase("invite") && args.length == 2) {
                if (!getConfig().getBoolean("features.allow_invites", true)) {
                    player.sendMessage(ChatColor.RED + getMessage("invitations_disabled"));
                    return true;
                }

                Player target = Bukkit.getPlayer(args[1]);
                if (target != null && target.isOnline()) {
                    // Stored under the target, so a target holds at most one pending invite, and a
                    // later invite from another player replaces it.
                    pendingInvites.put(target.getUniqueId(), player.getUniqueId());
                    target.sendMessage(ChatColor.YELLOW + getMessage("invitation_received").replace("{player}", player.getName()));
                    player.sendMessage(ChatColor.GREEN + getMessage("invitation_sent").replace("{player}", target.getName()));

                    // Expires the invite after 1200 ticks, 60 seconds at the normal 20 ticks per
                    // second, but only if the stored inviter is still this sender. A newer invite
                    // from someone else is therefore not cancelled by this timer.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (pendingInvites.containsKey(target.getUniqueId()) &&
                                pendingInvites.get(target.getUniqueId()).equals(player.getUniqueId())) {
                                pendingInvites.remove(target.getUniqueId());
                                target.sendMessage(ChatColor.RED + getMessage("invitation_expired").replace("{player}", player.getName()));
                            }
                        }
                    }.runTaskLater(this, 1200);
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("player_not_found"));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("accept")) {
                // Accepting teleports to the inviter's island and records the player as a member.
                UUID inviterId = pendingInvites.get(player.getUniqueId());
                if (inviterId != null) {
                    // The inviter's island must still be in the map; otherwise the invite is
                    // dropped with a message.
                    Location islandLoc = playerIslands.get(inviterId);
                    if (islandLoc != null) {
                        Location safeLoc = findSafeLocation(islandLoc);
                        player.teleport(safeLoc);
                        islandManager.addIslandMember(inviterId, player.getUniqueId());
                        player.sendMessage(ChatColor.GREEN + getMessage("invitation_accepted"));

                        Player inviter = Bukkit.getPlayer(inviterId);
                        if (inviter != null) {
                            inviter.sendMessage(ChatColor.GREEN + getMessage("invitation_accepted_by").replace("{player}", player.getName()));
                        }

                        pendingInvites.remove(player.getUniqueId());
                    } else {
                        player.sendMessage(ChatColor.RED + getMessage("island_not_exists"));
                        pendingInvites.remove(player.getUniqueId());
                    }
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("no_invitations"));
                }
                return true;
            }

            // Stores the admin's exact position and facing in config.yml right away; new players
            // are sent here on join.
            if (args[0].equalsIgnoreCase("setspawn") && player.hasPermission("skyblock.admin")) {
                SPAWN_LOCATION = player.getLocation();

                config.set("spawn.x", SPAWN_LOCATION.getX());
                config.set("spawn.y", SPAWN_LOCATION.getY());
                config.set("spawn.z", SPAWN_LOCATION.getZ());
                config.set("spawn.yaw", SPAWN_LOCATION.getYaw());
                config.set("spawn.pitch", SPAWN_LOCATION.getPitch());
                config.set("spawn.world", SPAWN_LOCATION.getWorld().getName());
                saveConfiguration();

                player.sendMessage(ChatColor.GREEN + getMessage("spawn_set"));
                return true;
            }

            // loadConfiguration refreshes this class's fields and messages, and reloadConfig
            // refreshes the getConfig() used by loadSchematic and the feature flags; both read
            // config.yml. The spawn is read again afterwards and keeps its old value if its world
            // is not loaded. ShopManager is neither created nor removed here.
            if (args[0].equalsIgnoreCase("reload") && player.hasPermission("skyblock.admin")) {
                loadConfiguration();
                reloadConfig();
                loadSpawnFromConfig();
                player.sendMessage(ChatColor.GREEN + getMessage("config_reloaded"));
                return true;
            }
        }

        if (cmd.getName().equalsIgnoreCase("shop")) {
            if (SHOP_ENABLED && shopManager != null) {
                shopManager.openShopGUI(player);
            } else {
                player.sendMessage(ChatColor.RED + getMessage("shop_disabled"));
            }
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("pvp")) {
            // Toggling PvP is left to IslandManager once the player owns an island.
            if (playerIslands.containsKey(player.getUniqueId())) {
                islandManager.togglePvP(player);
            } else {
                player.sendMessage(ChatColor.RED + getMessage("need_island"));
            }
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("barrier")) {
            if (!BARRIERS_ENABLED) {
                player.sendMessage(ChatColor.RED + getMessage("barriers_disabled"));
                return true;
            }

            if (playerIslands.containsKey(player.getUniqueId())) {
                if (isPlayerInOwnIsland(player)) {
                    toggleIslandBarrier(player);
                } else {
                    player.sendMessage(ChatColor.RED + getMessage("barrier_only_own"));
                }
            } else {
                player.sendMessage(ChatColor.RED + getMessage("need_island"));
            }
            return true;
        }

        // Lists the whole stack in the main hand. The price must parse as a number and be above
        // zero, so "0" and "-5" get invalid_price and "abc" gets invalid_price_format.
        if (cmd.getName().equalsIgnoreCase("sell") && args.length == 1) {
            if (SHOP_ENABLED && shopManager != null) {
                try {
                    double price = Double.parseDouble(args[0]);
                    ItemStack itemInHand = player.getInventory().getItemInMainHand();

                    if (itemInHand != null && itemInHand.getType() != Material.AIR) {
                        if (price <= 0) {
                            player.sendMessage(ChatColor.RED + getMessage("invalid_price"));
                            return true;
                        }
                        shopManager.addItemToShop(player, itemInHand, price);
                    } else {
                        player.sendMessage(ChatColor.RED + getMessage("item_in_hand_required"));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + getMessage("invalid_price_format"));
                }
            } else {
                player.sendMessage(ChatColor.RED + getMessage("shop_disabled"));
            }
            return true;
        }

        return false;
    }

    /**
     * Reads config.yml into this class's own config object, separate from JavaPlugin's
     * getConfig(). saveDefaultConfig copies the bundled file when none exists. getMessage reads
     * from this object, so messages change only when this method runs.
     */
    private void loadConfiguration() {
        configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            saveDefaultConfig();
        }
        config = YamlConfiguration.loadConfiguration(configFile);

        ISLAND_SIZE = config.getInt("island.size", 80);
        ISLAND_Y = config.getInt("island.height", 20);
        ISLAND_SPACING = config.getInt("island.spacing", 100);
        SHOP_ENABLED = config.getBoolean("shop.enabled", true);
        BARRIERS_ENABLED = config.getBoolean("features.allow_barriers", true);
        ALLOW_ALL_ACCESS = config.getBoolean("features.allow_all_access", true);
        SKYBLOCK_WORLD_NAME = config.getString("world.skyblock_world_name", "skyblock_world");
        ENABLE_WORLD_RESTRICTION = config.getBoolean("world.enable_world_restriction", false);
    }

    /**
     * Rebuilds SPAWN_LOCATION only when both x and world are stored and that world is loaded.
     * Otherwise the previous value stays, which is null at startup.
     */
    private void loadSpawnFromConfig() {
        if (config.contains("spawn.x") && config.contains("spawn.world")) {
            String worldName = config.getString("spawn.world");
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                SPAWN_LOCATION = new Location(
                    world,
                    config.getDouble("spawn.x"),
                    config.getDouble("spawn.y"),
                    config.getDouble("spawn.z"),
                    (float) config.getDouble("spawn.yaw", 0),
                    (float) config.getDouble("spawn.pitch", 0)
                );
            }
        }
    }

    /**
     * Loads islands and barrier flags from islands_data.yml, creating an empty file on first run.
     * If creating it fails, the method returns with islandsData still null, and saveIslandsData
     * then does nothing for the whole session.
     */
    private void loadIslandsData() {
        islandsDataFile = new File(getDataFolder(), "islands_data.yml");
        if (!islandsDataFile.exists()) {
            try {
                islandsDataFile.createNewFile();
            } catch (IOException e) {
                getLogger().warning("No se pudo crear islands_data.yml: " + e.getMessage());
                return;
            }
        }

        islandsData = YamlConfiguration.loadConfiguration(islandsDataFile);

        if (islandsData.contains("islands")) {
            // Keys are owner UUID strings. A malformed key or a broken entry is logged and skipped
            // without stopping the rest.
            for (String key : islandsData.getConfigurationSection("islands").getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(key);
                    String worldName = islandsData.getString("islands." + key + ".world");
                    World world = Bukkit.getWorld(worldName);

                    // Islands whose world is not loaded at this point are left out of the map;
                    // onEnable loads the skyblock world before this.
                    if (world != null) {
                        double x = islandsData.getDouble("islands." + key + ".x");
                        double y = islandsData.getDouble("islands." + key + ".y");
                        double z = islandsData.getDouble("islands." + key + ".z");

                        Location location = new Location(world, x, y, z);
                        playerIslands.put(playerId, location);
                    }
                } catch (Exception e) {
                    getLogger().warning("Error cargando isla para " + key + ": " + e.getMessage());
                }
            }
        }

        // Barrier flags are loaded for every valid UUID, whether or not that player's island was
        // loaded above.
        if (islandsData.contains("barriers")) {
            for (String key : islandsData.getConfigurationSection("barriers").getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(key);
                    boolean barrierEnabled = islandsData.getBoolean("barriers." + key);
                    playerIslandBarriers.put(playerId, barrierEnabled);
                } catch (Exception e) {
                    getLogger().warning("Error cargando barrera para " + key + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Writes every island and barrier flag into the loaded YAML and saves it. Entries are only
     * set, never removed, so islands skipped at load because their world was missing stay in the
     * file.
     */
    private void saveIslandsData() {
        if (islandsData == null) return;

        for (Map.Entry<UUID, Location> entry : playerIslands.entrySet()) {
            String key = entry.getKey().toString();
            Location loc = entry.getValue();

            islandsData.set("islands." + key + ".world", loc.getWorld().getName());
            islandsData.set("islands." + key + ".x", loc.getX());
            islandsData.set("islands." + key + ".y", loc.getY());
            islandsData.set("islands." + key + ".z", loc.getZ());
        }

        for (Map.Entry<UUID, Boolean> entry : playerIslandBarriers.entrySet()) {
            islandsData.set("barriers." + entry.getKey().toString(), entry.getValue());
        }

        try {
            islandsData.save(islandsDataFile);
        } catch (IOException e) {
            getLogger().warning("No se pudo guardar islands_data.yml: " + e.getMessage());
        }
    }

    /**
     * Writes the in-memory config back to config.yml, so edits made to the file since the last
     * load or reload are replaced when this runs on disable.
     */
    private void saveConfiguration() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            getLogger().warning("No se pudo guardar la configuración: " + e.getMessage());
        }
    }

    /**
     * Starts the chat price prompt read by onPlayerChat. The 0.0 is only a presence marker, and
     * the item is cloned so later changes to the stack in the inventory do not alter the pending
     * sale.
     */
    public void setAwaitingPrice(Player player, ItemStack item) {
        awaitingPrice.put(player.getUniqueId(), 0.0);
        awaitingPriceItem.put(player.getUniqueId(), item.clone());
    }

    /**
     * Returns messages.<key> from config.yml, or a visible placeholder naming the key when it is
     * missing. Item names, menu titles and button names are compared against this text elsewhere,
     * so a key must give the same text when an item is made and when it is matched.
     */
    public String getMessage(String key) {
        return config.getString("messages." + key, "Mensaje no encontrado: " + key);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers alter this plugin's island list
     * and what islands_data.yml saves.
     */
    public Map<UUID, Location> getPlayerIslands() {
        return playerIslands;
    }

    public int getIslandSize() {
        return ISLAND_SIZE;
    }

    public int getIslandY() {
        return ISLAND_Y;
    }

    public int getIslandSpacing() {
        return ISLAND_SPACING;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public IslandManager getIslandManager() {
        return islandManager;
    }

    public Location getSpawnLocation() {
        return SPAWN_LOCATION;
    }

    public boolean isShopEnabled() {
        return SHOP_ENABLED;
    }

    public boolean areBarriersEnabled() {
        return BARRIERS_ENABLED;
    }

    /**
     * Unknown owners count as having the barrier off.
     */
    public boolean isIslandBarrierEnabled(UUID owner) {
        return playerIslandBarriers.getOrDefault(owner, false);
    }

    public boolean allowAllAccess() {
        return ALLOW_ALL_ACCESS;
    }

    public String getSkyblockWorldName() {
        return SKYBLOCK_WORLD_NAME;
    }

    public boolean isWorldRestrictionEnabled() {
        return ENABLE_WORLD_RESTRICTION;
    }
}
