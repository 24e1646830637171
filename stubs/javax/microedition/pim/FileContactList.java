/*
 * Part of the stand-in for the JSR-75 PIM API, which no registry serves: the ContactList that
 * reads and writes the phone's address book, a plain UTF-8 text file named by the system property
 * "hozom.contacts" (default "contacts.txt"). A missing file is an empty book.
 *
 * File format, one contact per line, four fields separated by '|':
 *
 *     formatted name | family;given | phones | uid
 *
 *   formatted name  the name the phone shows (Contact.FORMATTED_NAME); may be empty.
 *   family;given    the NAME array: family name, given name (and optionally other;prefix;suffix),
 *                   separated by ';'. May be empty. The phone shows the formatted name, or else
 *                   family name followed by given name.
 *   phones          numbers separated by ',', each "label:number" or a bare number. Labels:
 *                   mobile, home, work (combine with '+', e.g. "home+work:..."). A bare number has
 *                   no label. Numbers may start with '+', e.g. "mobile:+8613800000000".
 *   uid             the contact's unique id. Leave it out (or empty) for new contacts: one is
 *                   assigned when the file is read and written back at once, so it stays stable.
 *
 * Trailing fields may be left out, spaces around fields are ignored. Lines starting with '#' and
 * blank lines are kept unchanged when the file is written back. In names and numbers a backslash
 * escapes a separator or itself ("\|", "\;", "\,", "\:", "\\"); "\n" is a line break.
 *
 * Examples:
 *
 *     张伟|张;伟|mobile:13800000000,home:01062345678|1001
 *     Li Wei||mobile:13900000000
 *
 * commit() and removeContact() write the whole file back (through a temporary file beside it).
 * Each open list holds its own copy of the file, so only one list should be open at a time.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

final class FileContactList implements ContactList {
    private static final int NAME_SIZE = 5;
    private static final String[] LABELS = {"mobile", "home", "work"};
    private static final int[] LABEL_ATTRS = {Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK};

    private final File file;
    /** The file's lines as String[] {line, uid}; uid is null for comment and blank lines. */
    private Vector entries = new Vector();
    private long lastUid;

    FileContactList(File file) throws PIMException {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        boolean assigned = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (entries.isEmpty() && line.startsWith("\uFEFF")) {
                        line = line.substring(1);
                    }
                    String t = line.trim();
                    if (t.length() == 0 || t.startsWith("#")) {
                        entries.addElement(new String[] {line, null});
                        continue;
                    }
                    FileContact c = parse(line);
                    if (c.countValues(Contact.UID) == 0 || indexOf(c.getString(Contact.UID, 0)) >= 0) {
                        if (c.countValues(Contact.UID) > 0) {
                            c.removeValue(Contact.UID, 0);
                        }
                        c.addString(Contact.UID, 0, newUid());
                        assigned = true;
                    }
                    entries.addElement(new String[] {format(c), c.getString(Contact.UID, 0)});
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e);
        }
        if (assigned) {
            try {
                save();
            } catch (IOException e) {
                // The new UIDs then last only as long as this list.
            }
        }
    }

    public Enumeration items() {
        Vector items = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            if (e[1] != null) {
                items.addElement(parse(e[0]));
            }
        }
        return items.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.UID || field == Contact.FORMATTED_NAME || field == Contact.NAME
                || field == Contact.TEL;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int stringArrayElement) {
        return stringArrayField == Contact.NAME && stringArrayElement >= 0 && stringArrayElement < NAME_SIZE;
    }

    public int stringArraySize(int stringArrayField) {
        if (stringArrayField != Contact.NAME) {
            throw new IllegalArgumentException("not a string array field: " + stringArrayField);
        }
        return NAME_SIZE;
    }

    public Contact createContact() {
        return new FileContact(this);
    }

    public synchronized void removeContact(Contact contact) throws PIMException {
        int i = contact.countValues(Contact.UID) == 0 ? -1 : indexOf(contact.getString(Contact.UID, 0));
        if (i < 0) {
            throw new PIMException("contact is not in the list");
        }
        Vector old = (Vector) entries.clone();
        entries.removeElementAt(i);
        saveOrRestore(old);
    }

    /** Called by FileContact.commit(): replaces the line with the same UID, or appends one. */
    synchronized void commit(FileContact contact) throws PIMException {
        if (contact.countValues(Contact.UID) == 0) {
            contact.addString(Contact.UID, 0, newUid());
        }
        String uid = contact.getString(Contact.UID, 0);
        String[] entry = {format(contact), uid};
        Vector old = (Vector) entries.clone();
        int i = indexOf(uid);
        if (i < 0) {
            entries.addElement(entry);
        } else {
            entries.setElementAt(entry, i);
        }
        saveOrRestore(old);
    }

    private void saveOrRestore(Vector old) throws PIMException {
        try {
            save();
        } catch (IOException e) {
            entries = old;
            throw new PIMException("cannot write " + file + ": " + e);
        }
    }

    private void save() throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
        try {
            for (int i = 0; i < entries.size(); i++) {
                out.write(((String[]) entries.elementAt(i))[0]);
                out.write('\n');
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file) && !(file.delete() && tmp.renameTo(file))) {
            throw new IOException("cannot replace " + file);
        }
    }

    private int indexOf(String uid) {
        for (int i = 0; i < entries.size(); i++) {
            if (uid.equals(((String[]) entries.elementAt(i))[1])) {
                return i;
            }
        }
        return -1;
    }

    private String newUid() {
        long now = System.currentTimeMillis();
        lastUid = now > lastUid ? now : lastUid + 1;
        while (indexOf(String.valueOf(lastUid)) >= 0) {
            lastUid++;
        }
        return String.valueOf(lastUid);
    }

    // ---- line format ----

    private FileContact parse(String line) {
        FileContact c = new FileContact(this);
        Vector f = split(line, '|');
        String name = field(f, 0);
        if (name.length() > 0) {
            c.addString(Contact.FORMATTED_NAME, 0, unescape(name));
        }
        String names = field(f, 1);
        if (names.length() > 0) {
            String[] a = new String[NAME_SIZE];
            Vector parts = split(names, ';');
            for (int i = 0; i < parts.size() && i < NAME_SIZE; i++) {
                String s = unescape(((String) parts.elementAt(i)).trim());
                a[i] = s.length() == 0 ? null : s;
            }
            c.addStringArray(Contact.NAME, 0, a);
        }
        Vector phones = split(field(f, 2), ',');
        for (int i = 0; i < phones.size(); i++) {
            String p = ((String) phones.elementAt(i)).trim();
            if (p.length() == 0) {
                continue;
            }
            int attrs = 0;
            Vector parts = split(p, ':');
            if (parts.size() > 1) {
                Vector labels = split((String) parts.elementAt(0), '+');
                for (int j = 0; j < labels.size(); j++) {
                    attrs |= attribute(((String) labels.elementAt(j)).trim());
                }
                p = p.substring(((String) parts.elementAt(0)).length() + 1);
            }
            c.addString(Contact.TEL, attrs, unescape(p.trim()));
        }
        String uid = unescape(field(f, 3));
        if (uid.length() > 0) {
            c.addString(Contact.UID, 0, uid);
        }
        return c;
    }

    private static int attribute(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equalsIgnoreCase(label)) {
                return LABEL_ATTRS[i];
            }
        }
        System.err.println("contacts file: unknown phone label '" + label + "' ignored");
        return 0;
    }

    private static String format(Contact c) {
        StringBuffer b = new StringBuffer();
        if (c.countValues(Contact.FORMATTED_NAME) > 0) {
            b.append(escape(c.getString(Contact.FORMATTED_NAME, 0)));
        }
        b.append('|');
        if (c.countValues(Contact.NAME) > 0) {
            String[] a = c.getStringArray(Contact.NAME, 0);
            int n = a.length;
            while (n > 0 && (a[n - 1] == null || a[n - 1].length() == 0)) {
                n--;
            }
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    b.append(';');
                }
                b.append(escape(a[i] == null ? "" : a[i]));
            }
        }
        b.append('|');
        for (int i = 0; i < c.countValues(Contact.TEL); i++) {
            if (i > 0) {
                b.append(',');
            }
            int attrs = c.getAttributes(Contact.TEL, i);
            String labels = "";
            for (int j = 0; j < LABELS.length; j++) {
                if ((attrs & LABEL_ATTRS[j]) != 0) {
                    labels += (labels.length() > 0 ? "+" : "") + LABELS[j];
                }
            }
            if (labels.length() > 0) {
                b.append(labels).append(':');
            }
            b.append(escape(c.getString(Contact.TEL, i)));
        }
        b.append('|');
        if (c.countValues(Contact.UID) > 0) {
            b.append(escape(c.getString(Contact.UID, 0)));
        }
        return b.toString();
    }

    private static String field(Vector fields, int i) {
        return i < fields.size() ? ((String) fields.elementAt(i)).trim() : "";
    }

    /** Splits at each sep not preceded by a backslash; the parts keep their escapes. */
    private static Vector split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\') {
                i++;
            } else if (ch == sep) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n') {
                b.append("\\n");
            } else if (ch == '\r') {
                b.append("\\r");
            } else {
                if ("\\|;,:".indexOf(ch) >= 0) {
                    b.append('\\');
                }
                b.append(ch);
            }
        }
        return b.toString();
    }

    private static String unescape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                ch = s.charAt(++i);
                b.append(ch == 'n' ? '\n' : ch == 'r' ? '\r' : ch);
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }
}
