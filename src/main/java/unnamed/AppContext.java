/*
 * Bundles the shared stores the rest of the program reaches through one object. The account,
 * phonebook and contact stores are built eagerly in the constructor, and the sync context lazily.
 */
package unnamed;

/**
 *
 * 存放上下文信息：本地联系人、电话本存储、帐户存储和同步队列。
 *
 */
public final class AppContext {
    
    /**
     * 本地联系人列表。
     */
    public ContactListHolder contacts;
    
    /**
     * 电话本记录及其同步版本。
     */
    public PhonebookStore phonebookStore;
    
    public AccountStore localStore;
    
    /**
     * 同步队列：待上传的联系人变更。
     */
    public SyncContext syncContext;
    
    public AppContext() {
        this.localStore = new AccountStore();
        this.phonebookStore = new PhonebookStore();
        this.contacts = new ContactListHolder();
    }
    
    /**
     * The syncContext is created on the first call and reused after that.
     */
    public final SyncContext getSyncContext() {
        if (this.syncContext == null) {
            this.syncContext = new SyncContext();
        }
        return this.syncContext;
    }
    
    /**
     * 去除首尾空白后的相等判断，null 与空串视为相同。
     */
    public static boolean equalsTrimmed(String a, String b) {
        // Two blank values count as equal, but a whitespace-only string against null does not. For
        // "  " against null, "  " is not empty, so the first test fails and the null test returns
        // false. By contrast, " ab " and "ab" trim to equal strings.
        if ((a == null || a.equals(""))
                && (b == null || b.equals("")))
            return true;
        if (a == null || b == null)
            return false;
        a = a.trim();
        b = b.trim();
        return a.equals(b);
    }
    
}
