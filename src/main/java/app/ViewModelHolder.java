package app;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelHolder {
    /**
     * The view must be both a ScopeOwner and a ViewModelStoreProvider. Its store is read once,
     * here.
     */
    public static <V extends ScopeOwner & ViewModelStoreProvider> ViewModelHolder of(V view) {
        return new ViewModelHolderImpl(view, view.getViewModelStore());
    }

    public abstract void clear();

    /**
     * Receives changes of a {@link DataSource}.
     *
     * @param <D> type of data.
     */
    public interface Listener<D> {
        /**
         * @param data new value
         */
        void onChanged(DataSource<D> viewModel, D data);

        void onCleared(DataSource<D> viewModel);
    }

    @Deprecated
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
