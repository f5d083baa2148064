package app;

/**
 * Marks the view a ViewModelHolder belongs to. Callers name no members of it.
 */
public interface ScopeOwner {
}
