// Stands in for the JieCao video player view: shows a post's video cover and title and keeps its URL (no playback).
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JCVideoPlayer extends FrameLayout {

    /** The player last set up, which releaseAllVideos() lets go. */
    private static JCVideoPlayer current;

    private final ImageView cover;
    private final TextView title;
    private String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setMaxLines(2);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setUp(String url, String thumbUrl, String title) {
        this.url = url;
        this.title.setText(title);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(thumbUrl, cover);
        }
        current = this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * In this stub, this only clears the URL of the last player set up, while the library's
     * releaseAllVideos also stops and releases the shared media player.
     */
    public static void releaseAllVideos() {
        if (current != null) {
            current.url = null;
            current = null;
        }
    }
}
