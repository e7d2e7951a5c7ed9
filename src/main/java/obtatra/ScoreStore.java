package obtatra;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Records share one store and are told apart by size and first byte: the header is 5 bytes with
 * marker 1, and score records are 13 bytes with marker 2.
 */
class ScoreStore {
	// GAME=================================================================================================
	private RecordStore store;
	protected int highScore;

	// HEADER==========================================================
	private int recordId = 0;
	private byte[] headerBuffer = new byte[HEADER_SIZE];
	private static final int HEADER_SIZE = 5;// 1 byte to id, 4 bytes to hold the integer of the last rank saved
	private static final byte HEADER_MARKER = 1;// matches with the first byte, so it knows this is the game header

	// SCORES======================================================
	private int scoreRecordId;
	private byte[] scoreBuffer;// used to write score
	private static final int SCORE_RECORD_SIZE = 13;// 1 byte to id, 4 bytes to order (the rank), 4 bytes to write score, 4 bytes to write level
	private static final byte SCORE_MARKER = 2;// matches with first byte as a score record

	public ScoreStore() {
		// GAME
		headerBuffer[0] = HEADER_MARKER;
		writeInt(headerBuffer, 1, 0);// initialize with 0
		// SCORES
		scoreRecordId = 0;
		scoreBuffer = new byte[SCORE_RECORD_SIZE];
		scoreBuffer[0] = SCORE_MARKER;
		writeInt(scoreBuffer, 1, 0);
	}

	// GAME===============================================================================================================

	boolean loadRecordId() {
		try {
			// Passing true creates the store if it is missing. Any exception leaves store null,
			// and the method then returns false.
			store = RecordStore.openRecordStore("ObtaTraScores", true);
		} catch (RecordStoreException e) {
		}
		if (store == null) {
			return false;
		}
		// Reset first, so that a missing header leads saveScore to add a new record.
		recordId = 0;
		// enumerate all records looking for the header record
		try {
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				// Check the size first: getRecord throws if a record does not fit in the 5-byte
				// buffer.
				if (store.getRecordSize(id) == HEADER_SIZE) {
					if (store.getRecord(id, headerBuffer, 0) == HEADER_SIZE) {
						if (headerBuffer[0] == HEADER_MARKER) {
							recordId = id;
							break;
						}
					}
				}
			}
			en.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	boolean saveScore(int rank) {
		// Both buffers change even when store is null, so getHeaderValue still reports the latest
		// rank.
		writeInt(headerBuffer, 1, rank);// update header with the rank
		writeInt(scoreBuffer, 1, rank);// update score buffer with the rank
		if (store == null)
			return false;
		try {
			if (recordId == 0) {
				// no previous header record; add new record to store
				recordId = store.addRecord(headerBuffer, 0, headerBuffer.length);
			} else {
				// overwrite old header record with new one
				store.setRecord(recordId, headerBuffer, 0, headerBuffer.length);
			}
		} catch (RecordStoreException e) {
			System.out.println("RecordStoreException");
			e.printStackTrace();
			return false;
		}

		// This reloads scoreBuffer for the rank. The result is not checked.
		findScoreRecord(rank);
		return true;
	}

	// SCORES======================================================
	// find the score record for this rank, or prepare a fresh one with zeroed values
	boolean findScoreRecord(int rank) {
		// enumerate all records looking for a matching score record
		try {
			// default values
			scoreRecordId = 0;
			// Requires store to have been opened by loadRecordId.
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				if (store.getRecordSize(id) == SCORE_RECORD_SIZE) {
					// Each read overwrites scoreBuffer, including records that do not match, so
					// the buffer has to be rebuilt after the loop.
					if (store.getRecord(id, scoreBuffer, 0) == SCORE_RECORD_SIZE) {
						if (scoreBuffer[0] == SCORE_MARKER) {
							if (readInt(scoreBuffer, 1) == rank) {
								// found the record for this rank
								scoreRecordId = id;
								en.destroy();
								return true;// found so we want to leave it
							}
						}
					}
				}
			}
			en.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
		// no matching record, so set up a fresh buffer
		scoreBuffer[0] = SCORE_MARKER;
		writeInt(scoreBuffer, 1, rank);// update score buffer with the rank
		writeInt(scoreBuffer, 5, 0);// new score record, so values start at zero
		writeInt(scoreBuffer, 9, 0);
		return true;
	}

	private int readInt(byte[] buf, int offset) {
		// Reads a big-endian int. The & 0xFF stops byte sign extension, and bytes 00 00 01 2C read
		// as 300.
		return ((buf[offset + 0] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16) | ((buf[offset + 2] & 0xFF) << 8)
				| (buf[offset + 3] & 0xFF);
	}

	/**
	 * This is the inverse of readInt: 300 is written as 00 00 01 2C.
	 */
	private void writeInt(byte[] buf, int offset, int value) {
		buf[offset + 0] = (byte) ((value >> 24) & 0xFF);
		buf[offset + 1] = (byte) ((value >> 16) & 0xFF);
		buf[offset + 2] = (byte) ((value >> 8) & 0xFF);
		buf[offset + 3] = (byte) ((value >> 0) & 0xFF);
	}

	/**
	 * Call findScoreRecord for the same rank first, so that scoreRecordId and bytes 1-4 match.
	 */
	boolean saveScoreRecord(int score, int level) {
		writeInt(scoreBuffer, 5, score);
		writeInt(scoreBuffer, 9, level);
		try {
			if (scoreRecordId == 0) {
				// no previous score record; add new record to store
				scoreRecordId = store.addRecord(scoreBuffer, 0, scoreBuffer.length);
			} else {
				// overwrite old score record with new one
				store.setRecord(scoreRecordId, scoreBuffer, 0, scoreBuffer.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// score stored in the score record
	int getScore() {
		return readInt(scoreBuffer, 5);
	}

	int getLevel() {
		return readInt(scoreBuffer, 9);
	}

	// rank stored in the header record
	int getHeaderValue() {
		return readInt(headerBuffer, 1);
	}

}
