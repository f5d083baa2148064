package app;

import java.util.List;

/**
 * A view that keeps its own data sources. ViewModelHolder.of reads the store once.
 */
public interface ViewModelStoreProvider {
    List<DataSource<?>> getViewModelStore();
}
