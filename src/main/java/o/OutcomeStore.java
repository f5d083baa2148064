/*
 * Declares storage for outcome events, the set of unattributed event ids and influence ids saved
 * under a tag; the interface fixes only these signatures, so callers depend on nothing else.
 */
package o;

import java.util.List;
import java.util.Set;

/**
 * Storage of outcome events, unattributed event ids and influence ids.
 */
public interface OutcomeStore {
    List<OutcomeEvent> getOutcomes();

    void saveOutcome(OutcomeEvent event);

    void removeOutcome(OutcomeEvent event);

    void updateOutcome(OutcomeEvent event);

    List<Influence> getInfluences(String tag, List<Influence> list);

    Set<String> getUnattributedEventIds();

    void saveUnattributedEventIds(Set<String> eventIds);

    void saveInfluenceId(String tag, String id);
}
