/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.Contact.
 * Only the constants the app uses are declared, with their JSR-75 values.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    /** String field: the name shown for the contact. */
    int FORMATTED_NAME = 105;
    /** String array field of stringArraySize(NAME) == 5 elements, indexed by NAME_*. */
    int NAME = 106;
    /** String field, one value per number, flagged with ATTR_* attributes. */
    int TEL = 115;
    /** String field: the contact's unique id, assigned on commit. */
    int UID = 117;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;

    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_WORK = 512;
}
