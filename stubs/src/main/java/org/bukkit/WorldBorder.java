// Stand-in for Bukkit's org.bukkit.WorldBorder: a square border; the stand-in server refuses moves beyond a player's.
package org.bukkit;

public class WorldBorder {
    private Location center;
    private double size = 6.0E7;

    public void setCenter(Location center) { this.center = center.clone(); }
    public void setSize(double size) { this.size = size; }
    public void setDamageAmount(double damage) { }
    public void setWarningDistance(int distance) { }
    public void setWarningTime(int seconds) { }

    public Location getCenter() { return center; }
    public double getSize() { return size; }

    public boolean isInside(Location loc) {
        return Math.abs(loc.getX() - center.getX()) <= size / 2 && Math.abs(loc.getZ() - center.getZ()) <= size / 2;
    }
}
