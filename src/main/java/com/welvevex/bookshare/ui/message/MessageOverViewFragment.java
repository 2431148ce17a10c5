package com.welvevex.bookshare.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.User;
import com.jalravo.im.book.message.SystemMessage;
import com.jalravo.im.cache.RecentlyMessageTable;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.borrow.BorrowAddrActivity;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.ImMoreView;
import com.welvevex.bookshare.view.emotion.EmotionHtml;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessageOverViewFragment extends BaseFragment implements MessageManager.OnRecentlyMessageChangeListener, BorrowProcessManager.OnBorrowChangeListener{

	public static String FRAGMENT_TAG = MessageOverViewFragment.class.getSimpleName();

    private String ACTIVITY_TAG = "001001006001";

	private TextView titleView;

	private ImageView plus;

	private ListView listView;

	private List<RecentlyMessageTable.RecentlyMessage> messages;

	private ListAdapter adapter;

	private AlertDialog deleteDialog;
	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd");



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_recentlymsg, null);
        Log.v("TAG", "message");
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		findViews();
		init();
		setListener();

		BorrowProcessManager.Instance().addChangeListener(this);
	}

	private void findViews() {

		titleView = (TextView)getView().findViewById(R.id.activity_name);
		titleView.setText(R.string.message);

		plus = (ImageView)getView().findViewById(R.id.banner_right_img_btn);

		plus.setImageResource(R.drawable.ic_common_plus_press);
		listView = (ListView)getView().findViewById(R.id.lv_recently);

		plus.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ImMoreView.popUp(getActivity(), listView);
			}
		});

        Button btn = (Button)getView().findViewById(R.id.bt_test);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BorrowAddrActivity.class);
                getActivity().startActivity(intent);
            }
        });
	}

	SimpleDateFormat hourSf = new SimpleDateFormat("HH:mm");

	private String getTimerText(long time) {

		SimpleDateFormat dateSf = new SimpleDateFormat(
				getString(R.string.year_format));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

		String text = "";
		if (nowYear == year && nowMonth == month && nowDay == day) {
			text = hourSf.format(calendar.getTime());
		} else {

			Calendar curDay = Calendar.getInstance();
			curDay.set(nowYear, nowMonth, nowDay, 0, 0, 0);
			curDay.set(Calendar.MILLISECOND, 0);
			Calendar timeDay = Calendar.getInstance();
			timeDay.set(year, month, day, 0, 0, 0);
			timeDay.set(Calendar.MILLISECOND, 0);
			int dayNum = (int) Math.round((curDay.getTimeInMillis() - timeDay
					.getTimeInMillis()) / (double) (1000 * 60 * 60 * 24));

			if (dayNum <= 1 && dayNum >= 0) {
				text = getString(R.string.im_yestoday,
						hourSf.format(calendar.getTime()));
			} else if (dayNum >= 2 && dayNum <= 7) {
				int num = calendar.get(Calendar.DAY_OF_WEEK);
				switch (num) {
				case 1:
					text = getString(R.string.date_7_only,
							hourSf.format(calendar.getTime()));
					break;
				case 2:
					text = getString(R.string.date_1_only,
							hourSf.format(calendar.getTime()));
					break;
				case 3:
					text = getString(R.string.date_2_only,
							hourSf.format(calendar.getTime()));
					break;
				case 4:
					text = getString(R.string.date_3_only,
							hourSf.format(calendar.getTime()));
					break;
				case 5:
					text = getString(R.string.date_4_only,
							hourSf.format(calendar.getTime()));
					break;
				case 6:
					text = getString(R.string.date_5_only,
							hourSf.format(calendar.getTime()));
					break;
				case 7:
					text = getString(R.string.date_6_only,
							hourSf.format(calendar.getTime()));
					break;
				}
			} else {
				text = dateSf.format(calendar.getTime());
			}
		}
		return text;
	}

	private void init() {
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

    private void logMessage() {
        if(messages != null) {

            for (RecentlyMessageTable.RecentlyMessage msg:messages) {
                long l = (msg.getFromId() == UserManager.Instance().getImUserId()) ? msg.getToId() : msg.getFromId();
                Log.d("SkyMesssage", "ct:"+ msg.getContent() + ",bkId" + msg.getBookId() + ",chatId,"+l + "," + msg.getTip());
            }
        }
    }

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecentlyMessageTable.RecentlyMessage item = messages.get(position);
				// 10000001 is the system account
				if (item.getFromId() == 10000001L) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SysMessageActivity.class);
					startActivity(intent);
				} else {
					int msgType = item.getMsgType();

					long l = (item.getFromId() == UserManager.Instance()
							.getImUserId()) ? item.getToId() : item.getFromId();
					Intent intent = new Intent();
					intent.setClass(getActivity(), MessageActivity.class);
					intent.putExtra("msgType",
							msgType);
					intent.putExtra("chatId", l);
					intent.putExtra("bookId",
							item.getBookId());
					startActivity(intent);
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity(), AlertDialog.THEME_HOLO_LIGHT);

				final RecentlyMessageTable.RecentlyMessage item = messages.get(position);

				builder.setItems(
						new CharSequence[] { getString(R.string.delete_chat) },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								if (item.getFromId() == 10000001L) {
									RedpointManager.readSysMessage();

								}
								MessageManager.Instance().removeRecentyMessage(
										item.getBookId(), item.getFromId(),
										item.getToId());
							}
						});
				deleteDialog = builder.create();
				deleteDialog.show();
				return true;
			}

		});
		MessageManager.Instance().registerRecentlyMessageChange(this);
	}

	private void setUserQueryImage(final WeakReference<ImageView> imgViewRef,
			final TextView view, final long userId) {

		CacheManager.Instance().query(userId, 2,
				User.class, new CacheManager.OnQueryListener<User>() {

					public void onQuery(User user) {
						if (user != null) {
							ImageView imgView = imgViewRef.get();
							if (imgView != null && !Long.valueOf(userId).equals(imgView.getTag())) {
								return;
							}
							if (imgView != null) {
								ImageCacheUtils.Instance().displayImageUser(
										user.getFaceURL(), imgView);
							}
							view.setText(user.getNickName());
						}
					}

					
				});

	}

	private void setBookQueryImage(final WeakReference<ImageView> imgViewRef,
			final WeakReference<TextView> txtViewRef, final ViewHolder holder,
			long bookId) {
		CacheManager.Instance().query(bookId, 3,
				Borrow.class, new CacheManager.OnQueryListener<Borrow>() {

					public void onQuery(Borrow borrow) {
						if (borrow != null) {
							ImageView imgView = imgViewRef.get();
							if (imgView != null) {
								ImageCacheUtils.Instance().displayBookImage(
										borrow.getBookpicurl(), imgView);
							}

							holder.tv_title.setText(borrow.getName());

							TextView txtView = txtViewRef.get();
							if (txtView != null && getActivity() != null) {

								txtView.setText(BorrowProcessManager
										.Instance().getActionStateText(borrow,
												getActivity()));

							}
						}
					}
				});

	}

	private String getDateStr(long time) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);

		if (year == nowYear) {
			return format.format(calendar.getTime());
		} else {
			return yearFormat.format(calendar.getTime());
		}

	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater = getActivity().getLayoutInflater();

		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public int getViewTypeCount() {

			return 2;
		}

		public int getItemViewType(int position) {
			RecentlyMessageTable.RecentlyMessage item = messages.get(position);

			if (isValidateBorrowId(item.getBookId())
					&& item.getFromId() != 10000001L)
				return 1;
			else
				return 0;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(R.layout.list_recentlymsg,
							parent, false);

				} else {
					convertView = inflater.inflate(
							R.layout.list_recentlymsg_book, parent, false);
				}
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.img_mark);
				holder.redImg = (TextView) convertView
						.findViewById(R.id.img_red);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecentlyMessageTable.RecentlyMessage item = messages.get(position);

			if (item.getFromId() == 10000001L) {

				holder.tv_content.setText(item.getTip());
				holder.tv_status.setVisibility(View.INVISIBLE);
				holder.imgView.setTag(null);
				holder.imgView.setImageResource(R.drawable.logo_im);
				holder.tv_title.setText(R.string.im_sys_title);

				if (item.getUnReadNum() > 0) {
					holder.redImg.setVisibility(View.VISIBLE);
					if (item.getUnReadNum() > 99) {
						holder.redImg.setText("99+");
					} else {
						holder.redImg.setText(item.getUnReadNum() + "");
					}
				} else {
					holder.redImg.setVisibility(View.INVISIBLE);
				}

			} else {

				// 2.跟人相关字段的设置

				// type 0 and 4 go through the emotion renderer, 9 is voice
				if (item.getType() == 0 || item.getType() == 4) {
					EmotionHtml.Instance().setText(item.getContent(), holder.tv_content);
				} else if (item.getType() == 9) {
					holder.tv_content.setText(R.string.im_voice);
				} else if (item.getType() >= 100) {
					holder.tv_content.setText(item.getContent());
				}

				if (item.getUnReadNum() > 0) {
					holder.redImg.setVisibility(View.VISIBLE);
					if (item.getUnReadNum() > 99) {
						holder.redImg.setText("99+");
					} else {
						holder.redImg.setText(item.getUnReadNum() + "");
					}
				} else {
					holder.redImg.setVisibility(View.INVISIBLE);
				}

				long chatId = item.getFromId();

				if (chatId == UserManager.Instance().getImUserId()) {

					chatId = item.getToId();

				}

				holder.imgView.setImageResource(R.drawable.ic_me_userhead_default);
				holder.imgView.setTag(chatId);

				setUserQueryImage(new WeakReference<ImageView>((holder.imgView)),
						holder.tv_title, chatId);
				holder.tv_status.setVisibility(View.INVISIBLE);
			}

			// 这里是相同的区域
			holder.tv_date.setText(getTimerText(item.getTime()));
			
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_date;
		TextView tv_status;
		ImageView imgView;
		TextView redImg;
	}

    @Override
    public void onResume() {

        super.onResume();

        AnalysisUtils.onPageStart(ACTIVITY_TAG);

        messages = MessageManager.Instance().getRecentlyMessages();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


	@Override
	public void onPause() {
		super.onPause();
        AnalysisUtils.onPageEnd(ACTIVITY_TAG);
	}


    @Override
    public void onDestroyView() {
        BorrowProcessManager.Instance().removeChangneListener(this);
        super.onDestroyView();
    }

    private boolean isValidateBorrowId(long borrowId) {
	    return borrowId != 0 && borrowId != -1;
    }

	public void onRecentlyMessageChange(List<RecentlyMessageTable.RecentlyMessage> messages) {
		this.messages = messages;

        // 查看第一条消息，如果是借书相关的消息。
        if (messages.size() > 0) {
            RecentlyMessageTable.RecentlyMessage msg = messages.get(0);
            if (msg.getFromId() == 10000001L) {
                if (msg.getSysMsgType() == 1) {
                    // 解析借书信息
                    SystemMessage sys = SystemMessage.toObj(msg.getContent());
                    SystemMessage.BorrowData data = (SystemMessage.BorrowData)sys.data;
                    if (isValidateBorrowId(data.borrowId)) {
                        // 更新当前的借书消息。
                        BorrowProcessManager.Instance().onNewBorrowMesageCome(data.borrowId);
                    }
                }
            }
        }

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    }

	public void updateBorrow(long borrowId) {
		for (RecentlyMessageTable.RecentlyMessage message : messages) {
			if (message.getBookId() == borrowId)
				break;
		}

	}

	@Override
	public void onDetach() {
		MessageManager.Instance().cancelRecentlyMessageChange(this);
		super.onDetach();
	}

	public void onBorrowChange(Borrow borrow) {


        // 更新显示
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
	}
}
