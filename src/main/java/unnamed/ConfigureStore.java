package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.data.Configure;

/**
 * The configure record store.
 *
 */
public final class ConfigureStore {

   // Member vars--------------------------------------------------------------

   /**
    * The wrapped <code>RecordStoreHelper</code> object for managing
    * <code>Configure</code>.
    */
   public RecordStoreHelper store;

   /**
    * The record ID.
    */
   public int recordId = -1;

   // Constructors-------------------------------------------------------------

   /**
    * The default no-arg constructor.
    */
   public ConfigureStore() {
      store = new RecordStoreHelper();
      store.openStore("configure");
   }

   // Internal helper functions------------------------------------------------

    /**
     * Converts a configure into a record hashtable.
     * @param c the configure, may be null
     * @return the hashtable, or null if <code>c</code> is null
     */
    private static Hashtable toHashtable(final Configure c) {
        // A null configure passes null on to the store.
        if (c == null) {
            return null;
        }
        Hashtable hashtable = new Hashtable();
        // Hashtable rejects null values, so a null menu, prompt or message gets no key.
        if (c.getMenu() != null) {
            hashtable.put("Menu", c.getMenu());
        }
        if (c.getPrompt() != null) {
            hashtable.put("Prompt", c.getPrompt());
        }
        if (c.getMessage() != null) {
            hashtable.put("Msg", c.getMessage());
        }
        return hashtable;
    }

    /**
     * Saves the configure, adding the record the first time and updating it
     * afterwards.
     * @param configure the configure to save
     */
    public void saveConfigure(final Configure configure) throws IOException, RecordStoreException {
        // -1 means this instance holds no record id yet: it takes the store's first record, and
        // only an empty store gets a new record, whose id is kept so later saves overwrite it.
        if (recordId == -1) {
            recordId = store.firstRecordId();
        }
        if (recordId == -1) {
            recordId = store.addRecord(ConfigureStore.toHashtable(configure));
        } else {
            store.updateRecord(recordId, ConfigureStore.toHashtable(configure));
        }
    }
}
