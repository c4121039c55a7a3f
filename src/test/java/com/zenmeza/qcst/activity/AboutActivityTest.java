package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.widget.TextView;

import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AboutActivityTest extends AppTestBase {
    @Test
    public void showsVersionAndOpensAgreement() {
        AboutActivity a = open(AboutActivity.class);
        assertEquals("关于我们", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("v 1.0", ((TextView) a.findViewById(R.id.aboutus_version)).getText().toString());
        assertFalse(a.isLoadingBarShow());
        click(a, R.id.aboutus_agreement);
        Intent i = next(a);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("file:///android_asset/agreement.html", i.getStringExtra("webview_url"));
    }
}
