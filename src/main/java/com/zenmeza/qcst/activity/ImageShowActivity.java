/*
 * Reads the URL list and start index from the intent. It builds one ImageView per page on demand,
 * removes it when the pager drops it, and keeps tv_index showing the 1-based page and the total.
 * infos must be present, because getCount and showIndex read its size. Every page's click listener
 * is the activity, whose onClick finishes.
 */
package com.zenmeza.qcst.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;

import java.util.List;

/**
 * Full-screen pager over the image URLs in "infos", opened at "index"; a tap closes it.
 */
public class ImageShowActivity extends BaseActivity {
    private ViewPager vp_image;
    private TextView tv_index;
    private List<String> infos;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_image_show);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        tv_index = (TextView) findViewById(R.id.tv_index);
    }

    @Override
    protected void setListener() {
        vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    protected void initData() {
        infos = getIntent().getStringArrayListExtra("infos");
        int index = getIntent().getIntExtra("index", 0);
        vp_image.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImageShowActivity.this);
                iv.setOnClickListener(ImageShowActivity.this);
                ImageLoader.getInstance().displayImage(infos.get(position), iv);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index beyond the list. Setting the page already shown fires no
        // selection, so the label is set directly on the next line.
        vp_image.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows the 1-based position over the total; index 2 of 5 images gives "3/5".
        tv_index.setText((position + 1) + "/" + infos.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
