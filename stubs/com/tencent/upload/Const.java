// Stands in for the Tencent cloud (COS) upload SDK: file types.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo, Video
    }
}
