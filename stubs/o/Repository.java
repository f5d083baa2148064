package o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push service's outcome repository: keeps what is saved in memory and answers
 * from it.
 */
public class Repository {
    private final List<OutcomeEvent> outcomes = new ArrayList<>();
    private final Set<String> unattributedEventIds = new HashSet<>();
    private final Map<String, Set<String>> influenceIds = new HashMap<>();

    public List<OutcomeEvent> getOutcomes() {
        return new ArrayList<>(outcomes);
    }

    public void saveOutcome(OutcomeEvent event) {
        outcomes.add(event);
    }

    public void removeOutcome(OutcomeEvent event) {
        outcomes.remove(event);
    }

    /**
     * Replaces the stored events of the same name.
     */
    public void updateOutcome(OutcomeEvent event) {
        for (int i = 0; i < outcomes.size(); i++) {
            if (outcomes.get(i).name.equals(event.name)) {
                outcomes.set(i, event);
            }
        }
    }

    /**
     * The influences of the list whose id is not yet saved under the tag.
     */
    public List<Influence> calculateInfluences(String tag, List<Influence> list) {
        Set<String> saved = influenceIds.get(tag);
        List<Influence> result = new ArrayList<>();
        for (Influence influence : list) {
            if (saved == null || !saved.contains(influence.id)) {
                result.add(influence);
            }
        }
        return result;
    }

    public Set<String> getUnattributedEventIds() {
        return new HashSet<>(unattributedEventIds);
    }

    public void saveUnattributedEventIds(Set<String> eventIds) {
        unattributedEventIds.clear();
        unattributedEventIds.addAll(eventIds);
    }

    public void saveInfluenceId(String tag, String id) {
        Set<String> ids = influenceIds.get(tag);
        if (ids == null) {
            ids = new HashSet<>();
            influenceIds.put(tag, ids);
        }
        ids.add(id);
    }
}
