/*
 * Decodes the login-authentication reply body into an AuthenticatData. A status of 0 or 28 with a
 * nonzero presence byte starts a fixed sequence of reads: the session id and server time come
 * first, then optional account and account-manager blocks, each gated by a flag byte. Upgrade and
 * activation info follow, then three counted lists of server nodes, products and partners. Every
 * string is preceded by a short length, so the reads must stay in exactly this order, and any read
 * failure makes deserializeBody return false.
 */
package com.jalravo.message;

import com.jalravo.util.TimeCalculate;
import com.jalravo.util.TimeHelper;

public class SkyAuthLoginResponse extends SkyResponse
{
	private int mLoginStatus;
	private AuthenticatData 	mAuthData;

	private String mSessionId;

	@Override
	public boolean deserializeBody(byte[] bytes, int start, int len)
	{
		boolean bRet = true;
		PacketStream stream = new PacketStream(bytes, start, len, false);
		try
		{
			mLoginStatus = stream.readInt();
			// Because of short-circuit evaluation, the presence byte is consumed only when the
			// status is 0 or 28. For any other status the rest of the body is left unread and
			// mAuthData stays null.
			if ((mLoginStatus == 0 ||mLoginStatus == 28 )&& (stream.readByte() != 0))
			{
				mAuthData = new AuthenticatData();
				int sessionlen = stream.readShort();
				mSessionId = stream.readString(sessionlen);	
				mAuthData.sessionId = mSessionId;
				// The server time in ticks also updates the process-wide TimeHelper, and it is
				// converted into separate date and time values.
				long ms = stream.readLong();
				TimeHelper.getInstance().setTicks(ms);
				mAuthData.date = TimeCalculate.getInstance().TicksToDate(ms);
				mAuthData.time = TimeCalculate.getInstance().TicksToTime(ms);

				// This flag byte gates the account block. When it is zero, none of these fields
				// are read and the next byte is the account-manager flag.
				if (stream.readByte() != 0)
				{
					mAuthData.AccountStatus = stream.readInt();
					mAuthData.RemainDays = stream.readInt();
					
					sessionlen = stream.readShort();
					mAuthData.UserPass = stream.readString(sessionlen);
					mAuthData.IsExperience = stream.readByte();
					
					sessionlen = stream.readShort();
					mAuthData.otherInfo = stream.readString(sessionlen);
					
					mAuthData.UserID = stream.readInt();
					mAuthData.AccountID = stream.readInt();
				
					sessionlen = stream.readShort();
					mAuthData.loginName = stream.readString(sessionlen);
					
					sessionlen = stream.readShort();
					mAuthData.UserName = stream.readString(sessionlen);
					
					sessionlen = stream.readShort();
					mAuthData.CompanyName = stream.readString(sessionlen);
					
					sessionlen = stream.readShort();
					mAuthData.UserEmail = stream.readString(sessionlen);
					
					sessionlen = stream.readShort();
					mAuthData.UserPhone = stream.readString(sessionlen);
				
					sessionlen = stream.readShort();
					mAuthData.DiskID = stream.readString(sessionlen);
					mAuthData.BindingType= stream.readInt();
				}

				if (stream.readByte() != 0)
				{
					int len_AMID = stream.readShort();
					mAuthData.AMInfo.AMID = stream.readString( len_AMID);
					
					int len_Name = stream.readShort();
					mAuthData.AMInfo.Name =  stream.readString(len_Name);
					
					int len_Phone = stream.readShort();
					mAuthData.AMInfo.Phone =stream.readString( len_Phone);
					
					int len_Mobile = stream.readShort();
					mAuthData.AMInfo.Mobile = stream.readString( len_Mobile);
			
					int len_Email = stream.readShort();
					mAuthData.AMInfo.Email = stream.readString( len_Email);
			
					
				}

				// Upgrade and activation fields are read unconditionally, so every successful
				// reply must contain them.
				mAuthData.UpgradeInfo.IsForceUpgrade = (stream.readByte() != 0);
				mAuthData.UpgradeInfo.IsLocalUpgrade = (stream.readByte() != 0);

				int localLen = stream.readShort();
				mAuthData.UpgradeInfo.LocalUpgradeServerName = stream.readString(localLen);
  

				int Remotelen = stream.readShort();
				mAuthData.UpgradeInfo.RemoteUpgradeServerName = stream.readString(Remotelen);
 

				mAuthData.ActivationInfo.IsNeedActivation = (stream.readByte() != 0);
				mAuthData.ActivationInfo.ActivationMode = stream.readInt();
				mAuthData.ActivationInfo.ActivationRemainDays = stream.readInt();

				int size = stream.readShort();
				for (int i = 0; i < size; ++i)
				{
					// A node object is obtained for each declared entry but is added to
					// ServerNodes only when its presence byte is nonzero; an absent entry consumes
					// just that one byte. Example: size 3 with flags 1, 0, 1 adds two nodes.
					AuthenticatData.AuthServerNodeInfo	serverNode = mAuthData.getServerNode();
					if (stream.readByte() != 0)
					{
						int nameLen = stream.readShort();
						serverNode.ServerName = stream.readString( nameLen);
						
						int addressLen =  stream.readShort();
						serverNode.Address = stream.readString( addressLen);
						
						serverNode.Port = stream.readInt();
						mAuthData.ServerNodes.add(serverNode);
					}
				}

				size = stream.readShort();
				for (int i = 0; i < size; ++i)
				{
					AuthenticatData.AuthProductInfo product = mAuthData.getProductInfo();
					if (stream.readByte() != 0)
					{
						product.ProductID = stream.readInt();
						
						
						int pndLen =  stream.readShort();
						product.ProductNameEN = stream.readString( pndLen);
						
						int pncLen =stream.readShort();
						product.ProductNameCN = stream.readString( pncLen);
						
						product.BeginDate = stream.readInt();
						product.EndDate = stream.readInt();
						mAuthData.Products.add(product);						
					}
				}

				size = stream.readShort();
				for (int i = 0; i < size; ++i)
				{
					AuthenticatData.AuthPartnerInfo partnerInfo = mAuthData.getParterInfo();
					if (stream.readByte() !=0)
					{
						int nameLen = stream.readShort();
						partnerInfo.Name =  stream.readString( nameLen);
						
						int authDataLen =  stream.readShort();
						partnerInfo.AuthData = stream.readString( authDataLen);
						mAuthData.Partners.add(partnerInfo);
					}

				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including running past the end of the buffer, yields false, while
			// fields parsed before the failure keep their values.
			e.printStackTrace();
			return false;
		}
		finally
		{
			stream.close();
		}
		return bRet;
	}

	public int getLoginStatus()
	{
		return mLoginStatus;
	}

	public void setLoginStatus(int loginStatus)
	{
		mLoginStatus = loginStatus;
	}

	public String getSessionId()
	{
		return mSessionId;
	}

	public void setSessionId(String sessionId)
	{
		mSessionId = sessionId;
	}

	/**
	 * Null unless the status was 0 or 28 and the presence flag was set.
	 */
	public AuthenticatData getAuthdata()
	{
		return mAuthData;
	}

}
