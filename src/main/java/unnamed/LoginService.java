/*
 * Performs a login as a remote call. The method name login, with the account and client
 * information as arguments, goes to the service at AppMain.loginPath, and the client's result is
 * cast to ILoginResult.
 */
package unnamed;

import drarevan.product.hozom.data.IAccount;
import drarevan.product.hozom.data.IClientInformation;
import drarevan.product.hozom.data.ILoginResult;

public final class LoginService {
    private static Class serviceClass;

    public final ILoginResult login(IAccount account, IClientInformation info) throws Exception {
        String serviceName = AppMain.loginPath;
        String methodName = "login";
        Object[] args = {account, info};
        if (serviceClass == null) {
            // The result interface class is loaded once and kept in a static field. If the class
            // is missing, the error surfaces as a NoClassDefFoundError.
            serviceClass = loadClass("drarevan.product.hozom.data.ILoginResult");
        }
        RpcClient client = new RpcClient(serviceName);
        client.invoke(new RpcCall(methodName, args));
        return (ILoginResult) client.result;
    }

    private static Class loadClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
