/*
 * Shows the images whose URIs arrive in the "mImageUris" string-array extra as a swipeable pager
 * of zoomable photos. A page counter and a seek bar stay in step with the current page. The
 * adapter inflates each page and loads its image through Universal Image Loader, and the load
 * events drive the activity's loading indicator. Tapping a photo shows the seek bar panel. The
 * adapter's shared Handler and Runnable hide the panel five seconds after the last tap or page
 * change, and onDestroy cancels any pending hide.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.king.photo.util.Res;
import com.king.photo.zoom.PhotoView;
import com.king.photo.zoom.PhotoViewAttacher;
import com.king.photo.zoom.ViewPagerFixed;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;

public class OnlineAlbumReadingActivity extends BaseActivity {

    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    private String[] mImageUris;
    private View seekBarPanel;
    private int mNumOfImages;
    private SeekBar seekBar;
    private TextView pageNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("activityname", "oncreate:" + this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_album_reading);
        baseInitViews();
        mImageUris = getIntent().getStringArrayExtra("mImageUris");
        // Without the extra only the toast appears: no views are bound and adapter stays null,
        // which is why onDestroy checks it.
        if(mImageUris == null) {
            ToastUtils.showShort(this,R.string.no_data);
        } else {
            mNumOfImages = mImageUris.length;
            initViews();
            bindEvent();
        }
    }

    /**
     * 初始化view
     */
    private void initViews(){

        pager = (ViewPagerFixed) findViewById(R.id.viewPagerFixed);
        seekBarPanel = findViewById(R.id.seekBarPanel);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        pageNum = (TextView) findViewById(R.id.pageNum);
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/katong.ttf");
        pageNum.setTypeface(fontFace);
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {

        pager.setOnPageChangeListener(pageChangeListener);
        adapter = new MyPageAdapter(this, mImageUris);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(Res.getDimenID("ui_10_dip")));
        seekBarPanel.setVisibility(View.GONE);
        // The first page's counter is set directly here; after that, onPageSelected and the seek
        // bar keep it current.
        pageNum.setText("1/" + mNumOfImages);
        // The maximum is the image count n, not n-1, so progress runs from 0 to n. Page i maps to
        // progress i, except that the last page uses n so the thumb reaches the far end. With 5
        // images, pages 0 to 3 use progress 0 to 3 and page 4 uses 5.
        seekBar.setMax(mNumOfImages);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.d("onProgressChanged progress = " + progress + ", fromUser = " + fromUser);
                int index = progress;
                // Only user drags act here. Programmatic setProgress calls arrive with fromUser
                // false and are skipped, and progress n is skipped too because there is no page n.
                if(fromUser && index < mNumOfImages){
                    LogUtils.d("setCurrentIndex index = " + index);
                    // Landing on n-1 (the last page) pushes the thumb to n, the same value
                    // onPageSelected sets. With 5 images, a drag to 4 shows "5/5" and moves the
                    // thumb to 5.
                    if(index+1 == mNumOfImages){
                        seekBar.setProgress(progress+1);
                    }
                    pageNum.setText((index + 1) + "/" + mNumOfImages);
                    pager.setCurrentItem(index);
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            LogUtils.d("onPageSelected arg0 = " + arg0);
            // This mirrors the seek bar mapping: each page but the last sets progress to its
            // index, and the last sets index+1, which equals the seek bar maximum.
            if(arg0+1 < mNumOfImages){
                LogUtils.d("setProgress index = " + arg0);
                seekBar.setProgress(arg0);
            } else {
                LogUtils.d("setProgress (index + 1) = " + (arg0+1));
                seekBar.setProgress(arg0+1);
            }
            pageNum.setText((arg0+1)+"/"+mNumOfImages);
            // Paging while the panel is visible restarts its hide timer, so the panel disappears
            // five seconds after the last page change.
            if(seekBarPanel.getVisibility() == View.VISIBLE){
                //移除原有的Runnable回调，再重新设置5秒延迟。
                adapter.handle.removeCallbacks(adapter.r);
                adapter.handle.postDelayed(adapter.r, 5000);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    @Override
    protected void onDestroy() {

        Log.d("activityname", "onDestroy:" + this.getClass().getName());
        // Removing the pending Runnable stops a delayed hide from touching the panel after
        // destruction; adapter is null when the extra was missing.
        if (adapter != null) {
            adapter.handle.removeCallbacks(adapter.r);
        }
        super.onDestroy();
    }

    /**
     * A single adapter serves every page, and it shares its public handle and r with
     * onPageSelected and onDestroy. That gives one hide timer for the whole screen, not one per
     * page.
     */
    class MyPageAdapter extends PagerAdapter {

        private String[] imageUris;
        private LayoutInflater inflater;
        public Handler handle = new Handler();
        public Runnable r = new Runnable() {
            @Override
            public void run() {
                seekBarPanel.setVisibility(View.GONE);
            }
        };

        public MyPageAdapter(Context context, String[] imageUris) {
            this.inflater = LayoutInflater.from(context);
            this.imageUris = imageUris;
        }

        /**
         * Removes the view that instantiateItem added and returned; the cast relies on the
         * container being the ViewPagerFixed this adapter is set on.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPagerFixed) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout is inflated with attachToRoot false and added explicitly below. The
            // returned object is therefore the page view itself, and isViewFromObject can compare
            // by identity.
            View imageLayout = inflater.inflate(R.layout.item_image_viewpager, container, false);
            assert imageLayout != null;
            PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoView);
            final String uri = imageUris[position];
            ImageLoader.getInstance().displayImage(uri, photoView, ImageCacheUtils.Instance().defaultOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // Failure, completion and cancellation all clear the loading indicator, so it
                    // is cleared however a load ends.
                    hideLoadView();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    hideLoadView();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    hideLoadView();
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
                    LogUtils.d("arg2 = " + arg2 +", arg3 = " + arg3);
                    // The indicator shows while the current amount is below the total and clears
                    // once they match: 40 of 100 shows it, and 100 of 100 hides it.
                    if(arg2 < arg3) {
                        showLoadView();
                    } else {
                        hideLoadView();
                    }
                }
            });
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    seekBarPanel.setVisibility(View.VISIBLE);
                    //移除原有的Runnable回调，再重新设置5秒延迟。
                    handle.removeCallbacks(r);
                    handle.postDelayed(r, 5000);
                }
            });
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getCount() {
            return imageUris.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void showLoadView() {
            startLoad();
        }

        private void hideLoadView() {
            loadSuccess();
        }
    }
}
