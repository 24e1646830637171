/*
 * Keeps a cache of WordInfo entries keyed by word id, persisted as one record in the "lexicon"
 * record store. load must run first, since it opens the store and fills the cache. save rewrites
 * that record from the cache. lookupWords fetches any ids missing from the cache through a
 * "loadLexicon" remote call and adds them. Store and I/O errors are caught inside each method and
 * not passed to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.WordInfo;

public final class LexiconStore {

	private Hashtable<Integer, WordInfo> wordCache;

	public RecordStore store;

	/**
	 * Id of the single lexicon record; it stays -1 until load finds a record or save adds one.
	 */
	private int recordId;

	public boolean loading = false;

	public LexiconStore() {
		this.recordId = -1;
		wordCache = new Hashtable<Integer, WordInfo>();
		store = null;
	}

	public final void load() {
		try {
			store = RecordStore.openRecordStore("lexicon", true);
			// The record is read only when the store holds exactly one record. An empty store
			// leaves the cache empty and recordId at -1.
			if (store.getNumRecords() == 1) {
				RecordEnumeration e = store.enumerateRecords(null, null, true);
				if (e.hasNextElement())
					recordId = e.nextRecordId();
				e.destroy();
				byte[] bytes = store.getRecord(recordId);
				ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
				DataInputStream dataIn = new DataInputStream(byteIn);
				// The record starts with the entry count and then holds three ints per entry, so a
				// count of 2 means 4 + 2 * 12 = 28 bytes in all.
				int size = dataIn.readInt();
				for (int i = 0; i < size; ++i) {
					int wid = dataIn.readInt(); // word ID
					int ordinal = dataIn.readInt(); // ordinal ID
					int pid = dataIn.readInt(); // pinyin ID
					WordInfo info = new WordInfo();
					info.setWord(wid);
					info.setOrdinal(ordinal);
					info.setPinyin(pid);
					wordCache.put(new Integer(wid), info);
				}
				byteIn.close();
				dataIn.close();
			}
		} catch (RecordStoreFullException e) {
			;
		} catch (RecordStoreNotFoundException e) {
			;
		} catch (RecordStoreException e) {
			;
		} catch (IOException e) {
			;
		}
	}

	public final void save() {

		// With no open store or an empty cache, save writes nothing, so an empty cache never
		// overwrites an existing record.
		if (store == null || wordCache == null || wordCache.size() == 0)
			return;
		byte[] bytes = null;
		// record layout: count, then (word, ordinal, pinyin) per entry
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		int size = wordCache.size();

		try {
			System.out.println("count:" + size);
			dataOut.writeInt(size);

			Enumeration<Integer> e = wordCache.keys();
			while (e.hasMoreElements()) {
				Integer key = e.nextElement();
				WordInfo info = wordCache.get(key);

				dataOut.writeInt(info.getWord());
				dataOut.writeInt(info.getOrdinal());
				dataOut.writeInt(info.getPinyin());
			}

			bytes = out.toByteArray();
			System.out.println("save recordID:" + recordId);

			// A recordId of -1 means no record was loaded or saved yet, so a new record is added and
			// its id kept for the next save.
			if (recordId == -1)
				recordId = store.addRecord(bytes, 0, bytes.length);
			else
				store.setRecord(recordId, bytes, 0, bytes.length);
			out.close();
			dataOut.close();
		} catch (IOException e) {
			;
		} catch (RecordStoreNotOpenException e) {
			;
		} catch (RecordStoreFullException e) {
			;
		} catch (RecordStoreException e) {
			;
		}
	}

	@SuppressWarnings("unchecked")
	public final Hashtable<Integer, WordInfo> lookupWords(Integer[] ids) {

		// Only ids that are not already cached are sent to the server; if every id is cached, no
		// call is made.
		Vector missingIds = new Vector();

		for (int i = 0; i < ids.length; ++i) {
			if (!wordCache.containsKey(ids[i])) {
				missingIds.addElement(ids[i]);
			}
		}

		if (missingIds.size() > 0) {
			loading = true;
			try {
				RpcCall call = new RpcCall("loadLexicon",
						new Object[] { missingIds });
				RpcClient client = new RpcClient(AppMain.lexiconPath);
				client.invoke(call);
				Vector words = (Vector) client.result;
				// Each returned WordInfo is cached under its own word id, not the requested id, so
				// any entry the server omits stays missing.
				for (int i = 0; i < words.size(); ++i) {
					wordCache.put(new Integer(((WordInfo) words.elementAt(i))
							.getWord()), (WordInfo) words.elementAt(i));
				}
			} catch (Exception e) {
				;
			}
		}
		// The whole cache is returned, not just the requested ids, so callers look up each id
		// themselves and may find it absent.
		return wordCache;
	}

}
