/*
 * Wraps one MIDP RecordStore and converts Hashtables to and from bytes. The byte layout is an int
 * entry count, then for each entry a UTF key, an int type tag and the value. addRecord and
 * updateRecord serialize and write; readRecord and readAllRecords parse records back and add a
 * "recordID" entry. saveString and readString keep a single string in the store's first record.
 * The stream fields are shared scratch state that each method recreates and resets to null when it
 * finishes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 1、该类把Hashtable表转换成字节存到RecordStore中。 2、把RecordStore记录中以字节方式存储的数据转成Hashtable。 3、增、删、改、查等常用方法。
 */
public final class RecordStoreHelper {

    /**
     * Null until openStore succeeds and again after closeStore; every other method uses it
     * directly, so the store must be open first.
     */
    public RecordStore store = null;

    /**
     * Scratch streams shared by serialize and saveString, created per call and reset to null in
     * their finally blocks.
     */
    private ByteArrayOutputStream byteOut = null;

    private DataOutputStream dataOut = null;

    private ByteArrayInputStream byteIn = null;

    private DataInputStream dataIn = null;

    /**
     * 打开RecordStore，如果该RecordStore不存在则创建
     */
    public final RecordStore openStore(String rsName) {

        try {// 创建或打开指定名字的RecordStore
            // The true flag creates the store if it is missing. On any RecordStoreException the
            // field keeps its previous value (null on first use), and that value is returned.
            store = RecordStore.openRecordStore(rsName, true);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
        return store;
    }

    /**
     * 关闭RecordStore
     */
    public final void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
                // Cleared only when closing succeeds; a failed close leaves the reference set.
                store = null;
            }
        } catch (RecordStoreNotOpenException e1) {
        } catch (RecordStoreException e2) {
        }
    }

    /**
     * 将Hashtable数组转成能够放入RecordStore中的字节数组
     */
    private byte[] serialize(Hashtable hash) throws IOException {
        byte[] b = null;
        // 如果Hashtable里没有数据，则返回null。
        if (hash == null || hash.size() == 0) {
            // addRecord turns this null into -1 and updateRecord into a no-op.
            return null;
        }
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // 存入数据的多少（值的个数，不是键的个数，两者应该是一样的）。
            dataOut.writeInt(hash.size());
            // 把Hashtable逐条存入dataOut
            Enumeration e = hash.keys();
            Object obj = null;
            while (e.hasMoreElements()) {
                // 每条数据为键值对。
                // 存入键的名字
                String key = (String) e.nextElement();
                // Keys must be Strings because of the cast. writeUTF fails with
                // UTFDataFormatException for encoded text over 65535 bytes, and the same limit
                // applies to string values.
                dataOut.writeUTF(key);
                // 存入值
                obj = hash.get(key);
                // Tags: 0 String, 1 Integer, 2 Long, 3 byte[] (written as length then bytes), 4
                // Boolean; readRecord decodes the same numbers.
                if (obj instanceof Integer) {// 整型
                    dataOut.writeInt(1);
                    dataOut.writeInt(((Integer) obj).intValue());
                } else if (obj instanceof String) {// 字符串
                    dataOut.writeInt(0);
                    dataOut.writeUTF(obj.toString());
                } else if (obj instanceof Long) {// 长整型
                    dataOut.writeInt(2);
                    dataOut.writeLong(((Long) obj).longValue());
                } else if (obj instanceof byte[]) {// 字节数组
                    dataOut.writeInt(3);
                    dataOut.writeInt(((byte[]) obj).length);
                    dataOut.write((byte[]) obj, 0,
                            ((byte[]) obj).length);
                } else if (obj instanceof Boolean) {// 布耳型
                    dataOut.writeInt(4);
                    dataOut.writeBoolean(((Boolean) obj).booleanValue());
                }
            }
            // 完成后转成字节数组。
            b = byteOut.toByteArray();
        } finally {
            if (byteOut != null) {
                byteOut.close();
            }
            if (dataOut != null) {
                dataOut.close();
            }
            byteOut = null;
            dataOut = null;
        }
        return b;
    }

    /**
     * 把一条包含各种类型参数的记录放入RecordStore中
     */
    public final synchronized int addRecord(Hashtable hash) throws IOException, RecordStoreException {
        byte[] b = serialize(hash);

        // 如果要保存的数据为空，则返回-1。
        if (b == null) {
            return -1;
        }

        // b不为空，则保存到数据库中。
        return store.addRecord(b, 0, b.length);
    }

    /**
     * 把Hashtable中的数据更新到指定的记录中
     */
    public final synchronized void updateRecord(int recordID, Hashtable hash) throws IOException, RecordStoreException {
        byte[] b = serialize(hash);
        if (b == null) {
            return;
        }
        // setRecord replaces the whole record's bytes.
        store.setRecord(recordID, b, 0, b.length);
    }

    /**
     * 把指定的记录读出来，返回一个Hashtable对象
     */
    public final Hashtable readRecord(int recordID) throws IOException, RecordStoreException {
        Hashtable hash = null;
        int count;
        Object obj = null;
        try {
            // 读取指定的记录，并存入byteIn中
            byteIn = new ByteArrayInputStream(store.getRecord(recordID));
            dataIn = new DataInputStream(byteIn);
            // 第一个整型的值为该记录中存储的数据的多少。
            count = dataIn.readInt();
            // serialize never writes a count of zero, so this catches records not written by it.
            if (count <= 0) {
                return null;
            }
            hash = new Hashtable();
            // 每次循环一次读一条数据
            hash.put("recordID", new Integer(recordID));
            Object key = null;
            int flag, i;
            for (i = 0; i < count; i++) {
                key = dataIn.readUTF();
                flag = dataIn.readInt();
                if (flag == 0) {// 字符型
                    obj = dataIn.readUTF();
                } else if (flag == 1) {// 整型 .
                    obj = new Integer(dataIn.readInt());
                } else if (flag == 2) {// 长整型
                    obj = new Long(dataIn.readLong());
                } else if (flag == 3) {// 字节数组
                    obj = new byte[dataIn.readInt()];
                    dataIn.read((byte[]) obj, 0,
                            ((byte[]) obj).length);
                } else if (flag == 4) {// 布耳型
                    obj = new Boolean(dataIn.readBoolean());
                }
                hash.put(key, obj);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (byteIn != null) {
                    byteIn.close();
                }
                if (dataIn != null) {
                    dataIn.close();
                }
                byteIn = null;
                dataIn = null;
            } catch (IOException e) {
            }
        }
        return hash;
    }

    /**
     * 把RecordStore中的数据全部读出，返回一个装有Hashtable元素的数组对象
     */
    public final Hashtable[] readAllRecords() throws IOException, RecordStoreException {
        Hashtable[] hashArray = null;
        // No filter or comparator, so records come in an order RMS does not specify; keepUpdated
        // is true.
        RecordEnumeration enumeration = store.enumerateRecords(null, null,
                true);
        int i = 0;
        int size = enumeration.numRecords();
        // 如果存有记录，则新建一个数组大小为记录条数。
        if (size != 0) {
            hashArray = new Hashtable[size];
        } else {
            enumeration.destroy();
            return null;
        }
        // 把每一条记录的值存到Hashtable中，再把Hashtable存入数组。
        while (enumeration.hasNextElement()) {
            hashArray[i] = readRecord(enumeration.nextRecordId());
            i++;
        }
        enumeration.destroy();
        return hashArray;
    }

    /**
     * 根据recordID删除一条记录
     */
    public final synchronized void deleteRecord(int recordID) throws RecordStoreException {
        // RMS throws InvalidRecordIDException for an ID that does not exist.
        store.deleteRecord(recordID);
    }

    /**
     * 删除RecordStore中的所有记录
     */
    public final void deleteAllRecords() throws RecordStoreException {
        // Deletes through an enumeration that is kept updated, one record ID at a time.
        RecordEnumeration enumeration = store.enumerateRecords(null, null,
                true);
        while (enumeration.hasNextElement()) {
            store.deleteRecord(enumeration.nextRecordId());
        }
        enumeration.destroy();
    }

    /**
     * 保存一个字符串 。 要求该RecordStore中的记录只有一条。
     *
     * @param s
     *            想要保存的字符串
     * @return recordID。
     */
    public final synchronized int saveString(String s) throws IOException, RecordStoreException {
        // Overwrites the first record if one exists, otherwise adds a record, so repeated saves
        // keep a single record.
        try {
            int recordID = -1;
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);

            dataOut.writeUTF(s);
            byte[] byteArray = byteOut.toByteArray();
            recordID = firstRecordId();
            if (recordID != -1) {
                store.setRecord(recordID, byteArray, 0, byteArray.length);
            } else {
                recordID = store.addRecord(byteArray, 0, byteArray.length);
            }
            return recordID;
        } finally {
            if (dataOut != null) {
                dataOut.close();
            }
            if (byteOut != null) {
                byteOut.close();
            }
            dataOut = null;
            byteOut = null;
        }
    }

    /**
     * 读出RecordStore中的字符串 。 要求该RecordStore中的记录只有一条。
     *
     * @return 读出的字符串
     */
    public final String readString() throws IOException, RecordStoreException {
        // Returns null when the store holds no record.
        int recordID = firstRecordId();
        if (recordID == -1) {
            return null;
        }
        try {
            byteIn = new ByteArrayInputStream(store.getRecord(recordID));
            dataIn = new DataInputStream(byteIn);
            return dataIn.readUTF();
        } finally {
            if (dataIn != null) {
                dataIn.close();
            }
            if (byteIn != null) {
                byteIn.close();
            }
            dataIn = null;
            byteIn = null;
        }
    }

    /**
     * 返回RecordStore中第一个条记录的recordID。
     */
    public final int firstRecordId() throws RecordStoreNotOpenException, InvalidRecordIDException {
        // Which record counts as first is up to the unordered enumeration; the enumeration is
        // destroyed on both paths.
        RecordEnumeration enumeration = store.enumerateRecords(null, null,
                true);
        if (enumeration.hasNextElement()) {
            int recordID = enumeration.nextRecordId();
            enumeration.destroy();
            return recordID;
        } else {
            enumeration.destroy();
            return -1;
        }
    }
}
