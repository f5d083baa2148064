/*
 * Abstract outcome store that null-checks its arguments and hands each read and write of outcome
 * events, influences, unattributed event ids and influence ids to the injected repository. The
 * logger records influence and unattributed-id results as they pass through, and the cache is held
 * for subclasses and callers.
 */
package o;

import java.util.List;
import java.util.Set;

public abstract class BaseOutcomeStore implements OutcomeStore {
    private final Logger logger;
    private final Repository repository;
    /**
     * No method here reads the cache; it is only stored and returned by getCache.
     */
    private final Cache cache;

    public BaseOutcomeStore(Logger logger, Repository repository, Cache cache) {
        Validate.notNull(logger, "");
        Validate.notNull(repository, "");
        Validate.notNull(cache, "");
        this.logger = logger;
        this.repository = repository;
        this.cache = cache;
    }

    /**
     * The logger is exposed only to subclasses, while getCache is public.
     */
    protected final Logger getLogger() {
        return logger;
    }

    public final Cache getCache() {
        return this.cache;
    }

    @Override
    public List<OutcomeEvent> getOutcomes() {
        return repository.getOutcomes();
    }

    @Override
    public void saveOutcome(OutcomeEvent eventParams) {
        Validate.notNull(eventParams, "");
        repository.saveOutcome(eventParams);
    }

    @Override
    public void removeOutcome(OutcomeEvent event) {
        Validate.notNull(event, "");
        repository.removeOutcome(event);
    }

    @Override
    public void updateOutcome(OutcomeEvent event) {
        Validate.notNull(event, "");
        this.repository.updateOutcome(event);
    }

    @Override
    public List<Influence> getInfluences(String tag, List<Influence> list) {
        Validate.notNull(tag, "");
        Validate.notNull(list, "");
        // The repository works out which of the given influences apply to the tag; the result is
        // logged and returned unchanged, so callers get the repository's own list.
        List<Influence> eventsNotCachedBySession = this.repository.calculateInfluences(tag, list);
        logger.log("OneSignal getNotCachedUniqueOutcome influences: " + eventsNotCachedBySession);
        return eventsNotCachedBySession;
    }

    @Override
    public Set<String> getUnattributedEventIds() {
        // Read directly from the repository with no filtering here; the set is only logged on the
        // way out.
        Set<String> unattributedUniqueOutcomeEvents = this.repository.getUnattributedEventIds();
        logger.log("OneSignal getUnattributedUniqueOutcomeEventsSentByChannel: " + unattributedUniqueOutcomeEvents);
        return unattributedUniqueOutcomeEvents;
    }

    @Override
    public void saveUnattributedEventIds(Set<String> eventIds) {
        Validate.notNull(eventIds, "");
        // Logged before the write, so the log line appears even if the repository save fails.
        logger.log("OneSignal save unattributedUniqueOutcomeEvents: " + eventIds);
        this.repository.saveUnattributedEventIds(eventIds);
    }

    @Override
    public void saveInfluenceId(String tag, String id) {
        Validate.notNull(tag, "");
        Validate.notNull(id, "");
        this.repository.saveInfluenceId(tag, id);
    }
}
