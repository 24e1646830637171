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
      ConfigureStore self = this;
      self.store = new RecordStoreHelper();
      self.store.openStore("configure");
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
        // Hashtable rejects null values, so a configure with a null menu, prompt or message throws
        // NullPointerException here.
        hashtable.put("Menu", c.getMenu());
        hashtable.put("Prompt", c.getPrompt());
        hashtable.put("Msg", c.getMessage());
        return hashtable;
    }

    /**
     * Saves the configure, adding the record the first time and updating it
     * afterwards.
     * @param configure the configure to save
     */
    public void saveConfigure(final Configure configure) throws IOException, RecordStoreException {
        // -1 means this instance has not stored a record yet. The first save adds a record and
        // keeps its id, and later saves overwrite that record. A new instance starts at -1 again
        // and adds another record.
        if (recordId == -1) {
            recordId = store.addRecord(ConfigureStore.toHashtable(configure));
        } else {
            store.updateRecord(recordId, ConfigureStore.toHashtable(configure));
        }
    }
}
