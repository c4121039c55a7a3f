// Stands in for the Tencent cloud (COS) upload SDK: video attributes.
package com.tencent.upload.task;

public class VideoAttr {
    public boolean isCheck;
    public String title;
    public String desc;
}
