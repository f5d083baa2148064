package o;

/**
 * An outcome sent by name, with its weight.
 */
public class OutcomeEvent {
    public final String name;
    public final float weight;

    public OutcomeEvent(String name, float weight) {
        this.name = name;
        this.weight = weight;
    }
}
