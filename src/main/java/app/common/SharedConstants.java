/*
 * Exposes one eagerly created, shared instance and holds no other state.
 */
package app.common;

public class SharedConstants {

    public static final SharedConstants instance = new SharedConstants();
}
