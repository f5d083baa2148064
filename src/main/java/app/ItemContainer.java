package app;

/**
 * What an ExtrasListener is initialized with. Callers name no members of it.
 */
public interface ItemContainer {
}
