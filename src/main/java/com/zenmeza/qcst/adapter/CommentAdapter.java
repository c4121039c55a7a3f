/*
 * Binds top-level comments to rows that show the replier's avatar, name, time and text, plus a
 * preview of child replies built as TextViews inside a container. The preview shows at most three
 * replies followed by a total line. Tapping the container opens ChildCommentsListActivity with
 * this comment's fields as extras. setResult and add change the held list without redrawing, so
 * callers follow them with notifyDataSetChanged.
 */
package com.zenmeza.qcst.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.activity.ChildCommentsListActivity;
import com.zenmeza.qcst.bean.PostComment;
import com.zenmeza.qcst.view.RoundImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<PostComment.Comment> list;
    DisplayImageOptions options;
    private int marginSpace;

    public CommentAdapter(Context context, List<PostComment.Comment> list) {
        this.context = context;
        this.list = list;
        this.options = Options.getListOptions();
        // Five dp converted to pixels once, then used for all four margins of every preview line.
        this.marginSpace = ScreenSizeUtil.Dp2Px(context, 5);
    }

    public void setResult(List<PostComment.Comment> result) {
        this.list = result;
    }

    public void add(List<PostComment.Comment> infos) {
        this.list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PostComment.Comment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_comment, null);
            //实例化各个控件
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_icon);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cleared on every bind, because a recycled row would otherwise keep the preview lines of
        // the comment it showed before.
        holder.ll_container.removeAllViews();

        final PostComment.Comment bean = getItem(position);
        // getChildrenList must be non-null here; when it is empty, no preview is built and the
        // container stays empty.
        if (bean.getChildrenList().size() > 0) {
            int size;
            // One view per shown reply plus the total line: 2 replies give size 3, and 5 replies
            // give size 4 (three replies and the total).
            if (bean.getChildrenList().size() < 3) {
                size = bean.getChildrenList().size() + 1;
            } else {
                size = 4;
            }
            for(int i=0;i<size;i++){
                TextView tv = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
                params.leftMargin = marginSpace;
                params.rightMargin = marginSpace;

                tv.setLayoutParams(params);
                // The limit passed to setText decides where reply lines stop: an index below the
                // limit is a reply, and the index equal to it is the total line.
                if (bean.getChildrenList().size() < 3) {
                    setText(i, bean, tv,bean.getChildrenList().size());
                } else {
                    setText(i, bean, tv,3);
                }
                holder.ll_container.addView(tv);
            }
        }

        String url = getItem(position).getReplierAvatar();
        imageLoader.displayImage(url, holder.riv_icon, options);
        holder.tv_name.setText(getItem(position).getReplierNickname());
        // The comment's creation timestamp is turned into display text through TimeUtil.
        holder.tv_time.setText(TimeUtil.timestamp2Str(getItem(position).getCreateTime()));
        holder.tv_content.setText(getItem(position).getReplyContent());
        // The listener is set even when there are no replies. It calls getItem(position) at tap
        // time, so it reads whatever list the adapter holds then. The id is sent twice, under
        // "commentId" and under "id".
        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(context, ChildCommentsListActivity.class);
                intent.putExtra("commentId",getItem(position).getId());
                intent.putExtra("icon",getItem(position).getReplierAvatar());
                intent.putExtra("name",getItem(position).getReplierNickname());
                intent.putExtra("content",getItem(position).getReplyContent());
                intent.putExtra("time",getItem(position).getCreateTime());
                intent.putExtra("id",getItem(position).getId());
                context.startActivity(intent);
            }
        });
        return convertView;

    }

    private void setText(int i, PostComment.Comment bean, TextView tv,int size) {
        // Lines below size show "nickname : reply" at 13sp in dark grey; the line at index size
        // shows the total at 15sp in blue.
        if (i < size) {
            tv.setText(bean.getChildrenList().get(i).getReplierNickname()
                    + " : "
                    + bean.getChildrenList().get(i).getReplyContent());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(0xFF353535);
        } else {
            // The total is the larger of getCount and the number of loaded children, e.g. a count
            // of 7 with 5 loaded shows 共7条回复, and a count of 0 with 2 loaded shows 共2条回复.
            tv.setText("共"+(bean.getCount()>=bean.getChildrenList().size()?bean.getCount():bean.getChildrenList().size())+"条回复");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(0xFF4C96D6);
        }
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        RoundImageView riv_icon;
        LinearLayout ll_container;
    }
}
