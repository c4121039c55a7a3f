// Stands in for the Tencent cloud (COS) upload SDK: an uploaded file's info.
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
}
