/*
 * Declares a member-less interface and one shared empty implementation of it, EMPTY.
 */
package unnamed;

public interface Placeholder {
    Placeholder EMPTY = new Placeholder() {};
}
