/*
 * Keeps a PvP flag and a member set for each island owner's UUID, saves both to islands.yml and
 * applies them through Bukkit event handlers. Island ownership of a location comes from scanning
 * the plugin's map of owner UUIDs to island centers for a square around each center. The
 * constructor calls loadIslands, so the maps hold stored data as soon as the object exists, and
 * each method that changes them calls saveIslands, which rewrites both file sections from memory.
 * A separate handler blocks swapping a cursor item with an occupied chest slot.
 */
package com.SolbeRia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerMoveEvent;

public class IslandManager implements Listener {
    private final SkyblockPlugin plugin;
    /**
     * A missing entry means PvP is off, both in islandHasPvP and in the damage handler.
     */
    private final Map<UUID, Boolean> islandPvP = new HashMap<>();
    /**
     * Maps each owner to the players allowed in when access is not open to everyone.
     */
    private final Map<UUID, Set<UUID>> islandMembers = new HashMap<>();
    private File islandFile;
    /**
     * Stays null if loadIslands could not create the file, and saveIslands then writes nothing.
     */
    private FileConfiguration islandConfig;

    public IslandManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
        loadIslands();
    }

    public void createCustomIsland(Location center, Player player) {
        // The area is emptied before the schematic check, so a failed load leaves it cleared with
        // nothing recorded for the player.
        clearArea(center, plugin.getIslandSize());
        
        // Cargar isla desde esquemático; sin él no se crea la isla
        if (!plugin.loadSchematic(center)) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("schematic_required"));
            return; // No crear isla sin esquema
        }
        
        UUID playerUUID = player.getUniqueId();
        // A new island starts with PvP off and the owner as its only member; put replaces any
        // members stored earlier for this owner.
        islandPvP.put(playerUUID, false);
        islandMembers.put(playerUUID, new HashSet<>(Arrays.asList(playerUUID)));
        saveIslands();
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks outside any inventory window have no clicked inventory.
        if (event.getClickedInventory() == null) return;
        
        // No permitir intercambiar items dentro de cofres
        if (event.getClickedInventory().getType() == InventoryType.CHEST) {
            // Shift-clicks and number-key swaps return here, so this handler never cancels them.
            if (event.isShiftClick() || event.getHotbarButton() != -1) {
                // Permitir shift-click y teclas numéricas
                return;
            }
            
            // Si hay un item en el cursor, no permitir colocarlo sobre otro item
            if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                // Only a cursor item dropped onto an occupied chest slot is cancelled; placing
                // into an empty slot or picking an item up still goes through.
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
    
    /**
     * Unlike createCustomIsland, the PvP flag and member set are left as they are, so those
     * settings survive a reset.
     */
    public void resetIsland(Location center, Player player) {
        clearArea(center, plugin.getIslandSize());
        
        // Cargar esquema de isla si existe
        if (plugin.loadSchematic(center)) {
            player.sendMessage(ChatColor.GREEN + plugin.getMessage("schematic_loaded"));
            player.sendMessage(ChatColor.GREEN + plugin.getMessage("island_reset"));
        } else {
            player.sendMessage(ChatColor.RED + plugin.getMessage("schematic_required"));
        }
    }

    private void clearArea(Location center, int size) {
        World world = center.getWorld();
        // With size 100 the radius is 50 and x runs from -50 to 49, giving 100 columns; an odd
        // size of 101 also gives 100.
        int radius = size / 2;
        
        for (int x = -radius; x < radius; x++) {
            for (int z = -radius; z < radius; z++) {
                // Covers y from -64 to 319 in every column.
                for (int y = -64; y < 320; y++) {
                    Block block = world.getBlockAt(
                        center.getBlockX() + x, 
                        y, 
                        center.getBlockZ() + z
                    );
                    // Bedrock is kept, and air is skipped to avoid writing blocks that are already
                    // empty.
                    if (block.getType() != Material.AIR && block.getType() != Material.BEDROCK) {
                        block.setType(Material.AIR);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Damage whose damager is not itself a Player, such as a projectile entity, is left alone.
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;
        
        Player victim = (Player) event.getEntity();
        Player damager = (Player) event.getDamager();
        
        Location loc = victim.getLocation();
        // The island is chosen by where the victim stands, not the attacker.
        UUID islandOwner = getIslandOwner(loc);
        
        if (islandOwner != null) {
            Boolean pvpEnabled = islandPvP.get(islandOwner);
            // An owner with no PvP entry is treated as having PvP off.
            if (pvpEnabled == null || !pvpEnabled) {
                event.setCancelled(true);
                damager.sendMessage(ChatColor.RED + "PvP está deshabilitado en esta isla.");
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();
        Location from = event.getFrom();
        
        // Moves into another world are not checked here.
        if (to == null || !to.getWorld().equals(from.getWorld())) return;
        
        // Returns early unless the block X or Z changes, so vertical moves and turning the camera
        // skip the island scans.
        if (to.getBlockX() == from.getBlockX() && to.getBlockZ() == from.getBlockZ()) return;
        
        // Verificar si intenta entrar a una isla restringida
        UUID targetIslandOwner = getIslandOwner(to);
        // This is null when the player starts outside every island, and then any owned target
        // counts as entering.
        UUID currentIslandOwner = getIslandOwner(from);
        
        // Si hay dueño y es diferente al de la isla actual
        if (targetIslandOwner != null && !targetIslandOwner.equals(currentIslandOwner)) {
            // Con allow-all-access, solo bloquear si hay barreras y no tiene acceso
            if (plugin.allowAllAccess()) {
                // Verificar si las barreras están activas para esta isla
                boolean hasBarrier = plugin.getPlayerIslands().containsKey(targetIslandOwner) && 
                                    plugin.areBarriersEnabled();
                // canAccessIsland scans the islands for the destination again to find its owner.
                if (hasBarrier && !canAccessIsland(player.getUniqueId(), to)) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + plugin.getMessage("no_permission_island"));
                }
            } else {
                // Sin allow-all-access, verificar permisos normales
                if (!canAccessIsland(player.getUniqueId(), to)) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + plugin.getMessage("no_permission_island"));
                }
            }
        }
    }

    public void togglePvP(Player player) {
        UUID playerId = player.getUniqueId();
        // Keyed by the player's own UUID; with no entry the state is false, so the first toggle
        // turns PvP on.
        boolean currentState = islandPvP.getOrDefault(playerId, false);
        islandPvP.put(playerId, !currentState);
        
        // The message follows the new state: an old state of false becomes true and sends
        // pvp_enabled.
        String message = !currentState ? plugin.getMessage("pvp_enabled") : plugin.getMessage("pvp_disabled");
        player.sendMessage(ChatColor.YELLOW + message);
        saveIslands();
    }

    /**
     * Returns the first island whose square holds the location, or null when none does.
     */
    private UUID getIslandOwner(Location loc) {
        for (Map.Entry<UUID, Location> entry : plugin.getPlayerIslands().entrySet()) {
            Location islandLoc = entry.getValue();
            if (isWithinIsland(loc, islandLoc, plugin.getIslandSize())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private boolean isWithinIsland(Location playerLoc, Location islandLoc, int size) {
        int radius = size / 2;
        // The test is inclusive: size 100 gives radius 50 and accepts offsets from -50 to 50, a
        // span of 101 blocks per axis.
        return Math.abs(playerLoc.getBlockX() - islandLoc.getBlockX()) <= radius &&
               Math.abs(playerLoc.getBlockZ() - islandLoc.getBlockZ()) <= radius &&
               playerLoc.getWorld().equals(islandLoc.getWorld());
    }

    public void addIslandMember(UUID owner, UUID member) {
        // An owner with no set gets a new one holding only the added member; the owner is not
        // added here.
        Set<UUID> members = islandMembers.getOrDefault(owner, new HashSet<>());
        members.add(member);
        islandMembers.put(owner, members);
        saveIslands();
    }

    public void removeIslandMember(UUID owner, UUID member) {
        Set<UUID> members = islandMembers.get(owner);
        if (members != null) {
            members.remove(member);
            // Si el owner es el único miembro restante, mantenerlo para que siempre tenga acceso
            if (members.isEmpty() || (members.size() == 1 && members.contains(owner))) {
                members.clear();
                members.add(owner);
                islandMembers.put(owner, members);
            }
            // An owner with no stored set causes no change and no save.
            saveIslands();
        }
    }

    public boolean canAccessIsland(UUID playerId, Location loc) {
        UUID owner = getIslandOwner(loc);
        // Locations outside every island are open to all.
        if (owner == null) return true;
        
        // Los propietarios siempre tienen acceso completo
        if (owner.equals(playerId)) return true;
        
        // Si allow-all-access está activado, cualquiera puede acceder salvo con la barrera de la isla activa
        if (plugin.allowAllAccess() && !plugin.isIslandBarrierEnabled(owner)) {
            return true;  // Permitir todo (modo comunidad)
        }
        
        // Si no, verificar si es miembro
        Set<UUID> members = islandMembers.get(owner);
        // An owner with no member set allows nobody else.
        return members != null && members.contains(playerId);
    }

    /**
     * Also public: a later call merges file data into the maps without clearing them, so entries
     * missing from the file stay in memory.
     */
    public void loadIslands() {
        islandFile = new File(plugin.getDataFolder(), "islands.yml");
        if (!islandFile.exists()) {
            try {
                // On failure islandConfig stays null, leaving the maps empty and making later
                // saves do nothing.
                islandFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("No se pudo crear islands.yml: " + e.getMessage());
                return;
            }
        }
        islandConfig = YamlConfiguration.loadConfiguration(islandFile);
        
        // Cargar PvP
        if (islandConfig.contains("pvp")) {
            for (String uuidString : islandConfig.getConfigurationSection("pvp").getKeys(false)) {
                try {
                    // A bad key is logged and skipped, and the other entries still load.
                    UUID playerId = UUID.fromString(uuidString);
                    boolean pvpEnabled = islandConfig.getBoolean("pvp." + uuidString);
                    islandPvP.put(playerId, pvpEnabled);
                } catch (Exception e) {
                    plugin.getLogger().warning("Error cargando PvP para " + uuidString + ": " + e.getMessage());
                }
            }
        }
        
        // Cargar miembros
        if (islandConfig.contains("members")) {
            for (String ownerUUID : islandConfig.getConfigurationSection("members").getKeys(false)) {
                try {
                    UUID owner = UUID.fromString(ownerUUID);
                    List<String> memberStrings = islandConfig.getStringList("members." + ownerUUID);
                    Set<UUID> members = new HashSet<>();
                    for (String memberString : memberStrings) {
                        try {
                            members.add(UUID.fromString(memberString));
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("UUID inválido para miembro: " + memberString);
                        }
                    }
                    // Asegurar que el owner siempre esté en la lista de miembros
                    members.add(owner);
                    islandMembers.put(owner, members);
                } catch (Exception e) {
                    plugin.getLogger().warning("Error cargando miembros para " + ownerUUID + ": " + e.getMessage());
                }
            }
        }
    }

    public void saveIslands() {
        if (islandConfig == null) return;
        
        // Clear existing data
        islandConfig.set("pvp", null);
        islandConfig.set("members", null);
        
        // Save PvP
        for (Map.Entry<UUID, Boolean> entry : islandPvP.entrySet()) {
            islandConfig.set("pvp." + entry.getKey().toString(), entry.getValue());
        }
        
        // Save members
        for (Map.Entry<UUID, Set<UUID>> entry : islandMembers.entrySet()) {
            List<String> memberStrings = new ArrayList<>();
            for (UUID member : entry.getValue()) {
                memberStrings.add(member.toString());
            }
            // Stored as a list of strings, the form loadIslands reads back with getStringList.
            islandConfig.set("members." + entry.getKey().toString(), memberStrings);
        }
        
        try {
            // If saving fails, memory keeps the new state and the file stays old until a later
            // save succeeds.
            islandConfig.save(islandFile);
        } catch (IOException e) {
            plugin.getLogger().warning("No se pudo guardar islands.yml: " + e.getMessage());
        }
    }

    public boolean islandHasPvP(UUID owner) {
        return islandPvP.getOrDefault(owner, false);
    }

    public Set<UUID> getIslandMembers(UUID owner) {
        // Returns a copy so callers can't change the stored set; an unknown owner gives an empty
        // set.
        return new HashSet<>(islandMembers.getOrDefault(owner, new HashSet<>()));
    }

    public Map<UUID, Boolean> getAllIslandsPvP() {
        return new HashMap<>(islandPvP);
    }

    public Map<UUID, Set<UUID>> getAllIslandMembers() {
        // The outer map is copied, but its values are the same set objects stored here.
        return new HashMap<>(islandMembers);
    }
}
