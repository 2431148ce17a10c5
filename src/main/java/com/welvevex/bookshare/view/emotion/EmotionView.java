/*
 * Shows the emotion images as swipeable pages, one GridView per page of ids from EmotionHtml, with
 * a PagerIndicator marking the current page. PagerAdapterImpl builds or reuses a GridView for each
 * page, and onPageSelected keeps the indicator in step with the ViewPager. Tapping a cell reports
 * its drawable id through EmotionSelectListener. The last cell of each page calls onUnSelect
 * instead.
 */
package com.welvevex.bookshare.view.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvevex.bookshare.R;

import java.util.ArrayList;

public class EmotionView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Set through setOnEmotionSelectListener; while no listener is set, taps do nothing.
     */
    public interface EmotionSelectListener {
        public void onSelectEmotion(int resid);

        public void onUnSelect();
    }

    private ViewPager viewPager;
    private PagerIndicator indicator;

    private PagerAdapterImpl pagerAdapter;
    /**
     * Holds GridViews removed by destroyItem so instantiateItem can reuse them instead of
     * inflating a new grid for every page it shows.
     */
    private ArrayList<GridView> recycleGridViews;
    private int[][] imagesIds;

    private EmotionSelectListener emotionListener;

    public EmotionView(Context context) {
        super(context);
        init();
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_emotion, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (PagerIndicator) findViewById(R.id.pi);

        // Read before the adapter is set, since getCount and instantiateItem index into it. The
        // indicator gets one dot per page and starts on page 0.
        imagesIds = EmotionHtml.Instance().getEmotionImagesIds();
        recycleGridViews = new ArrayList<>();
        pagerAdapter = new PagerAdapterImpl();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        indicator.setImageNum(imagesIds.length);

        viewPager.setOnPageChangeListener(this);
        indicator.setSelectedItem(0);
    }

    public void setOnEmotionSelectListener(EmotionSelectListener listener) {
        emotionListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        indicator.setSelectedItem(pageIndex);
    }

    private class PagerAdapterImpl extends PagerAdapter {

        @Override
        public int getCount() {
            return imagesIds == null ? 0 : imagesIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = null;
            // A pooled grid already has its GridViewAdapter and click listener, so only the page's
            // ids are swapped in, which refreshes its cells.
            if (recycleGridViews.size() > 0) {
                gridView = recycleGridViews.remove(recycleGridViews.size() - 1);
                gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                GridViewAdapter adapter = (GridViewAdapter) gridView.getAdapter();
                adapter.setImageIds(imagesIds[position]);
            } else {
                // Inflated without a parent, so layout params are set by hand before the view is
                // added to the container.
                gridView = (GridView) View.inflate(getContext(), R.layout.emotion_gridview, null);
                GridViewAdapter adapter = new GridViewAdapter(getContext());
                adapter.setImageIds(imagesIds[position]);
                gridView.setAdapter(adapter);
                gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                gridView.setOnItemClickListener(adapter);
            }
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycleGridViews.add((GridView) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }

    }

    private class GridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private int[] imageIds;
        private LayoutInflater inflater;

        public GridViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setImageIds(int[] imageIds) {
            this.imageIds = imageIds;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageIds == null ? 0 : imageIds.length;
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
            // Reused cells are cast straight to ImageView, so the root of item_image must be an
            // ImageView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image, parent, false);
            }
            ImageView imageView = (ImageView) convertView;
            imageView.setImageResource(imageIds[position]);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position of a page passes no image id and calls onUnSelect instead. With
            // ten ids, positions 0 to 8 report their id and position 9 calls onUnSelect.
            if (position == imageIds.length - 1) {
                if (emotionListener != null) {
                    emotionListener.onUnSelect();
                }
            } else {
                if (emotionListener != null) {
                    emotionListener.onSelectEmotion(imageIds[position]);
                }
            }
        }
    }

}
