/*
 * Declares a container setup callback and a nested listener for readiness, the current item and
 * binding an item at an index.
 */
package app;

public interface ExtrasListener {
    void initialize(ItemContainer container);

    interface ItemListener {
        boolean isReady();

        ContainerItem getItem();

        void bind(ContainerItem item, int index);
    }
}
