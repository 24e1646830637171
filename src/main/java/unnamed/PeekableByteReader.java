/*
 * Reads bytes from a stream while keeping each one in a buffer so that it can be replayed.
 * position marks the next buffered byte to return.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class PeekableByteReader {

	private DataInputStream input;

	int position;

	StringBuffer buffer;

	public PeekableByteReader(DataInputStream in) {
		input = in;
		buffer = new StringBuffer();
		position = 0;
	}

	/**
	 * 缓存器，能记录最后一次读到的字符<br>
	 * 具备回退能力<br>
	 */
	public final byte readByte(boolean increase) throws IOException, HessianServiceException {
		if (increase) {
			if (buffer.length() == 0) {
				byte b = input.readByte();
				buffer.append((char) b);
				position = 1;
				return b;
			} else if (buffer.length() == position) {
				byte b = input.readByte();
				buffer.append((char) b);
				++position;
				return b;
			} else if (buffer.length() > position) {
				byte b = (byte) buffer.charAt(position);
				++position;
				return b;
			} else {
				throw new HessianServiceException("Index is out of range.");
			}
		} else {
			// 这里是指针不前进，是peek状态
			if (buffer.length() == 0) {
				byte b = input.readByte();
				buffer.append((char) b);
			}
			// A peek always returns the first buffered byte and rewinds position to 0. After
			// peeking byte A, the next advancing read returns A again from the buffer.
			position = 0;
			return (byte) buffer.charAt(position);
		}
	}
}
