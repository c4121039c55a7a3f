/*
 * Before any activity runs, it initializes ImageLoader with its defaults and hands DialogUIUtils
 * the context its toasts require.
 */
package com.zenmeza.qcst;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmeza.qcst.Utils.DialogUIUtils;

public class QcstApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DialogUIUtils.init(this);
    }
}
