/*
 * Opens the "state" record store when constructed and starts recordId at -1. It converts a State
 * into a Hashtable with "Net" as a boxed Integer and "Version".
 */
package unnamed;

import java.util.Hashtable;

import drarevan.product.hozom.data.State;

/**
 * StateHolder
 */
public final class StateHolder {
    public RecordStoreHelper store;

    public int recordId = -1;

    /**
     * Constructor
     */
    public StateHolder() {
        this.store = new RecordStoreHelper();
        this.store.openStore("state");
    }

    /**
     * convert State to Hashtable
     * 
     * @param state
     *            state
     * @return Hashtable
     */
    public static Hashtable toHashtable(State state) {
        if (state == null)
            return null;

        Hashtable table = new Hashtable();

        table.put("Net", new Integer(state.getNetType()));
        // Hashtable rejects null values, so a State with a null version makes this put throw
        // NullPointerException.
        table.put("Version", state.getVersion());

        return table;
    }
}
