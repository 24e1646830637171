/*
 * Fetches miniblog entries from a remote RPC service and attaches each one to the matching contact
 * record in the phonebook store. loadMiniblogs sends the serial numbers of a given contact list
 * with a start date, and updates the stored records that match. loadFriendsMiniblogs sends only a
 * date, updates the contacts held by the screen, repaints it, then saves the server's latest
 * timestamp. Both calls go through invoke, which sends to AppMain.miniblogPath joined with the
 * current session id.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.Miniblog;
import drarevan.product.hozom.data.MiniblogChange;

public final class MiniblogSync {
    private AppContext service;
    /**
     * Stays null with the one-argument constructor.
     */
    private BaseView screen;
    /**
     * Static, so it is shared by every instance; it is resolved by loadClass on the first call and
     * reused after that.
     */
    private static Class classCache;

    public MiniblogSync(AppContext service) {
        this.service = service;
    }

    /**
     * Use this constructor before calling loadFriendsMiniblogs, which casts screen to
     * ContactScreen.
     */
    public MiniblogSync(AppContext service, BaseView screen) {
        this(service);
        this.screen = screen;
    }

    public final void loadMiniblogs(Vector contacts, Date sinceTimestamp) throws Exception {
        int count = contacts.size();
        // Holds each contact's serial number as a Long, in the same order as the contacts, and is
        // sent as the first RPC parameter.
        Vector contactIds = new Vector();
        for (int i = 0; i < count; i++) {
            ContactInfo contact = (ContactInfo)contacts.elementAt(i);
            Long contactId = new Long(contact.getContactSN());
            contactIds.addElement(contactId);
        }

        Object[] params = new Object[] {
            contactIds,
            sinceTimestamp
        };

        // The class argument is filled lazily: loadClass runs only while classCache is still null.
        Object result = invoke(AppMain.miniblogPath + SessionHolder.sessionId, "loadMiniblogs", params, classCache == null ? (classCache = loadClass("drarevan.product.hozom.data.MiniblogChange")) : classCache);
        if (result instanceof MiniblogChange) {
            MiniblogChange change = (MiniblogChange) result;
            if (change.getMiniblogs() != null) {
                Vector serverMiniblogs = change.getMiniblogs();
                if ((serverMiniblogs != null) && (serverMiniblogs.size() > 0)) {
                    System.out.println("loadMiniblogs size:" + serverMiniblogs.size());
                    for (int i = 0; i < serverMiniblogs.size(); i++) {
                        Miniblog miniblog = (Miniblog) serverMiniblogs.elementAt(i);
                        long contactSN = miniblog.getContactSN();

                        // Entries are matched to the passed contacts by serial number, and the
                        // first match ends the search. Entries for contacts outside the list are
                        // skipped. The stored record is then looked up again by serial, given the
                        // entry and written back under its own recordId.
                        for (int j = 0; j < count; j++) {
                            ContactInfo contact = (ContactInfo)contacts.elementAt(j);
                            if (contact.getContactSN() == miniblog.getContactSN()) {
                                System.out.println("loadMiniblogs content:" + miniblog.getMessageText());
                                ContactRecord record = service.phonebookStore.phonebook.findRecordBySN(contactSN);
                                record.miniblog = miniblog;
                                service.phonebookStore.phonebook.updateRecord(record.recordId, record);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void loadFriendsMiniblogs(Date since) throws Exception {
        Object[] params = new Object[] { since };

        Object result = invoke(AppMain.miniblogPath + SessionHolder.sessionId, "loadFriendsMiniblogs", params, classCache == null ? (classCache = loadClass("drarevan.product.hozom.data.MiniblogChange")) : classCache);
        if (result == null) {
            return;
        }
        if (!(result instanceof MiniblogChange)) {
            return;
        }
        MiniblogChange change = (MiniblogChange) result;
        // Only a non-empty list touches the screen; the timestamp step below runs in either case.
        if ((change.getMiniblogs() != null) && (change.getMiniblogs() != null) && (change.getMiniblogs().size() > 0)) {
            Vector serverMiniblogs = change.getMiniblogs();
            ContactRecord[] contacts = ((ContactScreen) this.screen).getContacts();
            if (contacts == null) {
                return;
            }
            int contactCount = contacts.length;
            for (int i = 0; i < serverMiniblogs.size(); i++) {
                Miniblog miniblog = (Miniblog) serverMiniblogs.elementAt(i);
                for (int j = 0; j < contactCount; j++) {
                    // A contact is matched through its info serial number, and the break keeps
                    // only the first match for each entry.
                    if (contacts[j].info.getContactSN() == miniblog.getContactSN()) {
                        contacts[j].miniblog = miniblog;
                        service.phonebookStore.phonebook.updateRecord(contacts[j].recordId, contacts[j]);
                        break;
                    }
                }
            }

            ((ContactScreen) this.screen).setContacts(contacts);
            ((ContactScreen) this.screen).repaint();
        }

        // The timestamp is written to phonebookStore and persisted through saveVersion, even when
        // no entries came back.
        if (change.getLatestTimestamp() != null) {
            System.out.println("MiniblogServ setTime:" + change.getLatestTimestamp().getTime());
            service.phonebookStore.miniblogTimestamp = change.getLatestTimestamp().getTime();
            service.phonebookStore.saveVersion();
        }
    }

    /**
     * Builds a call from the method name and parameters, sends it to servicePath and returns
     * client.result. Exceptions from the client reach the caller.
     */
    public static Object invoke(String servicePath, String method, Object[] params, Class resultType) throws Exception {
        RpcCall call = new RpcCall(method, params);
        RpcClient client = new RpcClient(servicePath);
        client.invoke(call);
        return client.result;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need not
     * declare it.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
