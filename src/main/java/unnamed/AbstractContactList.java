/*
 * Keeps ContactSnapshot objects in an in-memory Vector and mirrors each one as a record in the
 * RecordStore that a RecordStoreHelper wraps. add turns a snapshot's set fields into a Hashtable
 * with short keys, writes it through the helper and appends the snapshot to the vector. remove
 * drops a snapshot from both places. findById searches only the vector. count asks the underlying
 * store, so it counts stored records, not vector entries.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.ContactInfo;

//这个类用于保存联系人对象
public abstract class AbstractContactList {

    /**
     * The helper's RecordStore must be open before add, remove or count run, because each of them
     * reaches it through this field.
     */
    public RecordStoreHelper store;

    /**
     * Holds ContactSnapshot elements only, since findById casts every element it visits.
     */
    public Vector items;

    // 构造函数初始化Vector
    public AbstractContactList(RecordStoreHelper store) {
        this.store = store;
        items = new Vector();
    }

    // 根据联系人序列号查找联系人纪录
    public final ContactSnapshot findById(long contactSN) {
        // Null means either an empty list or no match; callers cannot tell which.
        if (items == null || items.size() == 0) {
            return null;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            ContactSnapshot contactEntity = (ContactSnapshot) items
                    .elementAt(i);
            // The first match in insertion order wins, so a later snapshot with the same contactSN
            // is never returned.
            if (contactSN == contactEntity.contactSN) {
                return contactEntity;
            }
        }
        return null;
    }

    // //添加一条联系人纪录
    public final void add(ContactSnapshot contactEntity) throws IOException, RecordStoreException {
        Hashtable hash = null;
        if (contactEntity != null) {
            hash = new Hashtable();
            // Zero is treated as unset and leaves the key out; for example, a snapshot with status
            // 1 and contactSN 0 stores only "Flag".
            if (contactEntity.contactSN != 0L) {
                hash.put("SN", new Long(contactEntity.contactSN));
            }
            if (contactEntity.status != 0) {
                hash.put("Flag", new Integer(contactEntity.status));
            }
            if (contactEntity.info != null) {
                ContactInfo info = contactEntity.info;
                if (info.getName() != null) {
                    hash.put("NM", info.getName());
                }
                if (info.getMobilePhone() != null) {
                    hash.put("PN", info.getMobilePhone());
                }
                if (info.getPhoneType() != null) {
                    hash.put("PT", info.getPhoneType());
                }
                if (info.getBirthday() != null) {
                    // Only these eight keys are written, with the birthday as a Long of
                    // milliseconds; home and work phones, email, website, QQ and MSN in info are
                    // not stored.
                    hash.put("BD", new Long(info.getBirthday().getTime()));
                }
                if (info.getOrganization() != null) {
                    hash.put("ORG", info.getOrganization());
                }
                if (info.getPosition() != null) {
                    hash.put("PS", info.getPosition());
                }
            }
        }
        // The store's record ID is kept in recordId, and remove() passes it to deleteRecord. A
        // snapshot with every field empty stores nothing and gets -1.
        contactEntity.recordId = store.addRecord(hash);
        items.addElement(contactEntity);
    }

    // 删除一条联系人纪录
    public final void remove(ContactSnapshot contactEntity) throws RecordStoreException {
        // The vector entry goes first, so if deleteRecord throws (for example on the -1 ID an
        // empty snapshot gets) the snapshot is already gone from items.
        items.removeElement(contactEntity);
        store.deleteRecord(contactEntity.recordId);
    }

    // 返回联系人数量
    public final int count() throws RecordStoreNotOpenException {
        // This can differ from items.size(), because snapshots that stored nothing are in the
        // vector but have no record.
        return this.store.store.getNumRecords();
    }
}
