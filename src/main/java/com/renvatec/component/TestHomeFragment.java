/*
 * Shows the home screen: it inflates the layout, moves the shared ExWebView into the homeWebView
 * container and sets up a banner whose search button appears only for a signed-in session. Tapping
 * that button opens the search screen, and resume and pause report the page start and end to
 * analytics. Two dialog helpers ask for an address or a login and open the matching screen when
 * the user confirms.
 */
package com.renvatec.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.HomeSearchActivity1;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.CustomDialog;

public class TestHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page name passed to analytics in onResume and onPause.
     */
    public static String FRAGMENT_TAG = TestHomeFragment.class.getSimpleName();
    public static String noticeRefresh="noticeRefresh";
    public static int ForceRefresh=0;
    private ImageView banner_title;
    private ImageView banner_right_img_btn;
    private View home_banner;
    private View web;

    private String url="http://203.0.113.11/book/homepage.do";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.test_fragment_home, null);
    	
    	Log.v("TAG", "home");
        web = v.findViewById(R.id.homeWebView);
        // attachView adds the shared view to this container, so ExWebView.INSTANCE.init must
        // already have run; the view also leaves any earlier screen's container.
        ExWebView.INSTANCE.attachView(web);
        
        banner_title = (ImageView) v.findViewById(R.id.banner_title);
        banner_right_img_btn = (ImageView) v.findViewById(R.id.banner_right_img_btn);
        home_banner=v.findViewById(R.id.home_banner);
        // A userID of 0 counts as no signed-in user, so the search button is hidden.
        if (Connection.INSTANCE.session.userID==0){
            banner_right_img_btn.setVisibility(View.GONE);

        }else{
            banner_right_img_btn.setVisibility(View.VISIBLE);

        };

        banner_right_img_btn.setOnClickListener(this);
        banner_title.setImageResource(R.drawable.zhiliao);
        banner_right_img_btn.setImageResource(R.drawable.ic_common_search_press);

		Log.e("debug", ""+v);

        return v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         case R.id.banner_right_img_btn:

             // Search opens with type 1, flag 3 and the user ID as a string; the transition call
             // then swaps in the open_exit and open_enter animations.
             Intent intent=new Intent(getActivity(), HomeSearchActivity1.class);
                intent.putExtra("type","1");
                intent.putExtra("flag", "3");
                intent.putExtra("userid", Connection.INSTANCE.session.userID+"");
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.open_exit, R.anim.open_enter);
            break;

        default:
            break;
    }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics sees each span in which this fragment is
        // in the foreground.
        AnalysisUtils.onPageStart(FRAGMENT_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalysisUtils.onPageEnd(FRAGMENT_TAG);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Asks for an address and opens the address screen on confirm.
     */
    private void showHotDialog() {
        final Context context=getActivity();
    final  CustomDialog dialog=new CustomDialog(context,context.getString(R.string.need_address_prompt),context.getString(R.string.need_address_negative),context.getString(R.string.need_address_positive));
        dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
            @Override
            public void chooseType(int type) {
                // Type 0 only dismisses; type 1 opens the address screen with from set to 5, then
                // dismisses.
                switch(type){
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        Intent intent=new Intent(context,JAPExchangeAddressActivity.class);
                        intent.putExtra("from",5);
                        context.startActivity(intent);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }
    /**
     * Asks for login and opens the login screen on confirm.
     */
	  private void showBDDialog(final long actID) {
        final Context context=getActivity();
        final CustomDialog dialog=new CustomDialog(context,context.getString(R.string.need_login_prompt),context.getString(R.string.need_login_negative),context.getString(R.string.need_login_positive));
        dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
            @Override
            public void chooseType(int type) {
                switch(type){
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        Intent intent=new Intent(context, LoginActivity.class);
                        intent.putExtra("from",5);
                        intent.putExtra("actID",actID);
                        context.startActivity(intent);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }


}
