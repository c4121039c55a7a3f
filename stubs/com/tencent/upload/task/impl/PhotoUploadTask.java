// Stands in for the Tencent cloud (COS) upload SDK: a photo upload, stored under the file's own name.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class PhotoUploadTask extends ITask {

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        super(filePath, filePath, listener);
    }

    /** The backend stand-in has a single store, so there is no bucket to pick. */
    public void setBucket(String bucket) {
    }
}
