/*
 * Keeps one view's list of data sources so they can be cleared together or printed one per line.
 */
package app;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

class ViewModelHolderImpl extends ViewModelHolder {
    private final ScopeOwner owner;
    private final List<DataSource<?>> store;

    ViewModelHolderImpl(ScopeOwner owner, List<DataSource<?>> store) {
        this.owner = owner;
        this.store = store;
    }

    /**
     * Clears every data source of the view's store and empties the store.
     */
    @Override
    public void clear() {
        // The loop runs over a copy, so it is unaffected if the store changes while sources clear.
        for (DataSource<?> source : new ArrayList<>(store)) {
            source.clear();
        }
        store.clear();
    }

    @Override
    @Deprecated
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.println(owner);
        // With prefix "  ", entry 0 prints as "    #0: " followed by that source's data.
        for (int i = 0; i < store.size(); i++) {
            writer.print(prefix);
            writer.print("  #" + i + ": ");
            writer.println(store.get(i).getData());
        }
    }
}
