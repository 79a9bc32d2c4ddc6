// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;

import org.bukkit.plugin.RegisteredListener;

/**
 * The handlers registered for one event class, kept in priority order; handlers of equal
 * priority stay in the order they were registered.
 */
public class HandlerList {
    private static final ArrayList<HandlerList> allLists = new ArrayList<HandlerList>();

    private final ArrayList<RegisteredListener> listeners = new ArrayList<RegisteredListener>();

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    /**
     * Empties every handler list, as a server does when it stops.
     */
    public static void unregisterAll() {
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                synchronized (list) {
                    list.listeners.clear();
                }
            }
        }
    }

    public synchronized void register(RegisteredListener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[listeners.size()]);
    }
}
