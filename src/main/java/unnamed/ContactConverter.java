/*
 * Maps between a PIM Contact and the app's ContactRecord. The getters read from `contact` and the
 * setters write to it. Before touching a field, every accessor asks `contactList` whether that
 * field or name element is supported, so both fields must be assigned before any method is called.
 * toRecord builds a record from the name getter and the phone getters. setName, setPhone,
 * setHomePhone and setWorkPhone write single values back. TEL entries are told apart only by their
 * attribute bits (mobile, home, work).
 */
package unnamed;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import drarevan.product.hozom.data.Phone;

/**
 * Abstract Contact Converter
 */
public abstract class ContactConverter {

    /** contact */
    protected Contact contact = null;

    /** ContactList */
    protected ContactList contactList = null;

    /**
     * export contact as ContactRecord
     * 
     * @param cache
     *            cache
     * @return ContactRecord
     */
    public final ContactRecord toRecord(RecordCache cache) {
        // The record comes from the cache and is then filled from this converter's getters. Phone
        // type and mobile number are set only when getPhone finds a number, so a contact with no
        // usable TEL keeps whatever createRecord gave them.
        ContactRecord record = cache.createRecord();
        record.objectId = getUid();
        record.setName(getDisplayName());

        Phone prefered = getPhone();
        if (prefered != null) {
            record.setPhoneType(prefered.getPhoneType());
            // The chosen number always goes into the mobile slot, even when getPhone fell back to
            // the index-0 value and typed it "primaryPhone".
            record.setMobilePhone(prefered.getNumber());
        }
        record.setHomePhone(getHomePhone());
        record.setWorkPhone(getWorkPhone());

        return record;
    }

    /**
     * return UID for Contact
     * 
     * @return uid
     */
    public final String getUid() {
        String uid = null;

        if (isFieldSupported(Contact.UID)) {
            uid = contact.getString(Contact.UID, 0);
        }

        return uid;
    }

    /**
     * return DisplayName for Contact
     * 
     * @return name
     */
    public final String getDisplayName() {
        String name = null;

        // The formatted name is used only when it exists and is non-blank. Otherwise the name is
        // family followed by given, joined with no separator: family "Wang" and given "Li" give
        // "WangLi". This method never returns null, because it falls back to "" when both parts
        // are missing or blank.
        if (isFieldSupported(Contact.FORMATTED_NAME) && contact.countValues(Contact.FORMATTED_NAME) > 0) {
            name = contact.getString(Contact.FORMATTED_NAME, 0);
        }

        if (name != null && !name.trim().equals("")) {
            return name;
        }

        String given = null;

        // getNameArray is read again for each part. Either element of the array may itself be
        // null, which the blank checks below treat as missing.
        if (contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN)) {
            String[] names = getNameArray();

            if (names != null) {
                given = names[Contact.NAME_GIVEN];
            }
        }

        String family = null;

