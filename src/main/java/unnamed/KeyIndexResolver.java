package unnamed;

/**
 * Simple resolver capable to resolve string key into array index.
 */
public interface KeyIndexResolver {

    /**
     * Maps a string key to its array position.
     */
    int indexOf(String key);
}
