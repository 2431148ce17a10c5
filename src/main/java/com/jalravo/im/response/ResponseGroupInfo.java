/*
 * Parses a group-info reply into an array of GroupInfoData. After the 16-byte header and a return
 * code with text, a code of 0 is followed by a short group count; each group has an int id, a list
 * of property pairs mapped onto group fields by id, and a list of members, each with its own
 * property pairs. Property pairs are read in full by getGroupExtendInformations before the switch
 * applies them, and ids the switch does not list are read and dropped.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.GroupMemberData;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 群组信息响应结果类
 */
public class ResponseGroupInfo extends SkyMessage
{
	private short					mRetCode;
	private String					mRetMsg;
	
	/**
	 * Stays null when the group count is zero or below, even though the parse then succeeds.
	 */
	private GroupInfoData[]			mGroupInfoList			= null;
	/**
	 * Gains this object on each successful parse, so parsing twice into one instance lists it
	 * twice.
	 */
	private ArrayList<ResponseGroupInfo>		mResult	= new ArrayList<ResponseGroupInfo>();
	
	public GroupInfoData[] getGroupInfoList()
	{
		return mGroupInfoList;
	}
	
	
	/**
	 * Reads length pairs, each an int property id and a length-prefixed string value, in stream
	 * order; a short stream throws mid-way and the pairs read so far are lost.
	 */
	private ExtendInformation[] getGroupExtendInformations(PacketStream ps, int length) throws IOException, PacketStreamException
	{
		ExtendInformation[] ges = new ExtendInformation[length];
		for (int k = 0; k < length; k++)
		{
			ExtendInformation ge = new ExtendInformation();
			ge.propId = ps.readInt();
			ge.propValue = ps.readString(ps.readShort());
			ges[k] = ge;
		}
		return ges;
	}
	
	public class ExtendInformation
	{
		public int	propId;
		public String	propValue;
	}
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		try
		{
			// return code
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			// A non-zero code reads nothing more and ends in return false.
			if (mRetCode != 0)// 失败
			{
			}
			else
			{
				short size = ps.readShort();
				if (size > 0)
				{
					mGroupInfoList = new GroupInfoData[size];
					for (int i = 0; i < size; i++)
					{
						GroupInfoData groupInfo = new GroupInfoData();
						
						groupInfo.c_groupId = ps.readInt();
						// group ExtendInformation
						short gInfoInt = ps.readShort();
						if (gInfoInt > 0)
						{
							ExtendInformation[] ges = getGroupExtendInformations(ps, gInfoInt);
							for (int j = 0; j < ges.length; j++)
							{
								ExtendInformation ge = ges[j];
								switch (ge.propId)
								{
								case 1:
									// Numeric values go through Integer.parseInt or
									// Byte.parseByte; text that is not a number in range throws
									// NumberFormatException, which the generic catch turns into
									// return false, so a value of 300 for property 3 fails because
									// a byte holds only -128 to 127.
									groupInfo.a_CreateUser = Integer.parseInt(ge.propValue);
									break;
								case 2:
									groupInfo.b_CreateTime = ge.propValue;
									break;
								case 3:
									groupInfo.e_grouptype = Byte.parseByte(ge.propValue);
									break;
								case 4:
									groupInfo.f_groupDescription = ge.propValue;
									break;
								case 5:
									groupInfo.g_headPotraitId = Byte.parseByte(ge.propValue);
									break;
								case 6:
									groupInfo.h_groupBulletin = ge.propValue;
									break;
								case 7:
									groupInfo.i_GroupStatus = Byte.parseByte(ge.propValue);
									break;
								case 8:
									groupInfo.d_groupName = ge.propValue;
									break;
								}
							}
						}
						// user ExtendInformation
						short usInfoInt = ps.readShort();
						// Zero or below leaves n_groupMembers unset.
						if (usInfoInt > 0)
						{
							GroupMemberData[] groupMembers = new GroupMemberData[usInfoInt];
							for (int l = 0; l < usInfoInt; l++)
							{
								GroupMemberData groupMember = new GroupMemberData();
								groupMember.aa_aImUserId = ps.readInt();
								groupMember.bu_memberClass = ps.readByte();
								short temp = ps.readShort();
								if (temp > 0)
								{
									ExtendInformation[] usInfos = getGroupExtendInformations(ps, temp);
									for (int k = 0; k < usInfos.length; k++)
									{
										ExtendInformation usInfo = usInfos[k];
										switch (usInfo.propId)
										{
										case 2:
											groupMember.ab_signature = usInfo.propValue;
											break;
										case 14:
											groupMember.an_company = usInfo.propValue;
											break;
										case 15:
											groupMember.ao_department = usInfo.propValue;
											break;
										case 16:
											groupMember.ap_position = usInfo.propValue;
											break;
										case 24:
											groupMember.ax_userRank = Byte.parseByte(usInfo.propValue);
											break;
										case 34:
											// Property 34 overwrites the member id read from the
											// stream at the start of the record.
											groupMember.aa_aImUserId = Integer.parseInt(usInfo.propValue);
											break;
										case 35:
											groupMember.bi_iMUserMailAlias = usInfo.propValue;
											break;
										case 37:
											groupMember.bk_cRMUserId = usInfo.propValue;
											break;
										case 38:
											groupMember.bl_name = usInfo.propValue;
											break;
										case 39:
											groupMember.bm_userStatus = Byte.parseByte(usInfo.propValue);;
											break;
										case 51:
											groupMember.ca_imUserPhoneStatus = Byte.parseByte(usInfo.propValue);;
											break;
										}
									}
								}
								groupMembers[l] = groupMember;
							}
							groupInfo.n_groupMembers = groupMembers;
						}
						mGroupInfoList[i] = groupInfo;
					}
				}
				// Reached with code 0 only, including when the group count was zero.
				mResult.add(this);
				return true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public ArrayList getResult()
	{
		return mResult;
	}
}
