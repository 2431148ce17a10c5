/*
 * Decodes a publish-info body: a 2-byte length, that many raw bytes appended to publishInfoStream,
 * then a 2-byte subscribe id. Any read failure, including too few bytes, makes it return false.
 */
package com.jalravo.message;

public class PublishInfoMessage extends SkyMessage {
	
	
	private PacketStream publishInfoStream = new PacketStream();
	public PacketStream getPublishInfoStream() {
		return publishInfoStream;
	}
	public short getSubscribeId() {
		return subscribeId;
	}
	private short subscribeId;
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int totalLen) {
		PacketStream stream = new PacketStream(buf, pos, totalLen, false);
		try {
			
			int publishInfoLen = stream.readShort();
			byte[] publishInfoBuf = new byte[publishInfoLen];
			stream.read(publishInfoBuf);
			// Appends, so a second deserialize on the same instance adds to the earlier bytes.
			publishInfoStream.write(publishInfoBuf);
			
			subscribeId = (short)stream.readShort();
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}finally {
			stream.close();
		}
		
		return true;
	}
	
	
}
