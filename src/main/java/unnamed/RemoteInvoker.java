package unnamed;

/**
 * 远程调用(RPC)辅助类.
 *
 */
public final class RemoteInvoker {

    /**
     * Class类.
     */
    public static Class classRef;

    /**
     * 远程调用方法.
     * @param url        RPC的URL
     * @param methodName 方法名称
     * @param params     调用的方法实参
     * @param resultType 未使用
     * @return           Object型的执行结果,需要强制转型
     */
    public static Object invokeRemote(final String url,
            final String methodName, final Object[] params,
            final Class resultType) throws Exception {
        // The resultType argument is ignored.
        RpcCall call = new RpcCall(methodName, params);
        RpcClient client;
        client = new RpcClient(url);
        client.invoke(call);
        // This returns whatever the client holds after invoke, and the caller must cast it.
        return client.result;
    }

    /**
     * 获得名为<code>className</code>的类的Class对象.
     *
     * @param     className       待获得的类的全名
     * @exception NoClassDefFoundError
     *                       类没有找到
     * @return    Class
     */
    public static Class loadClass(final String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an unchecked error so callers need no try block. The
            // message is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
