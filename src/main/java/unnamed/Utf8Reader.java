/*
 * Decodes UTF-8 sequences of one to three bytes into chars. readUtf8Char gets its bytes from
 * readRawByte, which drains bytes pushed back into the PeekableByteReader before reading the
 * DataInputStream. readChar reads every byte through the PeekableByteReader itself. A lead byte of
 * a four-byte sequence, or a continuation byte in lead position, throws HessianServiceException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Utf8Reader {
	public DataInputStream input;
	private PeekableByteReader buffer;

	public Utf8Reader(DataInputStream input) {
		this.input = input;
		this.buffer = new PeekableByteReader(this.input);
	}

	public final byte readRawByte() throws IOException, HessianServiceException {
		// bytes already pushed back into the buffer are consumed before the stream
		if (buffer.buffer.length() > 0) {
			if (buffer.buffer.length() <= 0) {
				throw new HessianServiceException("The buffer is empty.");
			}
			// The first pushed-back byte is taken and removed, and the buffer's position is moved
			// back one to follow the removal.
			byte value = (byte) buffer.buffer.charAt(0);
			buffer.buffer.deleteCharAt(0);
			int newPosition = --buffer.position;
			if (buffer.buffer.length() != 0 && newPosition >= 0 && newPosition < buffer.buffer.length()) {
				buffer.position = newPosition;
			}
			return value;
		}
		return input.readByte();
	}

	public final char readUtf8Char() throws IOException, HessianServiceException {
		short data1 = 0;
		short data2 = 0;
		short data3 = 0;
		char result;
		data1 = readRawByte();
		// Bytes are signed, so 256 is added to negatives: 0xC3 read as -61 becomes 195.
		if (data1 < 0) {
			data1 += 256;
		}
		if (data1 < 0x80) {
			result = (char) (data1);
		} else if ((data1 & 0xe0) == 0xc0) {
			data2 = readRawByte();
			if (data2 < 0) {
				data2 += 256;
			}
			result = (char) (((data1 & 0x1f) << 6)
					+ (data2 & 0x3f));
		} else if ((data1 & 0xf0) == 0xe0) {
			data2 = readRawByte();
			if (data2 < 0) {
				data2 += 256;
			}
			data3 = readRawByte();
			if (data3 < 0) {
				data3 += 256;
			}
			// Three-byte form: E4 B8 AD gives (0x4 << 12) + (0x38 << 6) + 0x2D = 0x4E2D. Only the
			// low six bits of each continuation byte are used.
			result = (char) (((data1 & 0xf) << 12)
					+ ((data2 & 0x3f) << 6) + (data3 & 0x3f));
		} else {
			throw new HessianServiceException("utf-8 coding error!");
		}
		return result;
	}

	public final char readChar(boolean increase) throws IOException, HessianServiceException{
		short data1 = 0;
		short data2 = 0;
		short data3 = 0;
		char result;
		// increase is passed unchanged to each byte read, and -1 for the lead byte means no more
		// input.
		data1 = buffer.readByte(increase);
		if (data1 == -1) {
			throw new HessianServiceException("End of stream");
		}
		if (data1 < 0x80) {
			result = (char) (data1);
		} else if ((data1 & 0xe0) == 0xc0) {
			data2 = buffer.readByte(increase);
			result = (char) (((data1 & 0x1f) << 6)
					+ (data2 & 0x3f));
		} else if ((data1 & 0xf0) == 0xe0) {
			data2 = buffer.readByte(increase);
			data3 = buffer.readByte(increase);
			result = (char) (((data1 & 0xf) << 12)
					+ ((data2 & 0x3f) << 6) + (data3 & 0x3f));
		} else {
			throw new HessianServiceException("utf-8 parse error!");
		}
		return result;
	}
}
