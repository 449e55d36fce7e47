/*
 * Contract for items that expose an enabled flag and a name.
 */
package app.archive;

public interface ItemInfo {

    boolean isEnabled();

    String getName();

}
