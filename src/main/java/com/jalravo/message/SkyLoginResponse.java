/*
 * Holds the user id and socket handle from a login reply, both -1 until parsed. The byte-array
 * form of deserializeBody also reads a return code and a message before them.
 */
package com.jalravo.message;

import android.util.Log;

public class SkyLoginResponse extends SkyResponse
{
	private int mUserId;
	private int mSocketHandle;
	
	public SkyLoginResponse()
	{
		mUserId = -1;
		mSocketHandle = -1;
	}
	
	public SkyLoginResponse(int userId, int socketHandle)
	{
		mUserId = userId;
		mSocketHandle = socketHandle;
	}

	/**
	 * Reads only the two ints from a stream the caller supplies, then closes that stream, so the
	 * caller cannot reuse it afterwards.
	 */
	public boolean deserializeBody(PacketStream stream) {
		boolean bRet = true;
		try
		{
			mUserId = stream.readInt();
			mSocketHandle = stream.readInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			stream.close();
		}
		
		return bRet;
	}
	
	
	public boolean deserializeBody(byte[] bytes, int start, int len)
    {
        boolean bRet = true;
        PacketStream stream = new PacketStream(bytes, start, len, false);
        try
        {
        	// The body layout is a short return code, a short-prefixed message, then the user id
        	// and the socket handle. Fields read before a failure keep their new values while the
        	// method returns false.
        	mRetCode = (int) stream.readShort();	
        	int msglen = stream.readShort();
			mRetMsg = stream.readString(msglen);
            mUserId = stream.readInt();
            mSocketHandle = stream.readInt();
            Log.i("SkyMessage", "deserializeBody mRetMsg:" + mRetMsg + " userId:" + mUserId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bRet = false;
        }
        finally
        {
            stream.close();
        }

        return bRet;
    }

	public int getSocketHandle() {
		return mSocketHandle;
	}   
	
	public int getUserId()
	{
		return mUserId;
	}
	
}
