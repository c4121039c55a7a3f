/*
 * Shows one post from a feed on a detail screen: a header with the poster, the text and either an
 * image grid or a video, followed by a pageable list of comments. initView builds the views and
 * the comment list with its header, and setListener wires the buttons. initData reads the post
 * from the launching intent, fills the header and asks for comment page 0. initData uses views
 * that initView creates, so it must run after it. Comment pages go from requestData into setData,
 * while likes, new comments and replies change local state and send broadcasts carrying the post's
 * list index.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.Utils.ShareSDKUtils;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.adapter.CommentAdapter;
import com.zenmeza.qcst.bean.ChildComment;
import com.zenmeza.qcst.bean.CommentInfoBean;
import com.zenmeza.qcst.bean.PostComment;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.RoundImageView;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.zenmeza.qcst.wheel.widget.CommentDialog;

import cz.msebera.android.httpclient.Header;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class PostDetails extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        ExpertXListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener,
        CommentDialog.CallBack {

    private ExpertXListView mListView;
    private CommentAdapter adapter;
    private SwipyRefreshLayout swipe_refresh;

    private ImageView iv_back, iv_right, iv_dz, iv_pl;
    private TextView tv_title, tv_dz_count, tv_pl_count, tv_empty;

    private RoundImageView riv_avatar;
    private TextView tv_time, tv_name, tv_introduce, tv_content;

    private LinearLayout item_image_layout1, item_image_layout2, item_image_layout3, item_forward_layout;
    private LinearLayout btn_comment, ll_dz;
    private RelativeLayout rl_layout6, rl_cover_pic;
    /**
     * Video player in the header. Its size is forced to 16:9 in getHeaderView, and it is set up
     * only for category "2" posts.
     */
    JCVideoPlayer videoController1;
    /**
     * marginSpace is the 2 dp gap between image tiles, in pixels. screenW is the screen width that
     * every tile size is derived from.
     */
    private int marginSpace, screenW;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    int threeWidth = 0;
    int doubleWidth = 0;
    /**
     * Prefixed to a tile position and parsed with Integer.parseInt to give each tile's ImageView a
     * numeric view id.
     */
    private static final String ID_PREFIX = "20170805";

    /**
     * Zero-based comment page. onLoadMore raises it, a top swipe resets it to 0, and a failed
     * request steps it back.
     */
    int page = 0;
    CommentDialog dialog;
    /**
     * Rows shown by the comment list. setData and setEmpty replace it, and onItemClick and process
     * index into it.
     */
    private List<PostComment.Comment> list;
    private SquareBean.Post post;
    private Context context;
    private String userid = "", infoid = "";
    /**
     * positon is the row of the comment last tapped in onItemClick and stays -1 until then. index
     * is the post's position in the launching list, or -1 when the intent had no key_item_index.
     */
    private int positon = -1, index = 0;
    /**
     * Reply count of the tapped comment, copied in onItemClick and bumped in process when a child
     * reply is added.
     */
    int maxCount = 0;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_post);
        context = this;


        tv_empty = (TextView) findViewById(R.id.tv_empty);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_comment = (LinearLayout) findViewById(R.id.btn_comment);
        iv_dz = (ImageView) findViewById(R.id.iv_dz);
        iv_pl = (ImageView) findViewById(R.id.iv_pl);
        tv_pl_count = (TextView) findViewById(R.id.tv_pl_count);
        tv_dz_count = (TextView) findViewById(R.id.tv_dz_count);
        ll_dz = (LinearLayout) findViewById(R.id.ll_dz);

        iv_right.setImageResource(R.drawable.img_fx);
        iv_right.setVisibility(View.VISIBLE);

        // Example: at a density of 3, 2 dp becomes 6 px. On a 1080 px screen threeWidth = (1080 −
        // 12) / 3 = 356.
        marginSpace = ScreenSizeUtil.Dp2Px(context, 2);
        screenW = ScreenSizeUtil.getScreenWidth(context);
        threeWidth = (screenW - marginSpace * 2) / 3;
        // With threeWidth 356 and gap 6, doubleWidth = 2 × 356 + 6 = 718 px. The big tile of the
        // six-image layout then matches two small tiles plus the gap between them.
        doubleWidth = threeWidth * 2 + marginSpace;

        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // Paging happens through the list footer, while refresh from the top goes through
        // swipe_refresh. List pull-refresh is turned off, so the no-argument onRefresh stays
        // empty.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        // The list's own header is swapped for the post header, so the post scrolls with the
        // comments and takes adapter position 0.
        mListView.removeHeaderView(mListView.getHeaderView());
        mListView.addHeaderView(getHeaderView());


        // Starts empty so the list can show before the first comment page arrives.
        list = new ArrayList<>();
        adapter = new CommentAdapter(this, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

    }

    private View getHeaderView() {

        View view = View.inflate(context, R.layout.header_post_details, null);
        item_forward_layout = (LinearLayout) view.findViewById(R.id.moment_item_forward_layout);
        rl_cover_pic = (RelativeLayout) view.findViewById(R.id.rl_cover_pic);
        item_image_layout1 = (LinearLayout) view.findViewById(R.id.moment_item_image_layout1);
        item_image_layout2 = (LinearLayout) view.findViewById(R.id.moment_item_image_layout2);
        item_image_layout3 = (LinearLayout) view.findViewById(R.id.moment_item_image_layout3);
        rl_layout6 = (RelativeLayout) view.findViewById(R.id.rl_layout6);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        riv_avatar = (RoundImageView) view.findViewById(R.id.riv_avatar);

        videoController1 = (JCVideoPlayer) view.findViewById(R.id.videocontroller1);

        // 16:9 player filling the screen width
        ViewGroup.LayoutParams params = videoController1.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Example: a width of 1080 px gives 1080 × 9 / 16 = 607.5, cast down to 607 px.
        params.height = (int) (params.width * 9f / 16f);
        videoController1.setLayoutParams(params);

        return view;
    }

    @Override
    protected void setListener() {

        iv_back.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        ll_dz.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        options = Options.getListOptions();

        // The post must be passed as a serializable extra "obj". Every later header field and
        // request reads from it.
        post = (SquareBean.Post) getIntent().getSerializableExtra("obj");
        index = getIntent().getIntExtra("key_item_index", -1);

        infoid = post.getInfoid();
        // Picks the title text by category: "1" and "2" get their own titles, and anything else
        // gets the generic one.
        if (post.getCategory().equals("1"))
            tv_title.setText("帖子");
        else if (post.getCategory().equals("2"))
            tv_title.setText("视频");
        else
            tv_title.setText("详情");

        item_forward_layout.setBackgroundColor(Color.TRANSPARENT);
        tv_name.setText(post.getPosterName());
        tv_time.setText(TimeUtil.timestamp2Date(post.getCreateTime()));
        tv_dz_count.setText(post.getLikeCount());
        tv_pl_count.setText(post.getReplyCount());
        iv_dz.setImageResource(post.isLiked() ? R.drawable.img_dianzan_solid : R.drawable.img_dianzan);

        // Joins the parts that are not null with "·". Example: car type "A", club null and city
        // "B" give "A·B". With a null city, the text ends with a trailing "·".
        tv_introduce.setText((post.getCarType() == null ? "" : post.getCarType() + "·")
                + (post.getCarClub() == null ? "" : post.getCarClub() + "·")
                + (post.getCityName() == null ? "" : post.getCityName()));

        String content = post.getContent();
        // Line breaks stored as <br/> are turned into CRLF so the TextView shows them as real
        // lines.
        if (content.contains("<br/>")) {
            content = content.replaceAll("<br/>", "\r\n");
        }

        tv_content.setText(content);
        imageLoader.displayImage(post.getPosterAvatar(), riv_avatar, options);
        // Kept as an ArrayList so the tile click listeners can pass it unchanged as a
        // string-array-list extra.
        ArrayList<String> imgsPath = (ArrayList<String>) post.getPics();


        // Only category "1" builds the image grid. Category "2" shows the cover block and loads
        // the video. Categories "3" and "4" add no media.
        if ("1".equals(post.getCategory())) {
            initImage(imgsPath);
        } else if ("2".equals(post.getCategory())) {
            rl_cover_pic.setVisibility(View.VISIBLE);
            videoController1.setUp(post.getVideoUrl(), post.getCoverImg(), post.getContent());
        } else if ("3".equals(post.getCategory())) {
        } else if ("4".equals(post.getCategory())) {
        }
        riv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("userid", post.getPosterId());
                intent.setClass(PostDetails.this, UserInfoActivity.class);
                startActivity(intent);
            }
        });

        // Sets the footer to a loading hint before the first request. setData replaces it once the
        // answer arrives.
        mListView.hintFooterStr("加载中...");
        requestData();
    }

    private void initImage(List<String> imgsPath) {

        // Null or empty picture lists leave every image row hidden. Lists of more than nine paths
        // match no case, so no tiles are added either.
        if (imgsPath == null || imgsPath.size() == 0) {
            return;
        }
        int size = imgsPath.size();
        switch (size) {
            // One picture is shown full width at two thirds of its width in height, through
            // set3Pics position 0.
            case 1:
                for (int i = 0; i < 1; i++) {
                    View imageView = set3Pics(i, imgsPath);
                    item_image_layout1.addView(imageView);
                    item_image_layout1.setVisibility(View.VISIBLE);
                }
                break;

            // Two pictures form one row of half-width squares. setImageLocation gives position 1
            // the left gap.
            case 2:
                for (int i = 0; i < 2; i++) {
                    View imageView = setImageLocation(i, imgsPath);
                    item_image_layout1.addView(imageView);
                    item_image_layout1.setVisibility(View.VISIBLE);
                }
                break;

            // Three pictures: a full-width image in row one, then two half-width squares in row
            // two, with the gap before position 2.
            case 3:
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = set3Pics(i, imgsPath);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Four pictures form a 2 × 2 grid of half-width squares. Positions 1 and 3 get the
            // left gap.
            case 4:
                for (int i = 0; i < 4; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Five pictures: a half-width pair in row one, then a row of thirds for positions 2 to
            // 4, with gaps before 3 and 4.
            case 5:
                for (int i = 0; i < 5; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Six pictures: positions 0 to 2 go to the relative block built by set6Pics, and
            // positions 3 to 5 form a row of thirds with gaps before 4 and 5.
            case 6:

                for (int i = 0; i < 6; i++) {
                    if (i < 3) {
                        View imageView = set6Pics(i, imgsPath);
                        rl_layout6.addView(imageView);
                        rl_layout6.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Seven pictures: one large image, then two rows of thirds (positions 1–3 and 4–6).
            // Each row has gaps before its second and third tiles.
            case 7:
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 4) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 2, 3);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 5, 6);
                        item_image_layout3.addView(imageView);
                        item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Eight pictures: a half-width pair, then two rows of thirds (positions 2–4 and 5–7).
            case 8:

                for (int i = 0; i < 8; i++) {

                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 5) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 6, 7);
                        item_image_layout3.addView(imageView);
                        item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Nine pictures form a 3 × 3 grid of thirds. The varargs name the middle and right
            // positions of each row.
            case 9:
                for (int i = 0; i < 9; i++) {
                    if (i < 3) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 1, 2);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 6) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 7, 8);
                        item_image_layout3.addView(imageView);
                        item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    private View setImageLocation(int position, List<String> imgPaths) {

        // Square half-width tile. Example: (1080 − 6) / 2 = 537 px. The right-hand tiles of the
        // two-column layouts are positions 1 and 3, so only they get the left gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
        if (position == 1 || position == 3) params.leftMargin = marginSpace;
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * Wraps one picture in a RelativeLayout sized by the caller's params. A placeholder drawable
     * shows until the image loader replaces it, and the URL is stored as the wrapper's tag.
     */
    private View setShape(List<String> imgPaths, String url, ViewGroup.LayoutParams params, final int position) {
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);
        ImageView imageIv = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);

        cornerLayout.addView(imageIv);
        imageLoader.displayImage(url, imageIv, options);
        // A tap opens the full image viewer with every path of the post and the tapped position as
        // its starting index.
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
     * Third-width square tile. pos lists the positions that get a left gap, which are the second
     * and third tiles of the row being built.
     */
    private View setHorizontal3Pics(int position, List<String> imgPaths, int... pos) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2) / 3, (screenW - marginSpace * 2) / 3);
        for (int pi : pos) {
            if (position == pi)
                params.leftMargin = marginSpace;
        }

        return setShape(imgPaths, imgPaths.get(position), params, position);
    }


    private View set3Pics(int position, List<String> imgPaths) {
        View view;

        // Position 0 is full width and two thirds of that in height. Integer division happens
        // first, so a width of 1000 gives 1000 / 3 × 2 = 666 px.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenW / 3 * 2);
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        } else if (position == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            params.leftMargin = marginSpace;
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        }

        return view;
    }

    /**
     * Builds the top block of the six-image grid inside rl_layout6. Position 0 is the doubleWidth square
     * at top-left and position 1 a small tile at top-right. Position 2 is a small tile on the right,
     * pushed below position 1 by one tile plus a gap. The caller lays out positions 3 to 5 as a
     * separate row.
     */
    private View set6Pics(int position, List<String> imgPaths) {

        View view;

        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(doubleWidth, doubleWidth);
            // The right margin keeps the gap between the large tile and the right-hand column.
            params.rightMargin = marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.ALIGN_PARENT_TOP);
        } else if (position == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            // Example: 356 + 6 = 362 px down, so this tile's bottom edge lands at 718 px, level
            // with the bottom of the large tile.
            params.topMargin = threeWidth + marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.ALIGN_PARENT_TOP);

        }

        return view;

    }

    /**
     * Same as setShape, except that the wrapper gets RelativeLayout rules for the given horizontal
     * and vertical alignment. This lets set6Pics pin tiles to corners of rl_layout6.
     */
    private View setShapeSix(List<String> imgPaths, String url, RelativeLayout.LayoutParams params, final int position, int horizontal, int vertical) {
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);

        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);

        ImageView imageIv = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_comment:
                dialog = new CommentDialog(this, infoid, "");
                dialog.show();
                break;

            case R.id.ll_dz:
                // A post already liked is not sent to the server again. A centered toast shows
                // instead.
                if (post.isLiked()) {
                    DialogUIUtils.showToastCenter("已经赞过!");
                    return;
                }
                requestPraise();
                break;


            case R.id.iv_right:
                // The share image is the cover image for video posts, otherwise the first picture,
                // or an empty string when there are no pictures.
                ShareSDKUtils.showShare(post.getPosterName(), post.getContent(),
                        post.getCategory().equals("2") ? post.getCoverImg() : (post.getPics() != null && !post.getPics().isEmpty() ? post.getPics().get(0) : ""), post.getShareUrl(), context);
                break;
        }
    }

    /**
     * Sends the like request and, on success, updates the header and broadcasts the liked post's
     * index to whoever shows the feed.
     */
    private void requestPraise() {
        // Blocks further taps until an answer arrives. Both callbacks turn clicking back on.
        ll_dz.setClickable(false);
        httpClient.get(Constants.BASE_URL + "post/like?postId=" + infoid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Only a parsed statuses_code of 10001 counts as success. Any other code shows the
                // failure toast.
                if (10001 == GsonUtil.resolveJson(new String(bytes), "statuses_code")) {
                    // The new count is the stored like count plus one. For example, "12" becomes
                    // 13. Only the label and the liked flag change on post.
                    int count = Integer.parseInt(post.getLikeCount()) + 1;
                    post.setLiked(true);
                    tv_dz_count.setText(count + "");
                    iv_dz.setImageResource(R.drawable.img_dianzan_solid);
                    Intent intent = new Intent();
                    intent.setAction("com.idailycar.chemahe.action.PRAISE_COMPLETE");
                    intent.putExtra("index", index);
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(context, "点赞请求失败", Toast.LENGTH_SHORT).show();
                }
                ll_dz.setClickable(true);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                ll_dz.setClickable(true);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting it. If the request fails, requestData steps
        // page back so the next pull asks for the same page again.
        page++;
        requestData();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads. It plays the rise animation and restarts from page 0,
        // which makes setData replace the rows instead of appending.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(
                    this, R.anim.up_from_bottom);
            mListView.setAnimation(animation);

            page = 0;
            requestData();
        }
    }

    /**
     * Ends whichever loading state is active: the swipe spinner and the list footer's load-more
     * state.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    private void requestData() {

        // The request carries the post id and the current page, and a successful body is parsed
        // into PostComment and passed to setData.
        httpClient.get(Constants.BASE_URL + "post/getDetail?postId=" + post.getInfoid() + "&page=" + page
                , new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient
                            .Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);

                        PostComment bean = GsonUtil.GsonToBean(response, PostComment.class);
                        setData(bean);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient
                            .Header[] headers, byte[] responseBody, Throwable error) {

                        Toast.makeText(PostDetails.this, "失败", Toast.LENGTH_SHORT).show();
                        // Page 0 stays at 0. A failed later page is taken back so the page
                        // numbering stays on the last page that loaded.
                        if (page > 0) page--;
                        onLoad();
                    }
                });
    }

    /**
     * Status "10000", or an answer without a reply list, shows a failure hint. Status "10001" on
     * page 0 with no replies shows the empty hint. Otherwise page 0 replaces the rows, later pages
     * append, and an empty later page ends paging.
     */
    private void setData(PostComment bean) {
        // Checked before the size test below, so a missing reply list never reaches the size()
        // calls.
        if (bean.getStatuses_code().equals("10000") || bean.getPostReplyList() == null) {
            onLoad();
            setEmpty("评论列表获取失败");
            return;
        }

        if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getPostReplyList().size() == 0) {
            onLoad();
            setEmpty("暂无评论");
        } else {
            mListView.hintFooterStr("查看更多");
            if (page == 0) {
                // Page 0 makes list point at the response's rows. onItemClick and process then
                // index into that list.
                list = bean.getPostReplyList();
                if (adapter == null) {
                    adapter = new CommentAdapter(this, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page ends paging with a no-more hint and leaves the rows as they
                // are.
                if (bean.getPostReplyList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                } else {
                    adapter.add(bean.getPostReplyList());
                    adapter.notifyDataSetChanged();
                }
            }
            onLoad();
        }
    }

    /**
     * Clears the rows, stops the load-more state and shows hint in the footer. Used both for
     * failed answers and for a first page with no comments.
     */
    private void setEmpty(String hint) {
        list = new ArrayList<>();
        if (adapter == null) {
            adapter = new CommentAdapter(this, list);
            mListView.setAdapter(adapter);
        } else {
            adapter.setResult(list);
            adapter.notifyDataSetChanged();
        }
        mListView.stopLoadMore();
        mListView.hintFooterStr(hint);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // position 0 is the header view
        if (i != 0) {
            // Adapter positions count the header, so row i maps to comment i − 1.
            positon = i - 1;

            maxCount = list.get(positon).getCount();

            // Passing the tapped comment's id makes the dialog send a reply to that comment rather
            // than a new top-level comment.
            dialog = new CommentDialog(this, infoid, "" + list.get(i - 1).getId());
            dialog.show();
        }
    }

    /**
     * Called by CommentDialog after a comment is sent. Type 1 is a new top-level comment, and any
     * other type is a reply to the comment picked in onItemClick, which must have run first so
     * positon is set.
     */
    @Override
    public void process(int type, CommentInfoBean.CommentInfo comment) {

        mListView.hintFooterStr("查看更多");
        if (type == 1) {

            List<ChildComment> childrenList = new ArrayList<>();
            PostComment postComment = new PostComment();
            // The new comment starts with an empty children list so replies can be prepended to it
            // later.
            PostComment.Comment newComment = postComment.new Comment(comment.getId(), comment.getReplyContent(), comment.getReplierNickname(), comment.getReplierAvatar(),
                    comment.getCreateTime(), childrenList);
            if (adapter != null)
                list.add(0, newComment);
        } else {
            ChildComment childComment = new ChildComment(comment.getReplierNickname(), comment.getReplyContent());
            list.get(positon).getChildrenList().add(0, childComment);
            // The stored reply count grows only when it was above 3. For example, 5 becomes 6,
            // while 2 stays 2.
            if (maxCount > 3) {
                maxCount++;
                list.get(positon).setCount(maxCount);
            }
        }
        adapter.setResult(list);
        adapter.notifyDataSetChanged();

        int commentCount = 0;
        // An empty reply count counts as 0. For example, "" becomes 1 after the increment and "7"
        // becomes 8, and both the post and the header show the new value.
        if (!TextUtils.isEmpty(post.getReplyCount()))
            commentCount = Integer.parseInt(post.getReplyCount());
        commentCount++;

        post.setReplyCount(commentCount + "");
        tv_pl_count.setText(commentCount + "");
        // Tells the feed the post's index and new comment count, as text.
        Intent intent = new Intent();
        intent.setAction("com.idailycar.chemahe.action.COMMENT_COMPLETE");
        intent.putExtra("index", index);
        intent.putExtra("comments", commentCount + "");
        sendBroadcast(intent);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every video player when the screen leaves the foreground, so playback
        // does not continue in the background.
        JCVideoPlayer.releaseAllVideos();
    }
}
