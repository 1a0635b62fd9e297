/*
 * Direction enumeration whose only constant is IN.
 */
package unnamed;

public enum Direction {
    IN,
}
