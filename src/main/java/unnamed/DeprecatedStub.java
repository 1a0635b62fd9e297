/*
 * Deprecated empty subclass of LegacyBase that adds no members.
 */
package unnamed;

@Deprecated
public class DeprecatedStub extends LegacyBase {
}
