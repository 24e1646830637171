package unnamed;

import drarevan.product.hozom.data.ContactInfo;

/**
 * Keeps a contact's current info next to its original info, with its serial number, record id and
 * status.
 */
public final class ContactSnapshot {
    public long contactSN;
    public int recordId;
    public int status;
    public String objectId;
    public ContactInfo info;
    public ContactInfo originalInfo;
}
