/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.PIMList.
 * Only the members the app calls are declared.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    /** Enumerates fresh copies of the committed items, in file order. */
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedArrayElement(int stringArrayField, int stringArrayElement);

    int stringArraySize(int stringArrayField);
}
