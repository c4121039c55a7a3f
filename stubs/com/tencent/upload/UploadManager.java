// Stands in for the Tencent cloud (COS) upload SDK: runs upload tasks against the backend stand-in, one at a time.
package com.tencent.upload;

import android.content.Context;

import com.tencent.BackendHttp;
import com.tencent.upload.task.ITask;

import java.util.concurrent.ExecutorService;

public class UploadManager {

    private final ExecutorService queue = BackendHttp.serialExecutor();

    /** appId, type and persistenceId name a cloud account; the backend stand-in has just one store. */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    public boolean upload(ITask task) {
        queue.execute(task);
        return true;
    }
}