        if (contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY)) {
            String[] names = getNameArray();

            if (names != null) {
                family = names[Contact.NAME_FAMILY];
            }
        }

        name = "";

        if (family != null && !family.trim().equals("")) {
            name += family;
        }

        if (given != null && !given.trim().equals("")) {
            name += given;
        }

        return name;
    }

    /**
     * retuen name's string array
     * 
     * @return name string pairs
     */
    private String[] getNameArray() {
        // Returns null when NAME is unsupported or the contact has no NAME value. Callers must
        // check for that before indexing.
        String[] name = null;

        if (isFieldSupported(Contact.NAME)) {
            if (contact.countValues(Contact.NAME) > 0) {
                name = contact.getStringArray(Contact.NAME, 0);
            }
        }

        return name;
    }

    /**
     * set DisplayName for Contact
     * 
     * @param name
     *            name after change
     */
    public final void setName(String name) {
        // FORMATTED_NAME ends up holding exactly one value, which is `name` or "" when `name` is
        // null. Any existing value 0 is removed before adding, so repeated calls do not pile up
        // values.
        if (name != null && isFieldSupported(Contact.FORMATTED_NAME)) {
            if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
                contact.removeValue(Contact.FORMATTED_NAME, 0);
            }
            contact.addString(Contact.FORMATTED_NAME, 0, name);
        } else if (isFieldSupported(Contact.FORMATTED_NAME)) {
            if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
                contact.removeValue(Contact.FORMATTED_NAME, 0);
            }
            contact.addString(Contact.FORMATTED_NAME, 0, "");
        }

        // The given-name element is always cleared to "". The whole name goes into the family
        // element below. For example, setName("Zhang San") stores family "Zhang San" and given "".
        // If formatted names are unsupported, getDisplayName then reads back "Zhang San".
        String given = "";

        if (isFieldSupported(Contact.NAME) && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN)) {
            String[] names = null;

            // An existing NAME array is read and then removed before re-adding, so value 0 is
            // replaced and its other elements are kept. Without an existing array, a new one is
            // sized by stringArraySize, and its other elements stay null.
            if (contact.countValues(Contact.NAME) > 0) {
                names = contact.getStringArray(Contact.NAME, 0);
                contact.removeValue(Contact.NAME, 0);
            } else {
                names = new String[contactList.stringArraySize(Contact.NAME)];
            }

            names[Contact.NAME_GIVEN] = given;
            contact.addStringArray(Contact.NAME, 0, names);
        }

        String family = name;

        if (isFieldSupported(Contact.NAME) && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY)) {
            if (family == null) {
                family = "";
            }

            String[] names = null;

            // This re-reads the array just written by the given-name block, so the cleared given
            // name survives when the family name is written.
            if (contact.countValues(Contact.NAME) > 0) {
                names = contact.getStringArray(Contact.NAME, 0);
                contact.removeValue(Contact.NAME, 0);
            } else {
                names = new String[contactList.stringArraySize(Contact.NAME)];
            }

            names[Contact.NAME_FAMILY] = family;
            contact.addStringArray(Contact.NAME, 0, names);
        }
    }

    /**
     * return PHONE for Contact
     * 
     * @return PHONE
     */
    public final Phone getPhone() {
        // Prefers the first TEL entry whose ATTR_MOBILE bit is set and whose number is non-blank,
        // typed "mobilePhone". Otherwise it uses entry 0 if that entry is non-blank, typed
        // "primaryPhone". If neither applies it returns null. Example: entries [0:"123" home, 1:""
        // mobile, 2:"456" mobile] give mobile "456". Entries [0:"123" home, 1:"" mobile] give
        // primary "123", because entry 0 is taken whatever its flags.
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            if (count > 0) {
                String primary = null;

                if (contact.countValues(Contact.TEL) != 0) {
                    String number = contact.getString(Contact.TEL, 0);

                    if (number != null && number.trim().length() > 0) {
                        primary = number;
                    }
                }

                for (int i = 0; i < count; i++) {
                    String phone = contact.getString(Contact.TEL, i);

                    // An entry counts as mobile whenever the mobile bit is set, even if home or
                    // work bits are set too.
                    if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_MOBILE) != 0) {
                        if (phone == null || phone.trim().equals("")) {
                            continue;
                        } else {
                            Phone prefered = new Phone();
                            prefered.setPhoneType("mobilePhone");
                            prefered.setNumber(phone);
                            return prefered;
                        }
                    }
                }

                if (primary != null) {
                    Phone prefered = new Phone();
                    prefered.setPhoneType("primaryPhone");
                    prefered.setNumber(primary);
                    return prefered;
                }
            }
        }

        return null;
    }

    /**
     * set Phone for Contact
     * 
     * @param phone
     *            phone after change
     */
    public final void setPhone(Phone phone) {
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            // `phone` must not be null, because its type is read right away. A type other than
            // "primaryPhone" or "mobilePhone", or a null number, leaves the contact unchanged.
            if ("primaryPhone".equals(phone.getPhoneType())) {
                if (phone.getNumber() != null) {
                    // Overwrites the first value with no attributes, so repeated calls keep one.
                    // Adds such a value when there is none; flagged TEL values are kept.
                    for (int i = 0; i < count; i++) {
                        int attrs = contact.getAttributes(Contact.TEL, i);
                        if (attrs == 0) {
                            contact.setString(Contact.TEL, i, attrs, phone.getNumber());
                            return;
                        }
                    }
                    // The new value is added with attributes 0, so a later call finds and
                    // overwrites it instead of adding another.
                    contact.addString(Contact.TEL, 0, phone.getNumber());
                }
            } else if ("mobilePhone".equals(phone.getPhoneType())) {
                if (phone.getNumber() != null) {
                    for (int i = 0; i < count; i++) {
                        // Overwrites the first entry that has the mobile bit and resets its
                        // attributes to ATTR_MOBILE alone. If no entry has that bit, it appends a
                        // new mobile value.
                        if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_MOBILE) != 0) {
                            contact.setString(Contact.TEL, i, Contact.ATTR_MOBILE, phone.getNumber());
                            return;
                        }
                    }
                    contact.addString(Contact.TEL, Contact.ATTR_MOBILE, phone.getNumber());
                }
            }
        }
    }

    /**
     * get home phone
     * 
     * @return home phone number
     */
    public final String getHomePhone() {
        // Returns the first home-flagged entry with a non-blank number, skipping blank ones. It
        // can therefore return a later home entry than the one setHomePhone would overwrite. It
        // returns null when there is none.
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String number = contact.getString(Contact.TEL, i);

                    if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_HOME) != 0) {
                        if (number != null && !number.trim().equals("")) {
                            return number;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * set home phone
     * 
     * @param number
     *            home phone number
     */
    public final void setHomePhone(String number) {
        // Overwrites the first home-flagged entry even if it was blank. setString sets its
        // attributes to ATTR_HOME alone, dropping any other flags. Appends a new value when none
        // is flagged. A null number removes the first home-flagged entry, if any.
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            for (int i = 0; i < count; i++) {
                if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_HOME) != 0) {
                    if (number == null) {
                        contact.removeValue(Contact.TEL, i);
                    } else {
                        contact.setString(Contact.TEL, i, Contact.ATTR_HOME, number);
                    }
                    // Returning here means only the first matching entry is changed. It also stops
                    // the loop before removeValue could shift the indices under it.
                    return;
                }
            }

            if (number != null) {
                contact.addString(Contact.TEL, Contact.ATTR_HOME, number);
            }
        }
    }

    /**
     * get work phone
     * 
     * @return work phone number
     */
    public final String getWorkPhone() {
        // Works like getHomePhone but tests the ATTR_WORK bit.
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String number = contact.getString(Contact.TEL, i);

                    if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_WORK) != 0) {
                        if (number != null && !number.trim().equals("")) {
                            return number;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * set work phone
     * 
     * @param number
     *            work phone number
     */
    public final void setWorkPhone(String number) {
        // Same rules as setHomePhone, using ATTR_WORK.
        if (isFieldSupported(Contact.TEL)) {
            int count = contact.countValues(Contact.TEL);

            for (int i = 0; i < count; i++) {
                if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_WORK) != 0) {
                    if (number == null) {
                        contact.removeValue(Contact.TEL, i);
                    } else {
                        contact.setString(Contact.TEL, i, Contact.ATTR_WORK, number);
                    }
                    return;
                }
            }

            if (number != null) {
                contact.addString(Contact.TEL, Contact.ATTR_WORK, number);
            }
        }
    }

    /**
     * test if field is supported
     * 
     * @param field
     *            PIM field
     * @return if supported
     */
    private boolean isFieldSupported(int field) {
        // Support is asked of the list, not of the contact, so one answer holds for every contact
        // in that list.
        return contactList.isSupportedField(field);
    }
}
