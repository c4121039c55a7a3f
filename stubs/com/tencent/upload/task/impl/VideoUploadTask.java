// Stands in for the Tencent cloud (COS) upload SDK: a video upload, stored under the last part of destPath.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;

public class VideoUploadTask extends ITask {

    /**
     * The bucket, bizAttr and attr arguments are dropped here, while the SDK sends them with the
     * upload.
     */
    public VideoUploadTask(String bucket, String filePath, String destPath, String bizAttr, VideoAttr attr,
                           IUploadTaskListener listener) {
        super(filePath, destPath, listener);
    }
}
