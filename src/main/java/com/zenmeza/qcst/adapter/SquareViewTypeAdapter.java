/*
 * Renders the square feed: each SquareBean.Post becomes an item_square_pics row with the poster's
 * avatar, name, time, car type and club, the text, and the pictures. getView clears the image
 * areas of a recycled row, copies the picture URLs and passes them to initImage. initImage shows a
 * single picture at full width; for more pictures it builds square tiles with setImageLocation and
 * places them in three rows. All sizes come from the screen width measured once in the
 * constructor. getItemViewType maps a post's numeric category and picture count to a type
 * constant, and getViewTypeCount leaves room for every constant.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SquareViewTypeAdapter extends BaseAdapter {

    /**
     * Type values run from 2 to 14, and getViewTypeCount returns 15, so every value stays below
     * the count, as ListView requires.
     */
    private static final int HAVE_VIDEO = 2;
    private static final int HAVE_LIVE = 3;
    private static final int HAVE_ADPIC = 4;
    private static final int NO_PIC = 5;

    //一图
    private static final int PICS_ONE = 6;
    //二图
    private static final int PICS_TWO = 7;
    //三图
    private static final int PICS_THREE = 8;
    //四图
    private static final int PICS_FOUR = 9;
    //五图
    private static final int PICS_FIVE = 10;
    //六图
    private static final int PICS_SIX = 11;
    //七图
    private static final int PICS_SEVEN = 12;
    //八图
    private static final int PICS_EIGHT = 13;
    //九图
    private static final int PICS_NINE = 14;

    /**
     * Prefix for the ids that setImageLocation gives to grid image views.
     */
    private static final String ID_PREFIX = "2016521";

    LayoutInflater inflater = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    Context context;

    DisplayImageOptions options;

    /**
     * Public and held by reference, so the posts add appends also show up in the caller's list.
     */
    public List<SquareBean.Post> list;
    //marginspace为间隔，restSpace为预留位置
    private int restSpace;
    private int marginSpace;
    private int screenW;
    /**
     * The full screen width in pixels. It is used only for the single-picture view.
     */
    private int screenWidth;

    public SquareViewTypeAdapter(Context context, List<SquareBean.Post> postList) {
        super();
        this.context = context;
        this.list = postList;
        inflater = LayoutInflater.from(context);
        // One options object from Options.getListOptions is shared by every avatar and picture
        // load in this adapter.
        options = Options.getListOptions();
        //预留一点
        restSpace=ScreenSizeUtil.Dp2Px(context,30);
        //间隔
        marginSpace=ScreenSizeUtil.Dp2Px(context,5);
        // This is the screen width minus 45dp. It is used only for grid tile sizes.
        screenW= ScreenSizeUtil.getScreenWidth(context)-ScreenSizeUtil.Dp2Px(context,45);
        screenWidth=ScreenSizeUtil.getScreenWidth(context);

    }

    /**
     * 设置结果集
     *
     * @param result
     */
    public void setResult(List<SquareBean.Post> result) {
        // This replaces the list reference without calling notifyDataSetChanged, so the caller has
        // to refresh the view.
        this.list = result;
    }

    /**
     * 添加数据
     */
    public void add(List<SquareBean.Post> infos) {
        // This appends into the current list, so that list must be modifiable. The caller must
        // also notify the adapter.
        list.addAll(infos);
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must be set before the view asks for rows.
        return list.size();
    }

    @Override
    public SquareBean.Post getItem(int position) {
        // Returns null when the list is empty.
        if (list == null || list.size() == 0) {
            return null;
        }else {
            // position comes from the list view and is below getCount, so get stays in range.
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        getItemViewType(position);

        // Every view type uses the same layout, so any recycled row can be rebound. The holder
        // caches the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_square_pics, parent, false);
            holder.avatarIv = (RoundImageView) convertView.findViewById(R.id.riv_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.item_forward_layout = (LinearLayout) convertView.findViewById(R.id.moment_item_forward_layout);
            holder.item_image_layout1 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout3);
            holder.onePicLayout = (RelativeLayout) convertView.findViewById(R.id.rl_one_pic);
            holder.onePicIv = (ImageView) convertView.findViewById(R.id.iv_one_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only for an empty list, and then getCount is 0 and getView is never
        // asked for a row, so bean is set here.
        final SquareBean.Post bean = getItem(position);

		/*初始化数据*/
        //名字
        holder.username.setText(bean.getPosterName());

        //时间
        holder.tv_time.setText(bean.getCreateTime());

        // Car type and club share one line, joined by a dot, so values A and B show as "A.B".
        holder.tv_introduce.setText(bean.getCarType()+"."+bean.getCarClub());
        String url = bean.getPosterAvatar();
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url,holder.avatarIv,options);
        }else{
            // The placeholder replaces any avatar left over from a recycled row.
            holder.avatarIv.setImageResource(R.mipmap.test);
        }
        //内容
        holder.contentTv.setText(bean.getContent());
        // The forward container's background is reset on every bind, so no color carries over
        // between posts.
        holder.item_forward_layout.setBackgroundColor(Color.TRANSPARENT);

        //不管是转发还是正常的条目，空的清清静静就行了
        holder.item_image_layout1.removeAllViews();
        holder.item_image_layout2.removeAllViews();
        holder.item_image_layout3.removeAllViews();
        holder.item_image_layout1.setVisibility(View.GONE);
        holder.item_image_layout2.setVisibility(View.GONE);
        holder.item_image_layout3.setVisibility(View.GONE);
        // onePicIv is hidden as well. initImage shows it again only when there is exactly one
        // picture.
        holder.onePicIv.setVisibility(View.GONE);

        // getPics() must not be null here. An empty list leaves all image areas hidden.
        List<String> imgsPath = new ArrayList<String>();
        int PicSize = bean.getPics().size();

        if (PicSize != 0){
            // URLs are copied into a new list in order, so initImage works on the copy and never
            // changes the post's own list.
            for (int i = 0;i<PicSize;i++){
                imgsPath.add(bean.getPics().get(i));
            }
        }

        initImage(imgsPath, bean,holder);
        return convertView;
    }

    /**
     * 根据类别和图片数量返回条目类型
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        //传回类型
        int returnType = NO_PIC;
        // The category must be a numeric string, or parseInt throws. Categories other than 1 to 4
        // fall back to NO_PIC, and so does category 1 with a picture count outside 1 to 9.
        int infoType = Integer.parseInt(getItem(position).getCategory());
        // For example, category "1" with 4 pictures gives PICS_FOUR (9), while category "1" with
        // 12 pictures keeps NO_PIC (5).
        if (infoType == 1) {//图形
            int picSize = getItem(position).getPics().size();

            switch (picSize) {
                case 1:
                    returnType = PICS_ONE;
                    break;

                case 2:
                    returnType = PICS_TWO;
                    break;

                case 3:
                    returnType = PICS_THREE;
                    break;

                case 4:
                    returnType = PICS_FOUR;
                    break;

                case 5:
                    returnType = PICS_FIVE;
                    break;

                case 6:
                    returnType = PICS_SIX;
                    break;

                case 7:
                    returnType = PICS_SEVEN;
                    break;

                case 8:
                    returnType = PICS_EIGHT;
                    break;

                case 9:
                    returnType = PICS_NINE;
                    break;
            }
        }

        // Categories 2 to 4 ignore the picture count, so a video post with three pictures still
        // gives HAVE_VIDEO.
        if (infoType == 2) {//视频
            returnType = HAVE_VIDEO;
        }

        if (infoType == 3) {//直播
            returnType = HAVE_LIVE;
        }

        if (infoType == 4) {//广告
            returnType = HAVE_ADPIC;
        }

        return returnType;
    }

    @Override
    public int getViewTypeCount() {
        //类型取值最大为PICS_NINE
        return PICS_NINE + 1;
    }

    /**
     * 初始化图片
     *
     * @param imgsPath
     * @param post
     * @param mHolder
     */
    private void initImage(List<String> imgsPath, final SquareBean.Post post, ViewHolder mHolder) {

        // With no images, the layouts stay cleared and hidden as getView left them.
        if (imgsPath == null || imgsPath.size() == 0) {
            return;
        }

        if (imgsPath == null) {
            return;
        }

        // Exactly one picture goes to the large single view. Two or more go to the tile rows
        // instead.
        if(imgsPath.size() == 1){
            mHolder.onePicIv.setVisibility(View.VISIBLE);
            // The placeholder is set before loading starts, so a recycled view does not show the
            // previous image while the new one loads.
            mHolder.onePicIv.setImageResource(R.mipmap.test);
            // The single image spans the full screen width, with a height of two thirds of that
            // width. The division runs first, so 1000px gives 333 * 2 = 666.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 * 2);
            // Setting the params on every bind replaces any size left from an earlier bind of this
            // row.
            mHolder.onePicIv.setLayoutParams(layoutParams);
            final String url = imgsPath.get(0);
            // ImageLoader loads the picture asynchronously and replaces the placeholder when it
            // arrives.
            imageLoader.displayImage(url, mHolder.onePicIv, options);
        }else{
            // Each URL gets a newly built tile. Tiles are never reused, because getView emptied
            // the rows before this call.
            for (int i = 0; i < imgsPath.size(); i++) {
                View childImageLayout = setImageLocation(i, imgsPath);
                // Images fill rows of three: indices 0-2 go to row one, 3-5 to row two, and every
                // later index goes to row three.
                if (i < 3) {
                    mHolder.item_image_layout1.addView(childImageLayout);
                    mHolder.item_image_layout1.setVisibility(View.VISIBLE);
                } else if (i < 6) {
                    mHolder.item_image_layout2.addView(childImageLayout);
                    mHolder.item_image_layout2.setVisibility(View.VISIBLE);
                } else {

                    mHolder.item_image_layout3.addView(childImageLayout);
                    mHolder.item_image_layout3.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Builds one grid tile for the URL at position: a RelativeLayout sized as a square and holding
     * a centre-cropped ImageView. The view shows the placeholder first, then the loaded picture.
     * position also decides the middle-column margins and the view id.
     */
    private View setImageLocation(int position, List<String> imgPaths) {

        final String url = imgPaths.get(position);

        RelativeLayout mRelativeLayout = new RelativeLayout(context);

        // Each tile is a square a third of the usable width. For example, a 1080px screen at
        // density 3 gives screenW = 1080 - 135 = 945 and restSpace = 90, so each side is (945 -
        // 90) / 3 = 285px.
        LinearLayout.LayoutParams rps = new LinearLayout.LayoutParams((screenW-restSpace)/3,(screenW-restSpace)/3);

        // Only the middle column (indices 1, 4 and 7) gets left and right margins, which leaves a
        // marginSpace gap between the three columns of a row.
        if(position==1||position==4||position==7){
            rps.leftMargin=marginSpace;
            rps.rightMargin=marginSpace;

        }

        // These are LinearLayout params because the caller adds the tile to one of the
        // LinearLayout rows.
        mRelativeLayout.setLayoutParams(rps);
        // The tile's tag carries the image URL.
        mRelativeLayout.setTag(url);

        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The id is the prefix followed by the position. For example, position 4 gives 20165214.
        // Positions up to 999 stay within int range; longer strings make parseInt throw.
        imageView.setId(Integer.parseInt(ID_PREFIX+position));

        // CENTER_CROP fills the square tile and crops whichever side of the picture is longer.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setLayoutParams(lps);
        // The placeholder stays until ImageLoader delivers the bitmap for url.
        imageView.setImageResource(R.mipmap.test);

        mRelativeLayout.addView(imageView);

        imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });

        // The caller decides which row the tile goes in. This method only builds and sizes it.
        return mRelativeLayout;
    }

    /**
     * Created once for each inflated row and stored in its tag. getView fills the fields it binds.
     */
    class ViewHolder {
        private ImageView stickIv, moreIv;

        private RoundImageView avatarIv;

        private LinearLayout item_image_layout1,item_image_layout2,item_image_layout3,item_forward_layout;
        private RelativeLayout onePicLayout;

        private ImageView onePicIv;

        TextView username;
        TextView praiseTv, forwardTv,tv_comments_num, contentTv,tv_time,tv_introduce;


    }
}
