/*
 * Describes one lexicon entry as three integers: a word id, an ordinal and a pinyin id, decoded
 * from key/value pairs by deserialize. LexiconStore caches these entries keyed by word id and
 * persists the same three values per entry.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class WordInfo implements Deserializable {

	private int word;

	/**
	 * ordinal is public, so it can be changed directly as well as through setOrdinal.
	 */
	public int ordinal;

	private int pinyin;

	public int getWord() {
		return word;
	}

	public void setWord(int word) {
		this.word = word;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getPinyin() {
		return pinyin;
	}

	public void setPinyin(int pinyin) {
		this.pinyin = pinyin;
	}

	/**********************************************************************************************
	 * keys "word" "ordinal" "pinyin", "ownerHID" is skipped
	 *********************************************************************************************/
	public Object deserialize(BufferReader isr) throws IOException,
			HessianServiceException {
		String key;

		while (!isr.isAtEnd()) {
			key = isr.readString();

			if (key.equals("word")) {
				setWord(isr.readInt());
			} else if (key.equals("ordinal")) {
				setOrdinal(isr.readInt());
			} else if (key.equals("pinyin")) {
				setPinyin(isr.readInt());
			} else if (key.equals("ownerHID")) {
				// The owner id is read as a long and dropped so that the next key lines up.
				isr.readLong();
			} else {
				throw new HessianServiceException("invalid WordInfo information");
			}
		}
		return this;
	}
}
