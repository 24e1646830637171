package unnamed;

import drarevan.product.hozom.data.ContactInfo;

/**
 * Keeps a contact's current info next to its original info, with its serial number, type and
 * status.
 */
public final class ContactSnapshot {
    public long contactSN;
    public int type;
    public int status;
    public String title;
    public ContactInfo info;
    public ContactInfo originalInfo;
}
