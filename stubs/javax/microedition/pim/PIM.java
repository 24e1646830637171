/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.PIM.
 *
 * The phone's address book is a plain UTF-8 text file whose path is the system property
 * "hozom.contacts" (default "contacts.txt" in the working directory); a missing file is an empty
 * book. FileContactList describes the line format. Only contact lists are supported, and the
 * open mode is not enforced.
 */
package javax.microedition.pim;

import java.io.File;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
                public PIMList openPIMList(int pimListType, int mode) throws PIMException {
                    if (pimListType != CONTACT_LIST) {
                        throw new PIMException("only CONTACT_LIST is supported");
                    }
                    return new FileContactList(new File(System.getProperty("hozom.contacts", "contacts.txt")));
                }
            };
        }
        return instance;
    }

    /** Reads the contacts file; throws PIMException when it exists but cannot be read. */
    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
