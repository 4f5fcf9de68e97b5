/*
 * Holds the app's browsing state in one shared instance: the current stream list, the selected
 * position and the current media, plus a stack of snapshots of them. saveState pushes a snapshot
 * of the three current fields. restoreState drops the top snapshot and copies the one beneath it
 * back into the fields. A page is expected to save when it opens and restore when it closes.
 */
package fr.drarinex.everstreammovies.models;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Singleton keeping the browsing state and its history.
 */
public class BrowseHistory {
    public ArrayList<StreamInfo> items;

    public int position = -1;

    public ArrayList<StreamInfo> currentItems;
    public Media currentMedia;

    private Deque<HistoryEntry> history = new ArrayDeque<HistoryEntry>();
    public static BrowseHistory instance = new BrowseHistory();

    private BrowseHistory() {
    }

    public void saveState() {
        // The snapshot keeps references to the list and media, not copies, so later changes to
        // them are visible in the saved entry.
        history.push(new HistoryEntry(currentItems, position, currentMedia));
    }

    public void restoreState() {
        // retire la page courante
        history.pop();

        // restaure la page precedente
        HistoryEntry entry = history.peek();
        // The pop above throws NoSuchElementException on an empty deque, so each restore needs an
        // earlier save. When the popped entry was the only one, the fields keep their current
        // values.
        if (entry != null) {
            this.position = entry.position;
            this.currentItems = entry.items;
            this.currentMedia = entry.media;
        }
    }

    // un ensemble de donnees sauvegardees dans l'historique
    public class HistoryEntry {
        public ArrayList<StreamInfo> items;
        public int position = -1;
        public Media media;

        public HistoryEntry(ArrayList<StreamInfo> items, int position, Media media) {
            this.items = items;
            this.position = position;
            this.media = media;
        }
    }

}
