/*
 * Fetches the current account from the server. It sends a "loadAccount" RPC call with no arguments
 * to a path built from AppMain.accountPath followed by the session id, then returns the client's
 * result as an Account.
 */
package unnamed;

import drarevan.product.hozom.data.Account;

/**
 * AccountLoader
 */
public final class AccountLoader {

    /** accountClass */
    private static Class accountClass;

    /**
     * load account from server
     * 
     * @return Account
     */
    public final Account fetchAccount() throws Exception {
        String path = new StringBuffer().append(AppMain.accountPath).append(SessionHolder.sessionId).toString();
        String function = "loadAccount";
        if (accountClass == null) {
            accountClass = loadClass("drarevan.product.hozom.data.Account");
        }

        RpcCall call = new RpcCall(function, null);

        RpcClient client = new RpcClient(path);
        client.invoke(call);

        // If the server result is not an Account instance, this cast throws ClassCastException to
        // the caller.
        return (Account) client.result;
    }

    /**
     * get local call to load class
     * 
     * @param className
     *            class name
     * @return class
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so callers do not have to
            // declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
