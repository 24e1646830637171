package unnamed;

import drarevan.product.hozom.data.WordInfo;

/**
 * Waits for key input to settle, then either moves focus to the first contact whose pinyin key
 * matches or finishes a pending slide; it repaints in every case.
 */
final class PinyinSortThread extends Thread {
    private final ContactScreen host;

    PinyinSortThread(ContactScreen host) {
        this.host = host;
    }

    public final void run() {
        if (ContactScreen.isSortPending(host)) {
            // wait until no key has been pressed for 600 ms
            while (ContactScreen.isSortPending(host)) {
                // Polls every 100 ms and leaves after 600 ms without a key press or once the flag
                // is cleared; an interrupt just resumes polling.
                long now = System.currentTimeMillis();
                long delta = now - ContactScreen.getLastKeyTime(host);
                if (delta > 600L) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (InterruptedException ex) {
                }
            }

            int index = -1;
            ContactRecord[] contacts = ContactScreen.getContactArray(host);
            for (int i = 0; i < contacts.length; i++) {
                ContactRecord rec = contacts[i];
                String name = rec.info.getName();
                // Null or empty names get a placeholder so charAt(0) always has a character to
                // look up.
                if (name == null || name.equals("")) {
                    name = "未命名";
                }
                WordInfo word = (WordInfo) ContactScreen.getWordCache(host).get(new Integer(name.charAt(0)));
                // The key is 32 plus the typed letter, e.g. 'A' (65) looks for 97 ('a'). A name
                // added or renamed since the last sort has no entry and is passed over.
                int target = 32 + ContactScreen.getLastChar(host);
                if (word != null && word.getPinyin() == target) {
                    // The stored index is one past the array position, so a match at position 0
                    // gives 1.
                    index = i + 1;
                    break;
                }
            }
            // With no match, the selection stays where it is.
            ContactScreen.setSelectedIndex(host, index == -1 ? ContactScreen.getSelectedIndex(host) : index);

            // Scrolling is adjusted only when items exceed visible rows. For example, with 20
            // items and 8 rows, a selection past 12 shows rows 13..20, and any other selection
            // becomes the window's first row.
            if (ContactScreen.getItemCount(host) > ContactScreen.getVisibleRows(host)) {
                if (ContactScreen.getSelectedIndex(host) + ContactScreen.getVisibleRows(host) > ContactScreen.getItemCount(host)) {
                    ContactScreen.setLastVisible(host, ContactScreen.getItemCount(host));
                    ContactScreen.setFirstVisible(host, ContactScreen.getItemCount(host) - ContactScreen.getVisibleRows(host) + 1);
                }
                else {
                    ContactScreen.setFirstVisible(host, ContactScreen.getSelectedIndex(host));
                    ContactScreen.setLastVisible(host, ContactScreen.getFirstVisible(host) + ContactScreen.getVisibleRows(host) - 1);
                }
            }
            ContactScreen.resetPinyinState(host);
            ContactScreen.endLetterMode(host);
        }
        else if (ContactScreen.isSlidePending(host)) {
            while (ContactScreen.isSlidePending(host)) {
                long now = System.currentTimeMillis();
                long delta = now - ContactScreen.getLastKeyTime(host);
                if (delta > 600L) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (InterruptedException ex) {
                }
            }
            ContactScreen.finishSlide(host);
            ContactScreen.resetSlideState(host);
        }
        host.repaint();
    }
}
