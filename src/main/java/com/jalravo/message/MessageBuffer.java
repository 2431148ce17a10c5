/*
 * Queues SkyMessages in arrival order and keeps a running total of their lengths. Posting appends
 * a message and adds its getLength. Taking removes the oldest and subtracts getLength read again
 * at that moment, so the total stays exact only while queued messages keep the same length.
 */
package com.jalravo.message;

import java.util.Vector;

public class MessageBuffer {
    private Vector mMessageVector;
    private int mMessageSize;

    public MessageBuffer() {
        mMessageVector = new Vector();
        mMessageSize = 0;
    }

    public MessageBuffer(int size) {
        // Checked only when assertions are enabled; otherwise a negative size makes the Vector
        // constructor throw.
        assert (size > 0);
        mMessageVector = new Vector(size);
        mMessageSize = 0;
    }

    public boolean postMessageToBuffer(SkyMessage message) {
        mMessageVector.addElement(message);
        mMessageSize += message.getLength();
        return true;
    }

    public SkyMessage getMessageFromBuffer() {
        SkyMessage message;

        // An empty queue returns null instead of throwing.
        if (mMessageVector.isEmpty()) {
            message = null;
        }
        else {
            message = (SkyMessage) mMessageVector.firstElement();
            mMessageVector.removeElementAt(0);      //remove the first element
            mMessageSize -= message.getLength();
        }
        return message;
    }

    public void clear() {
        mMessageVector.clear();
        mMessageSize = 0;
    }
}
