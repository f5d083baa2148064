package app;

/**
 * An item an ExtrasListener.ItemListener holds and binds. Callers name no members of it.
 */
public interface ContainerItem {
}
