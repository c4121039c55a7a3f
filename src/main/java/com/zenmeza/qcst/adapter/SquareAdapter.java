/*
 * Binds a list of square posts to feed rows. getView recycles row views through a ViewHolder tag
 * and clears the image containers left by the previous row. It then fills the poster's text and,
 * depending on the post's category, either lays out up to nine pictures through initImage or sets
 * up the video player. The picture helpers size every tile from the screen width and a fixed gap
 * computed once in the constructor, and each tile opens ImageShowActivity at its own index. Like
 * taps go through CustomClickListener to request, which updates the shared post object on success
 * and calls notifyDataSetChanged so the next getView redraws the count and icon.
 */
package com.zenmeza.qcst.adapter;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.Utils.ShareSDKUtils;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.activity.ImageShowActivity;
import com.zenmeza.qcst.activity.UserInfoActivity;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.http.MyHttpClient;
import com.zenmeza.qcst.view.RoundImageView;

import cz.msebera.android.httpclient.Header;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends BaseAdapter {

    /**
     * Concatenated with a tile's position and parsed as an int to form the picture view's id in
     * setShape and setShapeSix, so any change must keep the resulting number within int range.
     */
    private static final String ID_PREFIX = "20170805";
    /**
     * Set from MyHttpClient on every like request before the auth header is added.
     */
    protected AsyncHttpClient httpClient;
    LayoutInflater inflater = null;
    Context context;
    /**
     * Public and shared with the caller: add appends to this same list and request reads posts
     * from it by position, so the list passed in is mutated in place.
     */
    public List<SquareBean.Post> list;
    protected ImageLoader imageLoader = ImageLoader
            .getInstance();
    DisplayImageOptions options;
    private int marginSpace;
    private int screenW;
    /**
     * Shared by every getView call and reassigned on each one, so it refers only to the row being
     * bound during that call; listeners are handed the views they need at bind time instead of
     * reading this field later.
     */
    private ViewHolder holder = null;
    int threeWidth = 0;
    int doubleWidth = 0;


    /**
     * All tile sizes are computed once here from the screen width and are not recalculated
     * afterwards.
     */
    public SquareAdapter(Context context, List<SquareBean.Post> list) {
        this.context = context;
        this.list = list;
        options = Options.getListOptions();
        marginSpace = ScreenSizeUtil.Dp2Px(context, 2);//每张图片的间距
        screenW = ScreenSizeUtil.getScreenWidth(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Side of one tile when three share a row: two gaps are subtracted before dividing, e.g. a
        // 1080 px screen and a 6 px gap give (1080 - 12) / 3 = 356.
        threeWidth = (screenW - marginSpace * 2) / 3;
        // Side of the large six-picture tile, spanning two small tiles plus the gap between them:
        // 356 * 2 + 6 = 718, so 718 + 6 + 356 fills the 1080 px row.
        doubleWidth = threeWidth * 2 + marginSpace;
    }


    /**
     * Swaps in a new list reference without notifying the view, so the caller has to call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setResult(List<SquareBean.Post> result) {
        this.list = result;
    }

    /**
     * Appends to the current list in place, so that list must be modifiable; as with setResult, no
     * notify is sent here.
     */
    public void add(List<SquareBean.Post> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public SquareBean.Post getItem(int position) {
        // Returns null for a missing or empty list; getView uses the result without a check and
        // relies on the list view asking only for positions below getCount.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; it is not derived from the post itself.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Only a freshly inflated row looks up its child views and sizes the player; a recycled
        // row gets the cached holder back from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_square_pics, parent,
                    false);
            holder.item_forward_layout = (LinearLayout) view
                    .findViewById(R.id.moment_item_forward_layout);
            holder.rl_cover_pic = (RelativeLayout) view
                    .findViewById(R.id.rl_cover_pic);
            holder.item_image_layout1 = (LinearLayout) view
                    .findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) view
                    .findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) view
                    .findViewById(R.id.moment_item_image_layout3);
            holder.rl_layout6 = (RelativeLayout) view
                    .findViewById(R.id.rl_layout6);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.riv_avatar = (RoundImageView) view.findViewById(R.id.riv_avatar);
            holder.ll_pl = (LinearLayout) view.findViewById(R.id.ll_pl);
            holder.ll_fx = (LinearLayout) view.findViewById(R.id.ll_fx);
            holder.ll_dz = (LinearLayout) view.findViewById(R.id.ll_dz);
            holder.tv_dz = (TextView) view.findViewById(R.id.tv_dz);
            holder.tv_pl = (TextView) view.findViewById(R.id.tv_pl);
            holder.iv_dz = (ImageView) view.findViewById(R.id.iv_dz);
            holder.jcVideoPlayer = (JCVideoPlayer) view.findViewById(R.id.videoplayer);
            // The player is sized once per inflated row to the full display width and a 16:9
            // height, e.g. 1080 px wide gives (int)(1080 * 9 / 16) = 607 px high.
            ViewGroup.LayoutParams params = holder.jcVideoPlayer.getLayoutParams();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = (int) (params.width * 9.0f / 16.0f);
            holder.jcVideoPlayer.setLayoutParams(params);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        // A recycled row still holds the previous post's tiles and visibility, so every picture
        // container is emptied and hidden, and the video cover hidden, before this post decides
        // what to show.
        holder.item_forward_layout.setBackgroundColor(Color.TRANSPARENT);
        holder.item_image_layout1.removeAllViews();
        holder.item_image_layout2.removeAllViews();
        holder.item_image_layout3.removeAllViews();
        holder.rl_layout6.removeAllViews();

        holder.item_image_layout1.setVisibility(View.GONE);
        holder.item_image_layout2.setVisibility(View.GONE);
        holder.item_image_layout3.setVisibility(View.GONE);
        holder.rl_layout6.setVisibility(View.GONE);
        holder.rl_cover_pic.setVisibility(View.GONE);
        final SquareBean.Post post = getItem(position);
        holder.tv_name.setText(post.getPosterName());
        holder.tv_time.setText(TimeUtil.timestamp2Date(post.getCreateTime()));
        // Joins car type, club and city with a middle dot, turning each null part into an empty
        // string, so a post with only a city shows two dots before the city name.
        holder.tv_introduce.setText((post.getCarType() == null ? "" : post.getCarType()) + "·"
                + (post.getCarClub() == null ? "" : post.getCarClub()) + "·"
                + (post.getCityName() == null ? "" : post.getCityName()));
        String content;
        // The server text marks line breaks with <br/>, which are replaced by CRLF for the
        // TextView; the same converted text later becomes the video title.
        if (!TextUtils.isEmpty(post.getContent()) && post.getContent().contains("<br/>")) {
            content = post.getContent().replaceAll("<br/>", "\r\n");
        } else {
            content = post.getContent();
        }
        holder.tv_content.setText(content);
        // Like and reply counts are set as text; request parses the like count with
        // Integer.parseInt, so it must hold digits.
        holder.tv_dz.setText(post.getLikeCount());
        holder.tv_pl.setText(post.getReplyCount());
        imageLoader.displayImage(post.getPosterAvatar(), holder.riv_avatar, options);
        // The icon follows the post's liked flag on every bind; after a successful like,
        // notifyDataSetChanged reruns this branch to show the solid icon.
        if (post.isLiked()) {
            holder.iv_dz.setImageResource(R.drawable.img_dianzan_solid);
        } else {
            holder.iv_dz.setImageResource(R.drawable.img_dianzan);
        }
        // The cast requires the post's picture list to be an ArrayList, the type that
        // ImageShowActivity later receives as a string array list extra.
        ArrayList<String> imgsPath = (ArrayList<String>) getItem(position).getPics();

        // Category selects the body: pictures go through initImage, and a video shows the cover
        // container and hands URL, cover image and converted content to the player. The other two
        // categories leave every media container hidden from the reset above.
        if ("1".equals(post.getCategory())) {//图片--默认
            initImage(imgsPath, holder);
        } else if ("2".equals(post.getCategory())) {//视频
            holder.rl_cover_pic.setVisibility(View.VISIBLE);

            holder.jcVideoPlayer.setUp(post.getVideoUrl(), getItem(position).getCoverImg(), content);

        } else if ("3".equals(post.getCategory())) {

        } else if ("4".equals(post.getCategory())) {

        }
        // Each bind replaces this listener, so a tap opens UserInfoActivity with the poster id of
        // the post currently shown in the row.
        holder.riv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userid", post.getPosterId());
                intent.setClass(context, UserInfoActivity.class);
                context.startActivity(intent);
            }
        });

        // Index 1 shares and index 3 likes; only the like listener receives the icon and count
        // views, because request needs the icon's parent to block repeat taps.
        holder.ll_fx.setOnClickListener(new CustomClickListener(post, 1, position));
        holder.ll_dz.setOnClickListener(new CustomClickListener(post, 3, holder.iv_dz, holder.tv_dz, position));

        return view;
    }

    /**
     * Sends one like for the post at position and updates it when the reply arrives. The like area
     * is disabled before the call and re-enabled in both success and failure callbacks, so a
     * second tap cannot send another request while one is pending.
     */
    private void request(String id, int index, final ImageView iv, final TextView tv, final int position) {
        final SquareBean.Post post = list.get(position);
        final View layout = (View) iv.getParent(); // the row's ll_dz, which takes the taps
        layout.setClickable(false);
        httpClient = MyHttpClient.getHttpClient();
        // The token saved under "token" is attached as the auth header on the client before every
        // request.
        httpClient.addHeader("X-Access-Auth-Token", ShareUtils.getInstance(context).getString("token"));
        httpClient.get(Constants.BASE_URL + "post/like?postId=" + id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a statuses_code of 10001 in the reply is treated as a like; any other value
                // shows a failure toast and leaves the post unchanged.
                if (10001 == GsonUtil.resolveJson(new String(responseBody), "statuses_code")) {
                    // The count is incremented locally instead of being fetched again, e.g. "12"
                    // becomes "13", and notifyDataSetChanged makes getView redraw the text and
                    // icon from the updated post.
                    int count = Integer.parseInt(post.getLikeCount()) + 1;
                    post.setLiked(true);
                    post.setLikeCount("" + count);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "点赞请求失败", Toast.LENGTH_SHORT).show();
                }
                layout.setClickable(true);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Network or HTTP errors only show a toast; the post stays unliked, so the user
                // can tap again once the area is clickable.
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                layout.setClickable(true);
            }


        });
    }

    /**
     * Places one to nine pictures into the holder's three row layouts and the six-picture
     * RelativeLayout, chosen by count. A null or empty list, or more than nine pictures, adds
     * nothing, so every container stays hidden from getView's reset. Tiles are added in index
     * order, which the left gaps rely on.
     */
    private void initImage(List<String> imgsPath, final ViewHolder holder) {
        if (imgsPath != null && imgsPath.size() != 0) {
            switch (imgsPath.size()) {
                // One picture: a single full-width tile whose height is two thirds of the screen
                // width.
                case 1:
                    for (int i = 0; i < 1; i++) {
                        View view = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(view);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    }
                    break;
                // Two pictures: two half-width squares side by side; setImageLocation gives the
                // second one the gap.
                case 2:
                    for (int i = 0; i < 2; i++) {
                        View view = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(view);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    }
                    break;
                // Three pictures: a full-width tile in the first row, then two half-width squares
                // in the second, with the third picture carrying the gap.
                case 3:
                    for (int i = 0; i < 3; i++) {
                        if (i == 0) {
                            View view = set3Pics(i, imgsPath);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else {
                            View view = set3Pics(i, imgsPath);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Four pictures: a 2 x 2 grid of half-width squares in which indices 1 and 3 take
                // the gap.
                case 4:
                    for (int i = 0; i < 4; i++) {
                        if (i < 2) {
                            View view = setImageLocation(i, imgsPath);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else {
                            View view = setImageLocation(i, imgsPath);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Five pictures: two halves, then three thirds; the varargs 3 and 4 name the
                // indices that get a left gap, the second and third tile of that row.
                case 5:
                    for (int i = 0; i < 5; i++) {
                        if (i < 2) {
                            View view = setImageLocation(i, imgsPath);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else {
                            View view = setHorizontal3Pics(i, imgsPath, 3, 4);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Six pictures: indices 0 to 2 form the large tile with two stacked small ones in
                // rl_layout6, and indices 3 to 5 a row of thirds with gaps before 4 and 5.
                case 6:
                    for (int i = 0; i < 6; i++) {
                        if (i < 3) {
                            View view = set6Pics(i, imgsPath);
                            holder.rl_layout6.addView(view);
                            holder.rl_layout6.setVisibility(View.VISIBLE);
                        } else {
                            View view = setHorizontal3Pics(i, imgsPath, 4, 5);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Seven pictures: one full-width tile, then two rows of three thirds with gaps
                // before indices 2, 3, 5 and 6.
                case 7:
                    for (int i = 0; i < 7; i++) {
                        if (i == 0) {
                            View view = set3Pics(i, imgsPath);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else if (i < 4) {
                            View view = setHorizontal3Pics(i, imgsPath, 2, 3);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View view = setHorizontal3Pics(i, imgsPath, 5, 6);
                            holder.item_image_layout3.addView(view);
                            holder.item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Eight pictures: two halves, then two rows of thirds with gaps before indices 3,
                // 4, 6 and 7.
                case 8:
                    for (int i = 0; i < 8; i++) {
                        if (i < 2) {
                            View view = setImageLocation(i, imgsPath);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else if (i < 5) {
                            View view = setHorizontal3Pics(i, imgsPath, 3, 4);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View view = setHorizontal3Pics(i, imgsPath, 6, 7);
                            holder.item_image_layout3.addView(view);
                            holder.item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Nine pictures: a 3 x 3 grid of thirds in which the first tile of each row (0, 3,
                // 6) has no left gap.
                case 9:
                    for (int i = 0; i < 9; i++) {
                        if (i < 3) {
                            View view = setHorizontal3Pics(i, imgsPath, 1, 2);
                            holder.item_image_layout1.addView(view);
                            holder.item_image_layout1.setVisibility(View.VISIBLE);
                        } else if (i < 6) {
                            View view = setHorizontal3Pics(i, imgsPath, 4, 5);
                            holder.item_image_layout2.addView(view);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View view = setHorizontal3Pics(i, imgsPath, 7, 8);
                            holder.item_image_layout3.addView(view);
                            holder.item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;


            }
        }
    }

    /**
     * Half-width square, e.g. (1080 - 6) / 2 = 537 px, so two tiles and one gap fill 1080 px.
     * Indices 1 and 3 are the right-hand tiles in the two- and four-picture grids, so only they
     * get the left gap.
     */
    private View setImageLocation(final int position, List<String> imgPaths) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
        if (position == 1 || position == 3) {
            params.leftMargin = marginSpace;
        }
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * Wraps one picture in a RelativeLayout sized by the given params and shows the placeholder
     * drawable until the image loader replaces it with the url's image. The tile opens
     * ImageShowActivity with the whole picture list and this tile's index.
     */
    private View setShape(final List<String> imgPaths, final String url, ViewGroup.LayoutParams params, final int position) {
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);
        final ImageView imageIv = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The id is the prefix followed by the position digits, parsed as an int; positions here
        // run from 0 to 8, so the value fits.
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);
        imageLoader.displayImage(url, imageIv, options);
        cornerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("infos", (ArrayList<String>) imgPaths);
                intent.putExtra("index", position);
                intent.setClass(context, ImageShowActivity.class);
                // Android does not start an activity from a context that is not an Activity unless
                // this new-task flag is set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return cornerLayout;
    }

    /**
     * Third-width square for rows of three. The varargs hold absolute indices in imgPaths rather
     * than positions within the row, and a matching index gets the left gap; e.g. in the
     * nine-picture grid, indices 4 and 5 get it and 3 does not.
     */
    private View setHorizontal3Pics(int position, List<String> imgPaths, int... positions) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2) / 3, (screenW - marginSpace * 2) / 3);
        for (int i : positions) {
            if (position == i) {
                params.leftMargin = marginSpace;
            }
        }
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * Index 0 is a full-width tile of height screenW / 3 * 2 with integer division first, e.g.
     * 1000 px gives 333 * 2 = 666. Index 1 is a half square without a gap, and any later index a
     * half square with the left gap.
     */
    private View set3Pics(int position, List<String> imgPaths) {
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenW / 3 * 2);
            return setShape(imgPaths, imgPaths.get(position), params, position);
        } else if (position == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            return setShape(imgPaths, imgPaths.get(position), params, position);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            params.leftMargin = marginSpace;
            return setShape(imgPaths, imgPaths.get(position), params, position);
        }
    }


    /**
     * Builds the six-picture block: index 0 is the doubleWidth square pinned top-left with the gap
     * on its right, index 1 a third pinned top-right, and index 2 a third pinned bottom-right.
     * With 356 px thirds and a 6 px gap, the two right tiles fill the 718 px height with 6 px
     * between them.
     */
    private View set6Pics(int position, List<String> imgPaths) {
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(doubleWidth, doubleWidth);
            params.rightMargin = marginSpace;
            return setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        } else if (position == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            return setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            return setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);


        }
    }

    /**
     * Same tile as setShape, except that the params are RelativeLayout params carrying the two
     * alignment rules, which rl_layout6 needs to place its three tiles.
     */
    private View setShapeSix(final List<String> imgPaths, final String url, RelativeLayout.LayoutParams params, final int position, int horizontal, int vertical) {
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);
        final ImageView imageIv = new ImageView(context);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);
        imageLoader.displayImage(url, imageIv, options);
        cornerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("infos", (ArrayList<String>) imgPaths);
                intent.putExtra("index", position);
                intent.setClass(context, ImageShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return cornerLayout;
    }

    /**
     * Cached child lookups for one row, stored as the row view's tag so that a recycled row skips
     * findViewById.
     */
    private final class ViewHolder {
        private LinearLayout item_forward_layout;
        private LinearLayout item_image_layout1;
        private LinearLayout item_image_layout2;
        private LinearLayout item_image_layout3;
        private RelativeLayout rl_cover_pic;
        private RelativeLayout rl_layout6;
        private TextView tv_time;
        private TextView tv_name;
        private TextView tv_introduce;
        private TextView tv_content;
        private LinearLayout ll_pl;
        private LinearLayout ll_fx;
        private LinearLayout ll_dz;
        private TextView tv_pl;
        private TextView tv_dz;
        private ImageView iv_dz;
        private RoundImageView riv_avatar;
        JCVideoPlayer jcVideoPlayer;
    }

    /**
     * Handles the share (index 1) and like (index 3) taps for one row's post. The three-argument
     * constructor leaves iv and tv null, so it only suits sharing, which does not use them.
     */
    class CustomClickListener implements View.OnClickListener {

        SquareBean.Post post;
        int index;
        ImageView iv;
        TextView tv;
        int position;

        public CustomClickListener(SquareBean.Post post, int index, ImageView iv, TextView tv, int position) {
            this.post = post;
            this.index = index;
            this.iv = iv;
            this.tv = tv;
            this.position = position;
        }

        public CustomClickListener(SquareBean.Post post, int index, int position) {
            this.post = post;
            this.index = index;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            switch (index) {
                case 1://分享
                    // The shared image is the cover for a video post, otherwise the first picture,
                    // or an empty string when there are no pictures.
                    ShareSDKUtils.showShare(post.getPosterName(), post.getContent(), post.getCategory().equals("2") ? post.getCoverImg() : post.getPics() != null && !post.getPics().isEmpty() ? post.getPics().get(0) : "", post.getShareUrl(), context);
                    break;
                case 3://点赞
                    // An already liked post only shows an "already liked" toast; otherwise request
                    // sends the like using the post's info id.
                    if (post.isLiked()) {
                        Toast.makeText(context, "已经赞过", Toast.LENGTH_SHORT).show();
                    } else {
                        request(post.getInfoid(), 3, iv, tv, position);
                    }
                    break;
            }
        }

    }

}
