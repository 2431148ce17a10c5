/*
 * A test screen whose buttons drive the messaging and network client by hand. On creation it sets
 * up the view, then initialises the WindnetManager singleton with this activity and sets its
 * server endpoint. Two buttons open a connection and, in its finish callback, ask the auth class
 * for a verification code and pass it to startLogin. Other buttons open the recent-messages
 * screen, upload a file from app storage, run a cache query, or open a chat for a typed id. The
 * two interface callbacks only log what they receive.
 */
package com.jalravo.uitest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jalravo.BaseFileRequest;
import com.jalravo.BaseJsonRequest;
import com.jalravo.R;
import com.jalravo.WindnetManager;
import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.response.ResponseSendMsg;
import com.jalravo.im.screens.MessageActivity;
import com.jalravo.im.screens.RecentlyMessageActivity;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.loginmode.ImageRequest;
import com.jalravo.loginmode.ImageResponse;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.loginmode.PhoneAuthenticodeResponse;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.GlobalConfig;

import java.io.File;

public class MainActivity extends Activity implements ISkyMsgDelegate,ISkyDataListener
{

	private boolean isTo;

	private Button login;
	private Button fetchLogin;
	private Button imlogin;
	private Button imMsg;
	private Button imSendFile;
	
	private Button button1;
	private Button button2;
	private Button button3;
	private EditText editText;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startWindnet();
		findViews();
		
		// Click handlers only run after onCreate returns, so every handler below sees a manager
		// that has already been initialised and given its endpoint.
		WindnetManager.Instance().init(this);
		WindnetManager.Instance().setIpAndPort("10.101.1.165", 8443);

	}

	private void findViews()
	{
		login = (Button) findViewById(R.id.btn_login);
		fetchLogin = (Button) findViewById(R.id.btn_fetchlogin);
		imlogin = (Button) findViewById(R.id.btn_imlogin);
		imMsg = (Button) findViewById(R.id.btn_immessage);
		imSendFile = (Button) findViewById(R.id.btn_sendfile);
		
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		editText = (EditText) findViewById(R.id.editText1);
		
		login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, RecentlyMessageActivity.class);
				startActivity(intent);
			}
		});
		
		fetchLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If the file is missing, File.length() returns 0, so imgLen is sent as "0" and
				// the upload is still attempted.
				String path = getFilesDir()+"/message/1.jpg";
				ImageRequest img = new ImageRequest();
				img.uid = UserManager.Instance().getUserId() + "";
				img.imgLen = new File(path).length()+"";
				// 1005 is the value of GlobalConfig.AUTH_APPCLASS.
				BaseFileRequest request = new BaseFileRequest(1005,605,img,path);
				request.postRequest(ImageResponse.class,new BaseJsonRequest.OnResponseListener<ImageResponse>(){
					@Override
					public void onResponse(ImageResponse t)
					{
						// A null response is skipped, so only a real response has its errCode
						// logged.
						if(t != null)
						Log.d("SkyMessage", t.errCode+"");
					}});
			}
		});
		imlogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imLogin();
			}
		});
		
		imSendFile.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				CacheManager.Instance().query(64, 3, Borrow.class, new CacheManager.OnQueryListener<Borrow>()
				{
					@Override
					public void onQuery(Borrow t)
					{
					
					}});
				
		
			}
			
		});
		
		button1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The code request runs inside the finish callback, so it is sent only after the
				// connection attempt ends. It runs whatever isSuccess says.
				WindnetManager.Instance().launchConnection(getApplicationContext(), new WindnetManager.OnConnectionFinish()
				{
					@Override
					public void onConnectionFinish(boolean isSuccess)
					{
						PhoneAuthenticodeRequest request = new PhoneAuthenticodeRequest();
						request.params.phoneNumber = "13800000001";
						request.params.smsFlag = 0;
						// sendRequest hands back the parsed response as its return value.
						// startLogin is called with its verify code only when that value is
						// non-null.
						PhoneAuthenticodeResponse response = 
								WindnetManager.Instance().sendRequest(GlobalConfig.AUTH_APPCLASS, 
										602, request, 
										PhoneAuthenticodeResponse.class);
						if(response != null)
							WindnetManager.Instance().startLogin("13800000001", 
									response.results.verifyCode,null);
					}
				});
			}
		});
		
		button2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike button1, this sets the endpoint again before connecting. button1 relies
				// on the value set in onCreate.
				WindnetManager.Instance().setIpAndPort("10.101.1.165", 8443);
				
				WindnetManager.Instance().launchConnection(getApplicationContext(), new WindnetManager.OnConnectionFinish()
				{	
					@Override
					public void onConnectionFinish(boolean isSuccess)
					{
						PhoneAuthenticodeRequest request = new PhoneAuthenticodeRequest();
						request.params.phoneNumber = "13800000002";
						request.params.smsFlag = 0;
						PhoneAuthenticodeResponse response = WindnetManager.Instance().sendRequest(GlobalConfig.AUTH_APPCLASS, 
								602, request, 
								PhoneAuthenticodeResponse.class);
						if(response != null)
							WindnetManager.Instance().startLogin("13800000002", 
									response.results.verifyCode,null);
					}
				});
			}
		});
		
		button3.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				String sid = editText.getText().toString();
				// Blank input is ignored, and so is text that is not an int.
				if(sid == null ||sid.trim().length() == 0)
					return;
				int id;
				try
				{
					// Text outside the int range also throws NumberFormatException and is ignored.
					// For example, "3000000000" opens nothing.
					id = Integer.parseInt(sid);
				}
				catch(NumberFormatException e)
				{
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MessageActivity.class);
				// The id is widened to long for the chatId extra, so the receiving screen must
				// read it as a long.
				intent.putExtra("chatId", (long)id);
				intent.putExtra("msgType", 1);
				startActivity(intent);
			}
		});
		
		
	}

	private void startWindnet()
	{
	}

	private void login()
	{
	}

	private void fetchLoginInfo()
	{
		Log.d("SkyMessage", "fetchLoginInfo ");
	}

	private void imLogin()
	{
	}
	@Override
	public void onSkyMessageReceive(SkyMessage sky)
	{
		Log.d("SkyMessage", "fetchLoginInfo ");
	}
	@Override
	public void OnSkyCallback(SkyCallbackData data)
	{
		// Only the first item is read, and it is cast to ResponseSendMsg. Any other type at index
		// 0 throws ClassCastException.
		if(data.getData() != null && data.getData().size() > 0)
		{
			ResponseSendMsg msg = (ResponseSendMsg) data.getData().get(0);
			Log.d("SkyMessage", "OnSkyCallback:"+msg.getSendMsgTime());
		}
	}
}
