/*
 * Reads invitation records from the record store named invite, which is opened at construction,
 * and turns each one into an InvitationReport. Each record arrives as a Hashtable whose Name,
 * Phone and Time keys fill the report's invitee name, phone and timestamp; other keys are ignored.
 * close releases the store and drops the helper, so later reads have no store to use.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.data.InvitationReport;

public final class InvitationManager {
    public RecordStoreHelper recordStore = new RecordStoreHelper();

    public InvitationManager() {
        this.recordStore.openStore("invite");
    }

    public final Vector getInvitations() throws IOException, RecordStoreException {
        Hashtable[] records = this.recordStore.readAllRecords();
        // A null result from the helper yields null, while an array holding only null entries
        // yields an empty vector.
        if (records != null) {
            int recordCount = records.length;
            Vector invitations = new Vector();
            for (int i = 0; i < recordCount; i++) {
                if (records[i] != null) {
                    // An empty Hashtable comes back from toReport as null and is still added to
                    // the vector as a null element.
                    invitations.addElement(toReport(records[i]));
                }
            }
            return invitations;
        }
        return null;
    }

    private static InvitationReport toReport(Hashtable record) {
        if (record == null || record.size() == 0) {
            return null;
        }
        InvitationReport report = new InvitationReport();
        Enumeration keys = record.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = record.get(key);
            if ("Name".equals(key)) {
                report.setInviteeName((String) value);
                System.out.println(new StringBuffer().append("name = ").append(report.getInviteeName()).toString());
            } else if ("Phone".equals(key)) {
                report.setInviteePhone((String) value);
                System.out.println(new StringBuffer().append("phone = ").append(report.getInviteePhone()).toString());
            } else if ("Time".equals(key)) {
                // Time is stored as a Long count of milliseconds, e.g. 0 gives the epoch date.
                report.setTimestamp(new Date(((Long) value).longValue()));
                System.out.println(new StringBuffer().append("time = ").append(report.getTimestamp().getTime()).toString());
            }
        }
        return report;
    }

    public final void close() {
        if (this.recordStore != null) {
            this.recordStore.closeStore();
        }
        this.recordStore = null;
    }
}
