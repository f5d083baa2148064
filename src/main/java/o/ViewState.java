package o;

/**
 * The type that StateDecorator and ViewDecorator name; it has no members of its own.
 */
public class ViewState {
}
