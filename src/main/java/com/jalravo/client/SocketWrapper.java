/*
 * Keeps one TCP client connection and its two streams. connect opens it only when no socket
 * exists, through connectServer, which joins host and port into "host:port" for splitUrl to parse
 * back and opens a socket with a 6-second connect timeout before taking both streams. send and
 * receive report failure as false or -1 rather than exceptions. Both close methods release
 * everything and call BaseJsonRequest.ReponseAllListenerOnError; only closeConnect also calls the
 * connection-error callback.
 */
package com.jalravo.client;

import android.util.Log;

import com.jalravo.BaseJsonRequest;
import com.jalravo.message.ProxyInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper {
	public final static int READ = 1;

	public final static int WRITE = 2;

	/**
	 * Bit flags, so READ_WRITE is 3; the open methods compare the mode with == against READ or
	 * WRITE, so a READ_WRITE connection passes both checks.
	 */
	public final static int READ_WRITE = READ | WRITE;
	
	private String mHostAddress = "";

	private int mHostPort = 0;
	
	protected String mLastError = "";

	protected ProxyInfo mProxyInfo = null;
	
	private InputStream mReadStream = null;

	private OutputStream mWriteStream = null;

	private Socket mInternalSocket = null;

	private int mDestPort = 0;

	private String mDestName = "";

	private int mMode = -1;

	/**
	 * Connect timeout in milliseconds given to Socket.connect; it does not bound reads.
	 */
	private int mTimeOut = 6 * 1000;

	private SkyAgentWrapper.OnConnectionError connError;
	public SocketWrapper() {
		
		// Takes the callback SkyAgentWrapper holds at construction time; a later change there is
		// only seen through setConnectionError.
		setConnectionError(SkyAgentWrapper.getInstance().getConnError());
	}
	
	/**
	 * Writes the first len bytes and flushes; returns false when no stream is open, buffer is
	 * null, len is zero or negative, or the write throws an IOException.
	 */
	public boolean send(byte[] buffer,int len) {
		
		try {
			if (mWriteStream != null && buffer != null && len > 0) {
				mWriteStream.write(buffer, 0, len);
				mWriteStream.flush();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the stream's byte count, which may be below len, and -1 both at end of stream and
	 * when no stream is open or reading fails, so callers cannot tell these apart.
	 */
	public int receive(byte[] buffer, int len) {
		try {
			if (mReadStream != null) {
				return mReadStream.read(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public void setConnectionError(SkyAgentWrapper.OnConnectionError connError) {
		this.connError = connError;
	}

	public void closeConnect() {
		Log.d("closeConnect", "closeConnect, " 
				+ android.util.Log.getStackTraceString(new Throwable()));
		try {
			if (mWriteStream != null) {
				mWriteStream.close();
				mWriteStream = null;
			}

			if(mReadStream != null){
				mReadStream.close();
				mReadStream = null;
			}

			if(mInternalSocket != null){
				mInternalSocket.close();
				mInternalSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("closeConnect", "closeConnect failed.");
		}finally{
			mWriteStream = null;
			mReadStream = null;
			mInternalSocket = null;
			BaseJsonRequest.ReponseAllListenerOnError();
			if(connError != null){
				connError.onConnClose();
			}
		}

	}
	
	/**
	 * Same teardown as closeConnect, without the onConnClose callback.
	 */
	public void closeConnectWithOutListener() {
		Log.d("closeConnect", "closeConnect, " 
				+ android.util.Log.getStackTraceString(new Throwable()));
		try {
			if (mWriteStream != null) {
				mWriteStream.close();
				mWriteStream = null;
			}

			if(mReadStream != null){
				mReadStream.close();
				mReadStream = null;
			}

			if(mInternalSocket != null){
				mInternalSocket.close();
				mInternalSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("closeConnect", "closeConnect failed.");
		}finally{
			mWriteStream = null;
			mReadStream = null;
			mInternalSocket = null;
			BaseJsonRequest.ReponseAllListenerOnError();
		}

	}
	
	public String getStrLastError() {
		return mLastError;
	}
	
	public void setProxyInfo(ProxyInfo proxyInfo) {
		mProxyInfo = proxyInfo;
	}

	/**
	 * With a socket already open, returns true for the same host and port without reconnecting and
	 * false for any other target; the caller must close first to switch.
	 */
	public boolean connect(String ip, int port) {
		boolean ret = true;
		Log.d("SkyMessage", "SocketWrapper::launchConnection connect :" 
				+ ip + " scoker==null ?" 
				+ (mInternalSocket == null));
		if (mInternalSocket == null) {
			ret = connectServer(ip, port);
		} else {
			if (mHostAddress.equals(ip) && port == mHostPort) {

			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	private boolean connectServer(String hostAddress, int hostPort) {
		try {
			Log.d("SkyMessage", "SocketWrapper::connectServer" + hostAddress);
			implSocketConnection(hostAddress + ":" + hostPort, READ_WRITE);
			if (mInternalSocket == null) {
				return false;
			}

			mReadStream = openInputStream();

			mWriteStream = openOutputStream();

			// Host and port are stored only after both streams open, so a failed attempt keeps the
			// previous target for reConnect.
			mHostAddress = hostAddress;
			mHostPort = hostPort;
			
			return true;
		} catch (final IOException e) {

			// A socket that was created but failed to connect or open a stream is closed and
			// dropped, leaving isConnected false.
			if(mInternalSocket != null) {
				try {
					mInternalSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			mInternalSocket = null;
			
			e.printStackTrace();
		}
		return false;
	}

	public boolean reConnect() {
		// closeConnect runs first, so listeners see a close before the new attempt.
		closeConnect();

		return connect(mHostAddress, mHostPort);
	}

	public boolean isConnected() {
		return (mInternalSocket != null && mReadStream != null && mWriteStream != null);
	}
	
	public InputStream openInputStream() throws IOException {
		if (mMode == WRITE) {
			throw new IOException("connection is write only");
		}

		return mInternalSocket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		if (mMode == READ) {
			throw new IOException("connection is read only");
		}

		return mInternalSocket.getOutputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return (new DataInputStream(openInputStream()));
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return (new DataOutputStream(openOutputStream()));
	}

	public String getAddress() {
		return mInternalSocket.getInetAddress().toString();
	}

	public String getLocalAddress() {
		return mInternalSocket.getLocalAddress().toString();
	}

	public int getLocalPort() {
		return mInternalSocket.getLocalPort();
	}

	public int getPort() {
		return mInternalSocket.getPort();
	}

	public int getMode() {
		return mMode;
	}

	protected void implSocketConnection(String url, int mode) throws IOException {
		// The mode is stored before connecting, so it holds even when the attempt fails.
		mMode = mode;
		splitUrl(url);
		mInternalSocket = new Socket();
		mInternalSocket.connect(new InetSocketAddress(mDestName, mDestPort), mTimeOut);
		Log.d("SkyMessage", "implSocketConnection " + url);
	}

	protected void splitUrl(String url) {
		int index = url.indexOf(":");
		if (index == -1 || url.length() <= index + 2) {
			throw new IllegalArgumentException("Invalid URL format");
		}
		mDestName = url.substring(0, index);
		String portPart = url.substring(index + 1);
		mDestPort = Integer.parseInt(portPart);
	}
}
