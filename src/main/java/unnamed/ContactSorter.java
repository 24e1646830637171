/*
 * Sorts an array of ContactRecord in place with a recursive quicksort, using one of three
 * orderings chosen by `field`. Field 0 orders by name: the initial's WordInfo ordinal from
 * `indexMap` comes first, then a string compare. Field 1 orders by location and field 2 by
 * birthday. For field 0, `indexMap` must have an entry for the first character of every name
 * compared, otherwise the ordinal read fails.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

import drarevan.product.hozom.data.WordInfo;

/**
 * Sorts contact records by name, location or birthday.
 */
public final class ContactSorter {

    /** indexMap */
    private Hashtable indexMap;

    /**
     * the Constructor
     * 
     * @param map
     *            index map
     */
    public ContactSorter(Hashtable map) {
        this.indexMap = map;
    }

    /**
     * return sort name
     * 
     * @param contact
     *            the contact for compare
     * @return name
     */
    private static String getSortName(ContactRecord contact) {
        // A null or empty name is replaced by a fixed one-character placeholder. This lets
        // charAt(0) succeed, and the record sorts under that character's index entry.
        String name = contact.info.getName();

        if (name == null || name.equals("")) {
            name = "\u672a";
        }

        return name;
    }

    /**
     * compare contact in different field
     * 
     * @param contact1
     *            contact1
     * @param contact2
     *            contact2
     * @param field
     *            algo parameter field
     * @return compare result any integer
     */
    private int compareRecords(ContactRecord contact1, ContactRecord contact2, int field) {
        if (field == 0) {
            String name1 = getSortName(contact1);
            String name2 = getSortName(contact2);

            // Each initial is boxed to an Integer to look up its WordInfo. Records are ordered by
            // ordinal first, and String.compareTo on the whole name only breaks ties. Ordinals 3
            // and 5 give -1 without looking at the names.
            int initial1 = name1.charAt(0);
            int initial2 = name2.charAt(0);

            WordInfo info1 = (WordInfo) indexMap.get(new Integer(initial1));
            WordInfo info2 = (WordInfo) indexMap.get(new Integer(initial2));

            int result = info1.ordinal < info2.getOrdinal() ? -1 : ((info1.ordinal == info2.getOrdinal()) ? 0 : 1);

            if (result != 0) {
                return result;
            } else {
                return name1.compareTo(name2);
            }
        } else if (field == 1) {
            String location1 = contact1.info.getLocation();
            String location2 = contact2.info.getLocation();

            // Records with a non-empty location come before those without one. Two missing
            // locations compare equal.
            if (location1 != null && !location1.equals("")) {
                if (location2 != null && !location2.equals("")) {
                    return location1.compareTo(location2);
                } else {
                    return -1;
                }
            }

            if (location2 != null && !location2.equals("")) {
                return 1;
            } else {
                return 0;
            }
        } else if (field == 2) {
            Date bd1 = contact1.info.getBirthday();
            Date bd2 = contact2.info.getBirthday();

            // Earlier birthdays come first and records without a birthday go last. For example,
            // null vs a date gives 1.
            if (bd1 == null) {
                if (bd2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (bd2 == null) {
                return -1;
            }

            if (bd1.getTime() == bd2.getTime()) {
                return 0;
            }

            if (bd1.getTime() > bd2.getTime()) {
                return 1;
            }

            return -1;
        }

        // Any other field value makes every pair compare equal.
        return 0;
    }

    /**
     * sort contact by QuickSort
     * 
     * @param contacts
     *            contacts
     * @param left
     *            left bound
     * @param right
     *            right bound
     * @param field
     *            sort field
     * @return ordered contact array
     */
    public final ContactRecord[] quickSort(ContactRecord[] contacts, int left, int right, int field) {
        // Sorts contacts[left..right] with both ends included, and returns the same array. A full
        // sort is called with 0 and length - 1.
        if (left >= right) {
            return contacts;
        }

        // A two-element range whose elements compare equal is already in order, so partitioning is
        // skipped.
        if (right - left == 1) {
            if (compareRecords(contacts[left], contacts[right], field) == 0) {
                return contacts;
            }
        }

        int low = left;
        int high = right;
        // The pivot is the record object taken from the middle slot. Comparisons keep using that
        // object even after swaps move it elsewhere.
        ContactRecord pivot = contacts[(left + right) / 2];

        while (low < high) {
            while (compareRecords(contacts[low], pivot, field) < 0) {
                low++;
            }

            while (compareRecords(contacts[high], pivot, field) > 0) {
                high--;
            }

            if (low < high) {
                ContactRecord temp = contacts[low];
                contacts[low] = contacts[high];
                contacts[high] = temp;

                // After a swap, if both elements equal the pivot, neither inner loop would move.
                // Advancing low prevents swapping the same pair forever.
                if (compareRecords(contacts[low], contacts[high], field) == 0) {
                    low++;
                }
            }
        }

        if (left < low - 1) {
            quickSort(contacts, left, low - 1, field);
        }

        if (low + 1 < right) {
            quickSort(contacts, low + 1, right, field);
        }

        return contacts;
    }
}
