/*
 * Parses a negotiation reply body that carries a compression byte, an encoding byte and up to
 * eight length-prefixed key blobs, which callers then fetch by index through getKey.
 */
package com.jalravo.message;

public class SkyAlgoNegoResponse extends SkyMessage
{
	private byte zip;
	private byte encode;
	private KeyItem[] keyItems;	
	public SkyAlgoNegoResponse()
	{
		keyItems = new KeyItem[8];
	}
	
	@Override
	public boolean deserializeBody(byte[] bytes, int start, int length)
	{
		boolean bRet = false;
		PacketStream stream = new PacketStream(bytes, start, length, false);

		try
		{
			zip = stream.readByte();
			encode = stream.readByte();
			short count = stream.readShort();
			// Caps the count at the array size so a larger count in the packet cannot index past
			// keyItems. Example: a count of 10 reads eight keys, and the remaining bytes are left
			// unread.
			short MAX_KEY_OBJECT_COUNT = 8;
			if(count>MAX_KEY_OBJECT_COUNT)
			{
				count = MAX_KEY_OBJECT_COUNT;
			}
			for(int i=0;i<count;++i)
			{
				keyItems[i] = new KeyItem();
				keyItems[i].setLength(stream.readShort());
				// A zero or negative length leaves value null, so getKey returns null for that
				// slot.
				if(keyItems[i].getLength()>0)
				{
					keyItems[i].setValue(new byte[keyItems[i].getLength()]);
					stream.read(keyItems[i].getValue());
				}
			}
			bRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			stream.close();
		}

		return bRet;
	}

	public byte getZip()
	{
		return zip;
	}

	public byte getEncode()
	{
		return encode;
	}

	/**
	 * The index must be below the parsed count; slots beyond it still hold no KeyItem.
	 */
	public byte[] getKey(int index)
	{
		return keyItems[index].value;
	}
	
	class KeyItem
	{
		private short length;
		private byte[] value;
		public KeyItem()
		{

		}
		public short getLength()
		{
			return length;
		}
		public void setLength(short length)
		{
			this.length = length;
		}
		public byte[] getValue()
		{
			return value;
		}
		public void setValue(byte[] value)
		{
			this.value = value;
		}
	}
}
