package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * High-level buffered reader for deserialising Hessian RPC responses.
 * Wraps the low-level DataReader with type-aware read methods and
 * checks for the 'z' end-marker before each read.
 */
public final class BufferReader {
	private DataReader buffer;

	/**
	 * Creates a BufferReader wrapping the given DataReader.
	 *
	 * @param input the underlying data reader
	 */
	public BufferReader(DataReader input) {
		this.buffer = input;
	}

	/**
	 * Reads a boolean value from the buffer.
	 *
	 * @return the boolean value read
	 * @throws IOException         if an I/O error occurs
	 * @throws HessianServiceException if the end marker is reached
	 */
	public final boolean readBoolean() throws IOException,
			HessianServiceException {
		// Every typed read checks for the end marker first, so a finished reply raises
		// HessianServiceException instead of a read past it.
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readBoolean();
	}

	/** Reads an integer from the buffer, or throws at end of stream. */
	public final int readInt() throws IOException, HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readInt();
	}

	/** Reads a long (64-bit) value from the buffer, or throws at end of stream. */
	public final long readLong() throws IOException, HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readLong();
	}

	/**
	 * Reads a deserialised object from the buffer.
	 *
	 * @return the deserialised object
	 * @throws ClassNotFoundException if the object class is not found
	 */
	public final Object readObject() throws IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		// The value's type comes from the stream itself through readValue.
		return buffer.readValue();
	}

	/** Reads a string value from the buffer, or throws at end of stream. */
	public final String readString() throws IOException,
			HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readString();
	}

	/** Reads a date from the buffer, or throws at end of stream. */
	public final Date readDate() throws IOException, HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readDate();
	}

	/** Reads a vector of objects from the buffer, or throws at end of stream. */
	public final Vector readVector() throws IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, HessianServiceException {
		if (isAtEnd()) {
			throw new HessianServiceException("Buffer end is reached.");
		}
		return buffer.readVector();
	}

	/** Returns true if the buffer has reached the end-of-message marker ('z'). */
	public final boolean isAtEnd() throws IOException, HessianServiceException {
		char current = buffer.input.readChar(false);
		// Only the exact character 'z' counts as the end of the message.
		if (current == 'z')
			return true;
		return false;
	}
}
