/*
 * Launches the system video capture intent once. In onActivityResult it copies the returned
 * content Uri into the app cache and builds a result intent carrying videoPath, coverPath and
 * duration. A cancel, a missing Uri or an IOException while saving all end with RESULT_CANCELED
 * and no data; only a completed save returns RESULT_OK.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records a video with the device's camera app and returns its local copy, a cover frame and the duration.
 */
public class TCVideoRecordActivity extends AppCompatActivity {
    /**
     * Request code for the capture intent. onActivityResult does not check it, because this is the
     * only request started here.
     */
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated while the camera is open, the camera's result still arrives here.
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            DialogUIUtils.showToastCenter("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent result = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                result = save(data.getData());
            } catch (IOException e) {
                DialogUIUtils.showToastCenter("视频保存失败");
            }
        }
        setResult(result == null ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    /**
     * Names both files after the current millisecond, as <millis>.mp4 and <millis>.jpg in
     * BASE_CACHE/video, so each recording gets a fresh pair of files sharing one stem.
     */
    private Intent save(Uri uri) throws IOException {
        File dir = new File(Constants.BASE_CACHE + "/video/");
        dir.mkdirs();
        String name = String.valueOf(System.currentTimeMillis());
        File video = new File(dir, name + ".mp4");
        File cover = new File(dir, name + ".jpg");
        FileUtil.copy(this, uri, video);
        Bitmap frame = null;
        // Stays 0 when the retriever gives no duration text; otherwise it holds the metadata value
        // in milliseconds.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            frame = retriever.getFrameAtTime();
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationText != null) {
                duration = Long.parseLong(durationText);
            }
        } catch (RuntimeException e) {
            // Unreadable metadata: keep the blank cover and zero duration.
        } finally {
            // Released in finally so the retriever is freed even when reading the video fails.
            retriever.release();
        }
        if (frame == null) {
            // A blank 160x90 bitmap is used when no frame could be read, so a cover file is still
            // produced for a video with no readable frame.
            frame = Bitmap.createBitmap(160, 90, Bitmap.Config.RGB_565);
        }
        OutputStream coverOut = new FileOutputStream(cover);
        try {
            // Compresses at JPEG quality 85; the stream is closed in finally even if compressing
            // throws.
            frame.compress(Bitmap.CompressFormat.JPEG, 85, coverOut);
        } finally {
            coverOut.close();
        }
        Intent result = new Intent();
        result.putExtra("videoPath", video.getPath());
        result.putExtra("coverPath", cover.getPath());
        result.putExtra("duration", duration);
        return result;
    }
}
