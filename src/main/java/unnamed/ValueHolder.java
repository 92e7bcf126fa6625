/*
 * Holds a public string value and a private enabled flag that starts false and has no accessor.
 */
package unnamed;

public final class ValueHolder {
    public String value;
    private Boolean enabled = false;
}
