// Stand-in for Bukkit's org.bukkit.event.Event, with the cancelled flag of the cancellable events kept here.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
