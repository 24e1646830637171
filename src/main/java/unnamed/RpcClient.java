/*
 * Sends one serialised RpcCall over HTTP and decodes the reply. invoke writes the request bytes,
 * checks the reply header, then parses a tagged reply that holds either a value or a fault. A
 * fault, or a returned value that is an Exception, is thrown to the caller; any other value is
 * kept in result. Streams and the connection are closed in finally, and any Throwable leaves
 * invoke unchanged via rethrowUnchecked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Makes one HTTP call to AppMain.serverHost plus path and keeps the decoded value in result.
 */
public final class RpcClient {
	private String baseUrl;

	private String path;

	private HttpConnection connection;

	private DataOutputStream outputStream = null;

	private DataInputStream inputStream = null;

	private HttpRequestFactory connectionFactory;

	/**
	 * Set only on success; a failed call leaves the previous value in place.
	 */
	public Object result = null;

	public RpcClient(String path) {
		this.baseUrl = AppMain.serverHost;
		this.path = path;
	}

	public final void invoke(RpcCall call) throws Exception {
		try {
			// Calls that lock the same AppMain.callLock object run one at a time.
			synchronized (AppMain.callLock) {
				try {
					byte[] request = call.toBytes();
					connection = openConnection(request.length);
					outputStream = ((OutputConnection) connection)
							.openDataOutputStream();
					outputStream.write(request, 0, request.length);
					inputStream = ((InputConnection) connection)
							.openDataInputStream();
					String headerSign = inputStream.readUTF();
					// send the request once more if the response header is not recognized
					if (!"HOZOM.Response".equals(headerSign)) {
						closeStreams();
						connection = openConnection(request.length);
						outputStream = ((OutputConnection) connection)
								.openDataOutputStream();
						outputStream.write(request, 0, request.length);
						inputStream = ((InputConnection) connection)
								.openDataInputStream();
						// The second reply's header is read but not checked, and parsing goes on
						// either way.
						inputStream.readUTF();
					}
					DataReader dataReader = new AppObjectReader(inputStream);
					ValueHolder valueHolder = new ValueHolder();
					// Expected layout: tag 114, the version bytes, then either a fault or a value,
					// then one trailing char.
					char tag = dataReader.input.readUtf8Char();
					if (tag != 114) {
						throw new HessianServiceException(
								"Data format is invalid.");
					} else {
						dataReader.skipVersion();
						tag = dataReader.input.readChar(false);
						// Tag 102 after the version marks a fault, and the same tag must then come
						// again from readUtf8Char. Any other tag is read as a plain value.
						if (tag == 102) {
							tag = dataReader.input.readUtf8Char();
							if (tag != 102) {
								throw new HessianServiceException(
										"Data format is invalid.");
							}
							// The five strings are read in this fixed order to advance the stream
							// and are only printed; none of them reaches the thrown fault.
							String codeKey = dataReader.readString();
							String codeValue = dataReader.readString();
							String messageKey = dataReader.readString();
							String messageValue = dataReader.readString();
							String detailKey = dataReader.readString();
							System.out.println("codeKey:" + codeKey);
							System.out.println("codeVale:" + codeValue);
							System.out.println("messageKey:" + messageKey);
							System.out.println("messageValue:" + messageValue);
							System.out.println("detailKey:" + detailKey);
							tag = dataReader.input.readUtf8Char();
							if (tag == 77) {
								Class faultClass = dataReader.readClass();
								if (faultClass == null
										|| !Exception.class
												.isAssignableFrom(faultClass)) {
									throw new HessianServiceException(
											"Data format is invalid.");
								}
								dataReader.input.readUtf8Char();
								// The fault is made with its no-argument constructor, so the code
								// and message strings are not carried into it.
								valueHolder.value = faultClass.newInstance();
							} else {
								throw new HessianServiceException(
										"Data format is invalid.");
							}
						} else {
							valueHolder.value = dataReader.readValue();
						}
						dataReader.input.readUtf8Char();
					}
					// This test covers both the fault instance and a normal value that happens to
					// be an Exception.
					if (valueHolder.value instanceof Exception) {
						throw (Exception) valueHolder.value;
					}
					this.result = valueHolder.value;
				} finally {
					closeStreams();
				}
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Each reference is nulled after closing, so a second call does nothing. If a close throws,
	 * the later ones are skipped and the Throwable is rethrown.
	 */
	private void closeStreams() {
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * A new factory is made for each attempt, sized to the request length and using AppMain's
	 * net type.
	 */
	private HttpConnection openConnection(int length) {
		connectionFactory = new HttpRequestFactory(length);
		return connectionFactory.openConnection(this.baseUrl, this.path,
				AppMain.getNetType());
	}

	// passes checked exceptions on to the caller without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// This method never returns. Its RuntimeException return type lets callers write "throw",
		// so the compiler sees the path end.
		throw (T) thrown;
	}
}
