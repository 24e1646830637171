package unnamed;

import drarevan.product.hozom.data.ValidationInfo;

/**
 * ValidationLoader
 */
public final class ValidationLoader {

    /** validationClass */
    private static Class validationClass;

    /** cached class */
    public static Class dataClass;

    /**
     * fetch Validation from server
     * 
     * @return ValidationInfo
     */
    public final ValidationInfo fetchValidationInfo() throws Exception {
        // The class lookup is cached in a static field, so it runs once. A missing class throws
        // NoClassDefFoundError.
        Class responseClass = validationClass;
        if (responseClass == null) {
            validationClass = loadClass("drarevan.product.hozom.data.ValidationInfo");
            responseClass = validationClass;
        }

        // The session id is appended to the binding path. A null id is appended as the text
        // "null".
        return (ValidationInfo) invoke(new StringBuffer().append(AppMain.bindingPath).append(SessionHolder.sessionId).toString(),
                "validatePhone", responseClass);
    }

    /**
     * invoke function on server
     * 
     * @param path
     *            service path
     * @param function
     *            function name
     * @param responseClass
     *            expected response class
     * @return call result
     */
    public static Object invoke(String path, String function, Class responseClass) throws Exception {
        // The call carries no parameters, and responseClass is not passed on, so the caller casts
        // the raw result.
        RpcCall call = new RpcCall(function, null);

        RpcClient client = new RpcClient(path);
        client.invoke(call);

        return client.result;
    }

    /**
     * get local call to load class
     * 
     * @param className
     *            class name
     * @return class
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an error so callers need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
