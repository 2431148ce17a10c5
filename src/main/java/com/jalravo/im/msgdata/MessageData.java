/*
 * Holds one decoded chat message: a version string, a body type code and optional chat, voice,
 * picture and utility parts, which stay null until a constructor or an init method creates them.
 * deserialize fills the version and chat part from an already split field array. Whether the first
 * field looks like a version decides where the chat fields begin.
 */
package com.jalravo.im.msgdata;

public class MessageData 
{
	private String mMainVersion; // 聊天信息的版本
	private int mMsgType;	// 聊天的类别
	private ChatData mChatData;
	private ByteStreamData mVoiceData;
	private ByteStreamData mPictureData;
	private UtilityData mUtilityData;
	public MessageData() 
	{
		mMainVersion = "";
		mMsgType = -1;
		mChatData = null;
		mVoiceData = null;
		mPictureData = null;
		mUtilityData = null;
	}
	
	/**
	 * Wraps the raw text in a ChatData. The body type stays -1 and the other parts stay null.
	 */
	public MessageData(String msg)
	{
		mMainVersion = "";
		mMsgType = -1;
		mChatData = new ChatData(msg);
		mVoiceData = null;
		mPictureData = null;
		mUtilityData = null;
	}
	
	public MessageData(String version, int bodyType, ChatData chatData,
			ByteStreamData voiceData, ByteStreamData pictureData,
			UtilityData utilityData) 
	{
		mMainVersion = version;
		mMsgType = bodyType;
		mChatData = chatData;
		mVoiceData = voiceData;
		mPictureData = pictureData;
		mUtilityData = utilityData;
	}
	
	public void setVersion(String version)
	{
		mMainVersion = version;
	}
	
	public String getVersion()
	{
		return mMainVersion;
	}
	
	public int getMsgType()
	{
		return mMsgType;
	}
	
	/**
	 * Without chat data this does nothing. getChatMsg likewise returns null and setChatMsg does
	 * nothing.
	 */
	public void setFontData(String fontSize,String fontColor,String fontStyle,String fontName,String fontWeight)
	{
		if(mChatData != null)
			mChatData.setFontData(fontSize,fontColor,fontStyle,fontName,fontWeight);
	}
	
	public ChatData getChatData()
	{
		return mChatData;
	}
	
	public UtilityData getUtilityData()
	{
		return mUtilityData;
	}
	
	public ByteStreamData getPictureData()
	{
		return mPictureData;
	}
	
	public ByteStreamData getVoiceData()
	{
		return mVoiceData;
	}
	
	public void initVoiceData()
	{
		mVoiceData = new ByteStreamData();
	}
	
	public void initPictureData()
	{
		mPictureData = new ByteStreamData();
	}
	
	public void initUtilityData()
	{
		mUtilityData = new UtilityData();
	}
	
	public void setBodyType(int bodyType)
	{
		mMsgType = bodyType;
	}
	
	public int getBodyType()
	{
		return mMsgType;
	}
	
	public void setChatData(ChatData chatData)
	{
		mChatData = chatData;
	}
	
	public String getChatMsg()
	{
		return (mChatData != null)? mChatData.getChatMsg() : null;
	}
	
	public void setChatMsg(String msg)
	{
		if(mChatData != null)
			mChatData.setChatMsg(msg);
	}
	
	// 对聊天信息进行解码
	public MessageData deserialize(String [] infos)
	{
		// Fewer than six fields return null and leave this object unchanged.
		if(infos.length > 5)
		{
			int startIndex = 0;
			// For "1.1|a|b|c|d|e" split on '|', field 0 has a dot, so it becomes the version and
			// chat data starts at index 1. Without a dot the version is kept and reading starts at
			// 0. Other dotted versions return null after mMainVersion has been overwritten.
			if(infos[0].contains("."))
			{
				mMainVersion = infos[0];
				startIndex = 1;
				if(mMainVersion.equals("1.1") || mMainVersion.equals("1.2.1"))
				{
                    try
                    {
                        // mChatData is replaced before decoding, so after a failure it holds the
                        // partly filled new object while null is returned.
                        mChatData = new ChatData();
                        mChatData.deserialize(infos,startIndex);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
				}
				else
				{
					return null;
				}
			}
			else
			{
			    try
			    {
	                mChatData = new ChatData();
	                mChatData.deserialize(infos,startIndex);
			    }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
			}
			
			return this;
		}
		
		return null;
	}
	
}
