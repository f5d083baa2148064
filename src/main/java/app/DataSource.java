package app;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one value and tells its listeners when it changes and when it is cleared.
 *
 * @param <D> type of data.
 */
public class DataSource<D> {
    private final List<ViewModelHolder.Listener<D>> listeners = new ArrayList<>();
    private D data;

    public void addListener(ViewModelHolder.Listener<D> listener) {
        listeners.add(listener);
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
        for (ViewModelHolder.Listener<D> listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, data);
        }
    }

    /**
     * Tells every listener once, then forgets them.
     */
    public void clear() {
        for (ViewModelHolder.Listener<D> listener : new ArrayList<>(listeners)) {
            listener.onCleared(this);
        }
        listeners.clear();
    }
}
