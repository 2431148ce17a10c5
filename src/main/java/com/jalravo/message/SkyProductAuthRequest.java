/*
 * Request that carries a user id and a list of product-right strings. doMakeRequest sets the
 * command from a fixed application class and command id. getBodySize predicts the body length and
 * serializeBody writes the body in the same layout, so the two must change together.
 */
package com.jalravo.message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class SkyProductAuthRequest extends SkyMessage
{
	private int appclass;
	private int commandId;
	private int userID;
	private List<String> productRights;

	public SkyProductAuthRequest(int userID, List<String> productRights)
	{
		appclass = 0x3ED;
		commandId = 0x26E;
		this.userID = userID;
		this.productRights = productRights;
	}

	public int getUserID()
	{
		return userID;
	}

	public void setUserID(int userID)
	{
		this.userID = userID;
	}

	public List<String> getProductRights()
	{
		return productRights;
	}

	public void setProductRights(List<String> productRights)
	{
		this.productRights = productRights;
	}

	@Override
	public void doMakeRequest()
	{
		super.doMakeRequest();
		// The application class fills the bits above bit 20 and the command id fills the low bits:
		// (0x3ED << 20) + 0x26E.
		setCommand((appclass << 20) + commandId);
	}

	@Override
	public Message clone()
	{
		// The new message shares the same list object rather than a copy, so later changes to the
		// list show in both messages.
		SkyProductAuthRequest msg = new SkyProductAuthRequest(userID, productRights);
		super.clone(msg);

		return msg;
	}

	@Override
	public int getBodySize()
	{
		// Layout is 4 bytes of user id and 2 bytes of count, then for each entry 2 bytes of length
		// plus its UTF-8 bytes. Example: ["ab", "中"] gives 4 + 2 + (2 + 2) + (2 + 3) = 15.
		int len = 0;
		// user id
		len += 4;

		try
		{
			if (productRights == null || productRights.size() == 0)
			{
				// product rights
				len += 2;
			}
			else
			{
				// product rights
				len += 2;
				for (int i = 0; i < productRights.size(); i++)
				{
					len += 2;
					len += productRights.get(i).toString().getBytes("UTF-8").length;
				}

			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return len;
	}

	@Override
	public boolean serializeBody(byte[] buf, int offset, int size)
	{
		boolean ret = true;

		super.serializeBody(buf, offset, size);
		PacketStream pstream = new PacketStream(buf, offset, size, true);
		try
		{
			pstream.writeInt(userID);

			// A null list is written as a count of 0, which matches the 2 bytes reserved in
			// getBodySize.
			if (productRights == null || productRights.size() == 0)
			{
				// product rights number
				pstream.writeShort((short) 0);
			}
			else
			{
				// product rights number
				pstream.writeShort((short) productRights.size());
				// product rights length and data
				for (int i = 0; i < productRights.size(); i++)
				{
					pstream.writeString(productRights.get(i).toString());
				}
			}

			pstream.writeFinish();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ret = false;
		}
		finally
		{
			pstream.close();
		}

		return ret;
	}

}
