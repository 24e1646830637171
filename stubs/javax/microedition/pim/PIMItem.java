/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.PIMItem.
 * Only the members the app calls are declared. Field and index arguments out of range throw
 * IndexOutOfBoundsException, fields the list does not support throw IllegalArgumentException.
 */
package javax.microedition.pim;

public interface PIMItem {
    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void setString(int field, int index, int attributes, String value);

    void removeValue(int field, int index);

    /**
     * Saves the item into its list and writes the contacts file. A new item gets a fresh UID.
     * Throws the (here unchecked) PIMException when the file cannot be written.
     */
    void commit() throws PIMException;
}
