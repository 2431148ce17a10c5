/*
 * Runs a screen where the user picks up to nine photos, enters a title, may select tags, and
 * publishes a course item. The shared Bimp.tempSelectBitmap list holds the selected image paths.
 * Each path is decoded into a downsampled Bitmap stored in bitmaps at the same index, so every
 * removal must touch both lists. On publish, the title, tag ids, last location fix and textId
 * extra go to CoursePublishRequest.publishCourse. A successful reply returns a showid, and each
 * bitmap is then JPEG-compressed into an upload keyed to it. onUploadImgRequest counts the
 * successful uploads down and finishes the screen with result code 101 after the last one.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.TagInfo;
import com.king.photo.util.Bimp;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.MultiTagLayout;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;
import com.welvevex.bookshare.view.TagView;
import com.selmetix.customizedata.Launcher;
import com.selmetix.second.UploadImg;
import com.selmetix.second.UploadImgRequest;
import com.selmetix.ui.CommunicationData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CoursePublishActivity extends BaseActivity {
    private String ACTIVITY_TAG = "001001010001";
    public static final String FILE_IMAGE_NAME = "one_course.jpg";
    /**
     * Upper bound on grid cells. getCount caps at this value, so once nine images are selected the
     * trailing add cell is no longer shown.
     */
    public static final int max_size = 9;
    /**
     * Target decode width in pixels. decode halves wider images until they fit, so a decoded
     * bitmap can end up well under this width.
     */
    private int MAX_IMG_WIDTH = 1024;
    /**
     * Size limit in kilobytes for compressBitmap. Its check uses integer division, so any output
     * under 301 KB passes.
     */
    private int MAX_IMG_SIZE = 300;
    private GridView gridView;
    /**
     * Decoded thumbnails shown in the grid, kept index-aligned with Bimp.tempSelectBitmap.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private GridViewAdapter gridAdapter;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;

    /**
     * View tag of the currently selected TagView, and its index in multiTags. The selection
     * listener uses them to deselect the previous tag, so only one tag stays highlighted.
     */
    private String selTag;
    private int tagIndex;
    private MultiTagLayout multiTags;
    private View container;
    private EditText editText;

    /**
     * Written by MyLocationListener. Both stay 0.0 if no fix has arrived by the time the user
     * publishes.
     */
    private double longitude, latitude;
    private boolean requestLocation;
    private CacheManager.OnQueryListener<TagInfo> listener;

    private Dialog dialog;
    /**
     * Comes from the textId intent extra, and is 0 when no extras are present.
     */
    private long txtId;
    /**
     * Starts at 0 and is replaced by the showid the server returns, which then keys every image
     * upload.
     */
    private long showId;
    /**
     * Number of uploads still awaited. It is set to the bitmap count after a successful publish
     * and decremented for each successful upload result.
     */
    private int imgUploadCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursepublish);
        baseInitViews();
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);

        // findViews must run before bindEvent, because bindEvent attaches the adapter and
        // listeners to the views it looks up.
        findViews();
        bindEvent();
        requestTag();
        initLocation();
    }

    private void findViews() {
        setActivityTag(ACTIVITY_TAG);
        gridView = (GridView) findViewById(R.id.gv_image);
        multiTags = (MultiTagLayout) findViewById(R.id.mtl);
        container = findViewById(R.id.rl_container);
        editText = (EditText) findViewById(R.id.ed_text);
    }

    private void bindEvent() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        banner_right_btn.setText(R.string.textview_publish);
        banner_right_btn.setTextColor(getResources().getColor(R.color.banner_right_color));
        banner_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPublish();
            }
        });

        gridAdapter = new GridViewAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While fewer than nine images exist, the grid has one more cell than bitmaps. The
                // position equal to bitmaps.size() is therefore the plus cell, and with nine
                // images no such position exists.
                if (position == bitmaps.size()) {
                    //说明是最后一个
                    PhotoOriginPickWindow.showPhotoPopup(CoursePublishActivity.this, FILE_IMAGE_NAME, container);
                } else {
                    // Removes the entry at the same index from both lists so they stay aligned,
                    // then recycles the bitmap to free its pixel memory before the grid redraws.
                    Bitmap map = bitmaps.remove(position);
                    Bimp.tempSelectBitmap.remove(position);
                    map.recycle();
                    gridAdapter.notifyDataSetChanged();
                    gridAdapter.updateGridViewHeightBasedOnItems();
                }
            }
        });
        multiTags.setOnItemSelectListener(new MultiTagLayout.OnItemSelectChangeListener() {
            @Override
            public void onItemSelectChange(View v, int index) {
                // Enforces single selection by hand. The first pick is recorded; picking a
                // different tag deselects the recorded index and records the new one. Reselecting
                // the same tag changes nothing here.
                if (selTag == null) {
                    selTag = (String) v.getTag();
                    tagIndex = index;
                } else if (!v.getTag().equals(selTag)) {
                    multiTags.setItemSelect(tagIndex, false);
                    selTag = (String) v.getTag();
                    tagIndex = index;
                }
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            txtId = bundle.getLong("textId");
        }

        // Rebuilds the thumbnails from the shared selection and drops paths that fail to decode.
        // The i-- stops the loop skipping the element that shifts into slot i. Example: with paths
        // A, B, C where B fails, i visits 0, 1, then 1 again for C.
        bitmaps.clear();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            Bitmap map = decode(Bimp.tempSelectBitmap.get(i).imagePath, MAX_IMG_WIDTH);
            if (map == null) {
                Bimp.tempSelectBitmap.remove(i--);
                continue;
            }
            bitmaps.add(map);
        }
        gridAdapter.notifyDataSetChanged();
        // Row height is read from a child view that already has a measured size. The resize is
        // deferred 150 ms so the grid can lay out its children first; with no children the height
        // method does nothing.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridAdapter.updateGridViewHeightBasedOnItems();
            }
        }, 150);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker window updates Bimp.tempSelectBitmap first, and the thumbnails are then
        // rebuilt from it the same way bindEvent does.
        PhotoOriginPickWindow.onActivityResult(this, FILE_IMAGE_NAME, requestCode, resultCode, data);
        bitmaps.clear();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            Bitmap map = decode(Bimp.tempSelectBitmap.get(i).imagePath, MAX_IMG_WIDTH);
            if (map == null) {
                Bimp.tempSelectBitmap.remove(i--);
                continue;
            }
            bitmaps.add(map);
        }
        gridAdapter.notifyDataSetChanged();
        gridAdapter.updateGridViewHeightBasedOnItems();
    }

    /**
     * Reads only the image bounds first, then picks a power-of-two inSampleSize by halving the
     * width until it is at most maxwidth. Example: a 4000-pixel-wide photo becomes 2000 and then
     * 1000, giving inSampleSize 4. BitmapFactory returns null for a file it cannot decode, and
     * both callers then drop that path.
     */
    private Bitmap decode(String path, int maxwidth) {
        //加载图片的属性，比如大小等
        Bitmap bitmap = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        //设置只加载图片而不加载到内存
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int width = op.outWidth;
        int height = op.outHeight;
        int inSampleSize = 1;
        while (width > maxwidth) {
            width = width >> 1;
            height = height >> 1;
            inSampleSize = inSampleSize << 1;
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(path, op);
        return bitmap;

    }

    private void requestTag() {
        // Palette applied to tags in order and cycled with the modulo below, so the eighth tag
        // reuses the first color.
        final int[] selectColors = {
                Color.rgb(0XFF, 0X68, 0X6D),
                Color.rgb(0XFF, 0X9C, 0X00),
                Color.rgb(0X34, 0XA5, 0XCE),
                Color.rgb(0XDC, 0XC0, 0X24),
                Color.rgb(0X4F, 0XC3, 0X94),
                Color.rgb(0X6E, 0XA8, 0XEE),
                Color.rgb(0XD9, 0X97, 0XEE)
        };
        // A null result is ignored. An empty label list triggers a forced refresh that reuses this
        // same listener, which is why it is stored in a field instead of a local variable.
        listener = new CacheManager.OnQueryListener<TagInfo>() {
            @Override
            public void onQuery(TagInfo mt) {
                if (mt != null) {
                    if (mt.labellist == null || mt.labellist.length == 0) {
                        CacheManager.Instance().forceUpdate(0, 5, TagInfo.class, listener);
                        return;
                    }
                    int colorIndex = 0;
                    for (TagInfo.Tag item : mt.labellist) {
                        TagView temp = new TagView(getBaseContext());
                        temp.setText(item.labelname);
                        int color = selectColors[colorIndex % selectColors.length];
                        temp.setColors(Color.rgb(0XAA, 0XAA, 0XAC), color, R.drawable.tag_course, R.drawable.tag_course_sel, String.valueOf(item.labelid));
                        // 10 dp converted to pixels, used vertically, with 1.5 times that
                        // horizontally. On a density-2.0 screen this gives 30 by 20 pixels.
                        int padding = (int) (10 * getApplicationContext().getResources().getDisplayMetrics().density);
                        temp.setPadding((int) (1.5 * padding), padding, (int) (1.5 * padding), padding);
                        multiTags.addView(temp);
                        colorIndex++;
                    }
                }
            }
        };

        CacheManager.Instance().query(0, 5, TagInfo.class, listener);

    }

    private void initLocation() {
        SDKInitializer.initialize(getApplicationContext());
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix instead of periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(false);
        option.setOpenGps(false);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Writes each received fix into the activity fields that startPublish reads.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            requestLocation = true;
        }
    }

    /**
     * Needs at least one image and otherwise only shows a toast. The loading dialog opens before
     * the request and is closed only by a failure path or by the final upload. Selected tag ids
     * are parsed with Integer.parseInt, so they must be numeric strings; the first one also
     * becomes showtype.
     */
    public void startPublish() {
        if (bitmaps.size() == 0) {
            ToastUtils.show(this, R.string.toast_no_img, Toast.LENGTH_LONG);
            return;
        }
        dialog = LoadingDialog.showLoading(this);
        String text = editText.getText().toString();
        CoursePublishRequest.CoursePublish courseParam = new CoursePublishRequest.CoursePublish();
        courseParam.userid =  UserManager.Instance().getUserId();
        courseParam.showtitle = text;
        courseParam.latitude = this.latitude;
        courseParam.lontitude = this.longitude;
        courseParam.txtID = txtId;
        courseParam.showid = showId;
        if(multiTags.getSelectedTagIds().size() > 0){
            int id = Integer.parseInt(multiTags.getSelectedTagIds().get(0));
            courseParam.showtype = id ;
            List<TagInfo.Tag > labelList = new ArrayList<TagInfo.Tag>();
            for(String strid : multiTags.getSelectedTagIds()){
                id = Integer.parseInt(strid);
                TagInfo.Tag tag = new TagInfo.Tag();
                tag.labelid = id;
                labelList.add(tag);
            }
            courseParam.labellist = labelList;
        }

        // Image uploads begin only after the server returns showid, because each upload is keyed
        // to it. A null reply or a nonzero errCode closes the dialog and shows the failure toast.
        CoursePublishRequest.publishCourse(courseParam, new BaseJsonRequest.OnResponseListener<CoursePublishRequest.PubResponse>() {
            @Override
            public void onResponse(CoursePublishRequest.PubResponse response) {
                if (response != null && response.errCode == 0) {
                    showId = response.results.showid;
                    // Set before any upload is issued, so each success in onUploadImgRequest can
                    // count it down to zero.
                    imgUploadCount = bitmaps.size();
                    for(Bitmap bitmap : bitmaps){
                        byte[] img = compressBitmap(bitmap);
                        UploadImgRequest(img,showId);
                    }

                } else {
                    closeDialog();
                    Toast.makeText(getApplicationContext(),"发布失败",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 while the output exceeds MAX_IMG_SIZE
     * kilobytes. The stream is reset each time so only the latest attempt remains. Example: 520 KB
     * at 100, 380 KB at 90, then 290 KB at 80 stops at quality 80.
     */
    public byte[] compressBitmap(Bitmap bitmap){
        //compress
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        int option = 100;
        while (bos.toByteArray().length / 1024 > MAX_IMG_SIZE) {
            bos.reset();
            option -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, option, bos);
        }

        byte[] datas = bos.toByteArray();
        return datas;
    }

    /**
     * Builds an upload carrying the JPEG bytes and their length, ties it to the published item
     * through productid, and wraps it in CommunicationData for the caller.
     */
    public CommunicationData UploadImgRequest(byte[] img,long showId) {
        UploadImgRequest cr = new UploadImgRequest();
        cr.appType = 3;
        cr.params.productid = showId;
        cr.params.pictype = 1;
        cr.params.imglen = img.length;
        cr.params.orderid = 1;
        cr.params.imgtype = 1;
        cr.imgcontent = img;
        return new CommunicationData(cr);
    }

    /**
     * Error 500 shows the overtime toast and error 501 the server-error toast. Any other failure,
     * including a null payload or a nonzero errCode, shows the no-data toast, and every failure
     * closes the dialog. Exceptions are printed, and the result is logged in every case.
     */
    public void onUploadImgRequest(CommunicationData cd) {
        UploadImg ec = null;
        try {
            ec = (UploadImg) cd.get();

            if (ec == null || cd.error != 0 || ec.errCode != 0)
            {
                if (cd.error == 500)
                {
                    ToastUtils.showShort(this, R.string.tip_network_overtime);

                    closeDialog();
                    return;
                }
                if (cd.error == 501)
                {
                    ToastUtils.showShort(this, R.string.tip_server_error);
                    closeDialog();
                    return;
                }
                ToastUtils.showShort(this, R.string.no_data);
                closeDialog();
                return;
            }
            // Only when the last outstanding upload succeeds does the screen clear the shared
            // selection, return result 101 and finish.
            imgUploadCount--;
            if(imgUploadCount == 0){
                closeDialog();
                Bimp.tempSelectBitmap.clear();
                setResult(101);
                finish();
                Toast.makeText(getApplicationContext(),"发布成功",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        Launcher.INSTANCE.LOG(ec);
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing.
     */
    private void closeDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private static class ViewHolder {
        public ImageView img;
        public ImageView imgDel;
    }

    /**
     * Renders bitmaps in order, followed by a trailing plus cell while there are fewer than nine.
     * The click handler works from the position alone, not from getItem or getItemId.
     */
    private class GridViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GridViewAdapter() {
            inflater = LayoutInflater.from(getBaseContext());

        }

        @Override
        public int getCount() {
            // Example: 3 bitmaps give 4 cells (three images plus the add cell), while 9 bitmaps
            // give exactly 9 cells.
            return bitmaps.size() < max_size ? bitmaps.size() + 1 : max_size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_courseimg, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Any position at or past bitmaps.size() is the add cell, so its delete badge is
            // hidden.
            if (position >= bitmaps.size()) {
                viewHolder.img.setImageResource(R.drawable.ic_common_plus_default);
                viewHolder.imgDel.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.img.setImageBitmap(bitmaps.get(position));
                viewHolder.imgDel.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Sizes the grid to show every row without scrolling, using the first child's measured
         * height as the row height. Example: 6 cells in four columns give one full row plus a
         * partial one, so two rows, plus a 6 dp offset.
         */
        public void updateGridViewHeightBasedOnItems() {
            if (gridView.getChildCount() > 0) {
                int temp = gridView.getChildAt(0).getMeasuredHeight();
                // 每行4列
                int totalHeight = temp * (getCount() / 4);
                if (getCount() % 4 > 0) {
                    totalHeight += temp;
                }
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                //设置需要偏移的高度
                int offset = (int) (6 * getApplicationContext().getResources().getDisplayMetrics().density);
                params.height = totalHeight + offset;

                gridView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Bimp.tempSelectBitmap.clear();
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();
        super.onDestroy();
    }
}
