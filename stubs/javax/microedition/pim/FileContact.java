/*
 * Part of the stand-in for the JSR-75 PIM API, which no registry serves: the Contact kept by
 * FileContactList. Values live in memory until commit() hands the contact to its list.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds a contact's values in memory, keyed by field, as value-and-attributes pairs. Nothing
 * reaches the list until commit() hands the contact to FileContactList. String arrays are copied
 * both when added and when read.
 */
final class FileContact implements Contact {
    private final FileContactList list;
    /** Integer field -> Vector of Object[] {String or String[] value, Integer attributes}. */
    private final Hashtable fields = new Hashtable();

    FileContact(FileContactList list) {
        this.list = list;
    }

    private Vector values(int field) {
        if (!list.isSupportedField(field)) {
            throw new IllegalArgumentException("unsupported field " + field);
        }
        Vector v = (Vector) fields.get(Integer.valueOf(field));
        if (v == null) {
            v = new Vector();
            fields.put(Integer.valueOf(field), v);
        }
        return v;
    }

    private Object[] slot(int field, int index) {
        Vector v = values(field);
        if (index < 0 || index >= v.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        return (Object[]) v.elementAt(index);
    }

    private void add(int field, int attributes, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        values(field).addElement(new Object[] {value, Integer.valueOf(attributes)});
    }

    private static void checkType(int field, boolean array) {
        if ((field == NAME) != array) {
            throw new IllegalArgumentException("wrong data type for field " + field);
        }
    }

    public int countValues(int field) {
        return values(field).size();
    }

    public int getAttributes(int field, int index) {
        return ((Integer) slot(field, index)[1]).intValue();
    }

    public String getString(int field, int index) {
        checkType(field, false);
        return (String) slot(field, index)[0];
    }

    public String[] getStringArray(int field, int index) {
        checkType(field, true);
        String[] value = (String[]) slot(field, index)[0];
        String[] copy = new String[value.length];
        System.arraycopy(value, 0, copy, 0, value.length);
        return copy;
    }

    public void addString(int field, int attributes, String value) {
        checkType(field, false);
        add(field, attributes, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        checkType(field, true);
        String[] copy = new String[value.length];
        System.arraycopy(value, 0, copy, 0, value.length);
        add(field, attributes, copy);
    }

    public void setString(int field, int index, int attributes, String value) {
        checkType(field, false);
        if (value == null) {
            throw new NullPointerException();
        }
        Object[] s = slot(field, index);
        s[0] = value;
        s[1] = Integer.valueOf(attributes);
    }

    public void removeValue(int field, int index) {
        slot(field, index);
        values(field).removeElementAt(index);
    }

    public void commit() throws PIMException {
        list.commit(this);
    }
}
