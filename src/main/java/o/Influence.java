package o;

/**
 * The notification or message, by id, that influenced an outcome.
 */
public class Influence {
    public final String id;

    public Influence(String id) {
        this.id = id;
    }
}
