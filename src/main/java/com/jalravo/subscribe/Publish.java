/*
 * Parses a publish packet from the set buffer into a list of PublishIndicatorRecord, each holding
 * an indicator id and its string values.
 */
package com.jalravo.subscribe;

import com.jalravo.message.PacketStream;

import java.util.Vector;

public class Publish {
	private PacketStream buffer;

	private Vector publishIndicatorItem = new Vector();

	public void setBuffer(PacketStream buffer) {
		this.buffer = buffer;
	}

	public PublishIndicatorRecord getPublishIndicatorItem(int index) {
		return (index >= 0) && (index <= publishIndicatorItem.size() - 1) ? (PublishIndicatorRecord) publishIndicatorItem
				.elementAt(index)
				: null;
	}

	public void clear() {
		publishIndicatorItem.removeAllElements();
	}

	/**
	 * Reads a short record count, then for each record a short id and a short value count, and for
	 * each value a short that is handed to readString. Records are appended to any already
	 * present, so call clear first to start fresh. Any exception, including a buffer that was
	 * never set, returns false and keeps the records parsed so far.
	 */
	public boolean deserialize() {
		boolean result = false;
		try {
			buffer = new PacketStream(buffer.getByte(), 0, 0, false);
			short indicatorCount = buffer.readShort();
			for (int i = 0; i < indicatorCount; i++) {
				PublishIndicatorRecord record = new PublishIndicatorRecord();
				record.setIndicatorId(buffer.readShort());
				short indicatorValueCount = buffer.readShort();
				for (int j = 0; j < indicatorValueCount; j++) {
					record.addIndicatorValue(buffer.readString(buffer.readShort()));
				}
				publishIndicatorItem.addElement(record);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getCount() {
		return publishIndicatorItem.size();
	}

}
// class end
