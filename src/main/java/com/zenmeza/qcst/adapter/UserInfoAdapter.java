/*
 * Binds a list of SquareBean.Post items to rows that show a formatted creation time and, depending
 * on the post's category, either a grid of up to nine pictures or one 16:9 cover image. The
 * constructor derives every size from the screen width less 100dp and a 2dp gap, and getView,
 * initImage and the set* helpers all share those widths. getView resets a possibly recycled row,
 * then initImage picks a layout by picture count and asks the helpers for sized cells, each built
 * by setShape or setShapeSix. Tapping a cell opens ImageShowActivity with the post's whole picture
 * list and the tapped index, and v_down_line is given the height of what was placed.
 */
package com.zenmeza.qcst.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.activity.ImageShowActivity;
import com.zenmeza.qcst.bean.SquareBean;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

    /**
     * Digits that setShape and setShapeSix join with a cell's position and parse as an int view
     * id, so cells in one grid get ids that differ by position.
     */
    private static final String ID_PREFIX = "20170805";
    Context context;
    public List<SquareBean.Post> list;
    LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Reassigned on each getView call to the holder of the row being bound; it carries nothing
     * from one call to the next.
     */
    private ViewHolder holder = null;
    DisplayImageOptions options;
    /**
     * Gap between cells in pixels, 2dp; for example 6 at a density of 3, the figure used in the
     * worked sizes below.
     */
    private int marginSpace;
    //图片区域宽度
    private int screenW;

    /**
     * Side of a cell in a row of three: with screenW 980 and marginSpace 6, (980 - 12) / 3 = 322
     * after integer division.
     */
    int threeWidth = 0;
    /**
     * Two thirds plus the gap between them, 322 * 2 + 6 = 650, so one big square lines up with two
     * small ones and their gap.
     */
    int doubleWidth = 0;

    /**
     * All sizes are computed once here, so they do not follow later changes to the screen width.
     */
    public UserInfoAdapter(Context context, List<SquareBean.Post> list) {
        this.context = context;
        this.list = list;
        this.options = Options.getListOptions();
        marginSpace = ScreenSizeUtil.Dp2Px(this.context, 2f);
        //屏幕宽度减去两侧留白
        screenW = ScreenSizeUtil.getScreenWidth(context) - ScreenSizeUtil.Dp2Px(context, 100f);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        threeWidth = (screenW - marginSpace * 2) / 3;
        doubleWidth = threeWidth * 2 + marginSpace;
    }

    /**
     * Replaces the backing list without notifying the view; callers call notifyDataSetChanged so
     * the list redraws.
     */
    public void setResult(List<SquareBean.Post> result){
        this.list = result;
    }

    /**
     * Appends into the current list object, the one passed to the constructor or setResult, not
     * into a copy.
     */
    public void add(List<SquareBean.Post> infos) {
        this.list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SquareBean.Post getItem(int position) {
        return list == null || list.size() == 0 ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when setResult or add changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views and the holder are created only for a new row; a recycled row brings its holder
        // back through its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_square_pics_info, parent, false);

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.v_down_line = convertView.findViewById(R.id.v_down_line);

            holder.item_forward_layout = (LinearLayout) convertView.findViewById(R.id.moment_item_forward_layout);

            holder.rl_cover_pic = (RelativeLayout) convertView.findViewById(R.id.rl_cover_pic);

            holder.item_image_layout1 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) convertView.findViewById(R.id.moment_item_image_layout3);
            holder.rl_layout6 = (RelativeLayout) convertView.findViewById(R.id.rl_layout6);

            holder.iv_video_cover_pic = (ImageView) convertView.findViewById(R.id.iv_video_cover_pic);
            // The cover's size depends only on screenW, so it is fixed once at inflation and kept
            // by recycled rows: 980 wide gives 980 * 9 / 16 = 551 tall.
            ViewGroup.LayoutParams params = holder.iv_video_cover_pic.getLayoutParams();
            params.width = screenW;//宽高比16:9
            params.height = (int) ((params.width * 9f / 16f));
            holder.iv_video_cover_pic.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Local copy of the holder bound in this call, used for the rest of the method and passed
        // to initImage.
        ViewHolder holder = this.holder;
        // A transparent background resets any background a recycled row had.
        holder.item_forward_layout.setBackgroundColor(Color.TRANSPARENT);

        // 设置空，否则会出现图片重叠，错乱问题
        holder.item_image_layout1.removeAllViews();
        holder.item_image_layout2.removeAllViews();
        holder.item_image_layout3.removeAllViews();
        holder.rl_layout6.removeAllViews();

        // Every container starts hidden; only the branch that fills one makes it visible, so a
        // recycled row shows no stale container.
        holder.item_image_layout1.setVisibility(View.GONE);
        holder.item_image_layout2.setVisibility(View.GONE);
        holder.item_image_layout3.setVisibility(View.GONE);
        holder.rl_layout6.setVisibility(View.GONE);

        holder.rl_cover_pic.setVisibility(View.GONE);
        // A row without a grid or cover keeps the layout's 20dp line, whatever a recycled row set.
        holder.v_down_line.getLayoutParams().height = ScreenSizeUtil.Dp2Px(context, 20f);
        holder.v_down_line.requestLayout();

        SquareBean.Post post = getItem(position);
        // getPics must return an ArrayList, since the cast throws otherwise; this same list later
        // travels to ImageShowActivity as an ArrayList extra.
        ArrayList<String> imgsPath = (ArrayList<String>) getItem(position).getPics();

        // The creation time is formatted by TimeUtil and shown for every category.
        holder.tv_date.setText(TimeUtil.timestamp2Str(post.getCreateTime()));
        // 若是 1 有九个都放进去，若是2 只放封面
        if ("1".equals(post.getCategory())) {
            initImage(imgsPath, holder);
        } else if ("2".equals(post.getCategory())) {
            // A category 2 post with a null or empty cover keeps the cover hidden and the 20dp
            // line.
            if (!TextUtils.isEmpty(getItem(position).getCoverImg())) {
                holder.rl_cover_pic.setVisibility(View.VISIBLE);
                imageLoader.displayImage(getItem(position).getCoverImg(), holder.iv_video_cover_pic, options);
                //自定义View动态设置大小
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.v_down_line.getLayoutParams();
                // The line matches the cover's 16:9 height, 551 for screenW 980.
                params.height = (int) (screenW * 9f / 16f);
                holder.v_down_line.setLayoutParams(params);
            }
        } else if ("3".equals(post.getCategory())) {

        } else if ("4".equals(post.getCategory())) {

        }
        // Categories 3 and 4, and any other value, return the row with only its date shown.
        return convertView;
    }

    /**
     * Chooses a layout from the number of paths, one to nine, fills layout1 to layout3 or
     * rl_layout6 with cells, and sets v_down_line to the grid's height; the figures below use
     * screenW 980 and marginSpace 6.
     */
    private void initImage(List<String> imgsPath, ViewHolder holder) {
        if (imgsPath == null || imgsPath.size() == 0) {
            return;
        }

        // v_down_line gets a grid's height only in the branches below. Counts above nine, empty
        // lists and the other categories keep the 20dp that getView set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.v_down_line.getLayoutParams();

        switch (imgsPath.size()) {
            case 1:
                // One picture: a full-width 16:9 cell from set3Pics position 0.
                View view = set3Pics(0, imgsPath);
                holder.item_image_layout1.addView(view);
                holder.item_image_layout1.setVisibility(View.VISIBLE);

                params.height = (int) (screenW * 9f / 16f);
                holder.v_down_line.setLayoutParams(params);
                break;
            case 2:
                //两张图
                for (int i = 0; i < 2; i++) {
                    View item = setImageLocation(i, imgsPath);
                    holder.item_image_layout1.addView(item);
                    holder.item_image_layout1.setVisibility(View.VISIBLE);
                }
                // Two squares of (980 - 6) / 2 = 487 sit side by side, so the line is 487.
                params.height = (screenW - marginSpace) / 2;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 3:
                //三张图
                for (int i = 0; i < 3; i++) {
                    // Three pictures: 16:9 on top, then two halves in layout2, with set3Pics
                    // giving the second half the left gap.
                    if (i == 0) {
                        View item1 = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View item2 = set3Pics(i, imgsPath);
                        holder.item_image_layout2.addView(item2);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                // 551 + 487 + 6 = 1044: the 16:9 row, the row of halves and the gap between them.
                params.height = (int) (screenW * 9f / 16f) + (screenW - marginSpace) / 2 + marginSpace;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 4:
                //四张图
                for (int i = 0; i < 4; i++) {
                    // Four pictures: a 2x2 grid; setImageLocation gives positions 1 and 3 the left
                    // gap.
                    if (i < 2) {
                        View item1 = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View item2 = setImageLocation(i, imgsPath);
                        holder.item_image_layout2.addView(item2);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                // Two rows of 487 plus a gap, 487 * 2 + 6 = 980, equal screenW here.
                params.height = screenW;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 5:
                //五张图
                for (int i = 0; i < 5; i++) {
                    // Five pictures: two halves, then three thirds with positions 3 and 4 given
                    // the left gap.
                    if (i < 2) {
                        View item1 = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View item2 = setHorizontal3Pics(i, imgsPath, 3, 4);
                        holder.item_image_layout2.addView(item2);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                // 487 + 6 + 322 = 815.
                params.height = (screenW - marginSpace) / 2 + marginSpace + (screenW - marginSpace * 2) / 3;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 6:
                //六张图
                for (int i = 0; i < 6; i++) {
                    // Six pictures: a big square and two small ones in rl_layout6, then a row of
                    // thirds in layout1.
                    if (i < 3) {
                        View item1 = set6Pics(i, imgsPath);
                        holder.rl_layout6.addView(item1);
                        holder.rl_layout6.setVisibility(View.VISIBLE);
                    } else {
                        // The first three pictures fill rl_layout6, which is doubleWidth tall. The
                        // rest form one row of thirds, and 650 + 6 + 322 comes to about screenW.
                        View item2 = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout1.addView(item2);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    }
                }
                params.height = screenW;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 7:
                //七张图
                for (int i = 0; i < 7; i++) {
                    // Seven pictures: 16:9 on top, then rows of thirds 1 to 3 and 4 to 6; in each
                    // row the second and third cells take the gap.
                    if (i == 0) {
                        View item1 = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        if (i < 4) {
                            View item2 = setHorizontal3Pics(i, imgsPath, 2, 3);
                            holder.item_image_layout2.addView(item2);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View item3 = setHorizontal3Pics(i, imgsPath, 5, 6);
                            holder.item_image_layout3.addView(item3);
                            holder.item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // doubleWidth + marginSpace equals two rows of thirds with their gaps, placed under
                // the 16:9 picture.
                params.height = (int) (doubleWidth + marginSpace + screenW * 9f / 16f);
                holder.v_down_line.setLayoutParams(params);
                break;
            case 8:
                //八张图
                for (int i = 0; i < 8; i++) {
                    // Eight pictures: two halves, then two rows of thirds, indexes 2 to 4 and 5 to
                    // 7.
                    if (i < 2) {
                        View item1 = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        if (i < 5) {
                            View item2 = setHorizontal3Pics(i, imgsPath, 3, 4);
                            holder.item_image_layout2.addView(item2);
                            holder.item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View item3 = setHorizontal3Pics(i, imgsPath, 6, 7);
                            holder.item_image_layout3.addView(item3);
                            holder.item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // 650 + 6 + 487 = 1143: the two rows of thirds with their inner gap, the gap above
                // them and the row of halves.
                params.height = doubleWidth + marginSpace + (screenW - marginSpace) / 2;
                holder.v_down_line.setLayoutParams(params);
                break;
            case 9:
                //九张图
                for (int i = 0; i < 9; i++) {
                    // Nine pictures: three rows of thirds split by index 0 to 2, 3 to 5 and 6 to
                    // 8.
                    if (i < 3) {
                        View item1 = setHorizontal3Pics(i, imgsPath, 1, 2);
                        holder.item_image_layout1.addView(item1);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 6) {
                        View item2 = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout2.addView(item2);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View item3 = setHorizontal3Pics(i, imgsPath, 7, 8);
                        holder.item_image_layout3.addView(item3);
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                // Three rows of 322 with two gaps of 6 come to 978, within screenW.
                params.height = screenW;
                holder.v_down_line.setLayoutParams(params);
                break;
        }

    }

    /**
     * Builds a half-width square for the 2 and 4 layouts and the top row of 5 and 8; positions 1
     * and 3 are right-hand cells, so a row is 487 + 6 + 487 = 980.
     */
    private View setImageLocation(int position, List<String> imgPaths) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
        //第2，4图有左空隙
        if (position == 1 || position == 3) {
            params.leftMargin = marginSpace;
        }
        //有圆角
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * 生成单张图片，点击打开大图浏览
     */
    private View setShape(final List<String> imgPaths, String url, ViewGroup.LayoutParams params, final int position) {

        // The wrapper carries the sizing params chosen by the caller and is tagged with its url.
        RelativeLayout rl_shape = new RelativeLayout(context);
        rl_shape.setLayoutParams(params);
        rl_shape.setTag(url);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setId(Integer.parseInt(ID_PREFIX + position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imgParams);
        // Placeholder shown until ImageLoader puts the loaded picture into the same view.
        imageView.setImageResource(R.drawable.shape_test);
        rl_shape.addView(imageView);

        imageLoader.displayImage(url, imageView, options);
        rl_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The whole list and the tapped position go to the viewer, so it opens on this
                // picture and can reach the others.
                intent.putStringArrayListExtra("infos", (ArrayList<String>) imgPaths);
                intent.putExtra("index", position);
                intent.setClass(context, ImageShowActivity.class);
                // Starting an activity from a context that may not be an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return rl_shape;
    }

    /**
     * 水平放3张的
     */
    private View setHorizontal3Pics(int position, List<String> imgPaths, int... positions) {

        //方形
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2) / 3, (screenW - marginSpace * 2) / 3);
        //指定位置的图有左空隙
        for (int i : positions) {
            // positions lists the indexes that are second or third in their row, so the first cell
            // sits flush left and a row is 322 + 6 + 322 + 6 + 322 = 978 wide.
            if (position == i) {
                params.leftMargin = marginSpace;
            }
        }
        //有圆角
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * 第0张尺寸为16:9，放第一个，其余按预留放
     */
    private View set3Pics(int position, List<String> imgPaths) {
        View view;
        // Position 0's height divides before multiplying: 980 / 16 = 61, times 9 gives 549.
        // Positions 1 and 2 are halves, and only position 2 takes the left gap.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenW / 16 * 9);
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
     * 第0张为左上大图，第1张靠右上，第2张靠右下
     */
    private View set6Pics(int position, List<String> imgPaths) {
        // rl_layout6 takes the big square's height, 650; the two 322 squares pinned to top and
        // bottom leave 650 - 644 = 6 between them, equal to marginSpace.
        View view;
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(doubleWidth, doubleWidth);
            // The right margin is the horizontal gap between the big square and the right-hand
            // column.
            params.rightMargin = marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        } else if (position == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return view;
    }


    /**
     * Same cell as setShape, but its RelativeLayout params take the two alignment rules the caller
     * passes, because rl_layout6 places cells by rule rather than in sequence.
     */
    private View setShapeSix(final List<String> imgPaths, String url, RelativeLayout.LayoutParams params, final int position,
                             int horizontal, int vertical) {
        // RelativeLayout.TRUE turns on each alignment rule.
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);
        RelativeLayout rl_shape = new RelativeLayout(context);
        rl_shape.setLayoutParams(params);
        rl_shape.setTag(url);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Positions 0 to 2 get distinct ids; the alignment rules refer to the parent, not to these
        // ids.
        imageView.setId(Integer.parseInt(ID_PREFIX + position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imgParams);
        imageView.setImageResource(R.drawable.shape_test);
        rl_shape.addView(imageView);

        imageLoader.displayImage(url, imageView, options);
        rl_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("infos", (ArrayList<String>) imgPaths);
                intent.putExtra("index", position);
                intent.setClass(context, ImageShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return rl_shape;
    }

    /**
     * Holds the row's views, found once at inflation and stored in the row's tag.
     */
    private final class ViewHolder {
        private TextView tv_date;
        /**
         * Its height is set per row to the total height of the pictures or cover placed, or 20dp
         * when none are.
         */
        private View v_down_line;
        private LinearLayout item_forward_layout;
        private RelativeLayout rl_cover_pic;
        private LinearLayout item_image_layout1;
        private LinearLayout item_image_layout2;
        private LinearLayout item_image_layout3;
        private RelativeLayout rl_layout6;
        private ImageView iv_video_cover_pic;
    }
}
