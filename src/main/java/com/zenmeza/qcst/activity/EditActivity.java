/*
 * Back and 确定 both finish the screen. Back never sets a result, so the caller gets the default
 * RESULT_CANCELED with no data, the same as confirming empty text.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.qcst.R;

/**
 * One-field text editor titled by the "title" extra. 确定 returns the trimmed text as "value";
 * empty input returns no data, so the caller keeps its old value.
 */
public class EditActivity extends BaseActivity {
    private EditText editContent;

    @Override
    protected void initView() {
        setContentView(R.layout.edit);
        editContent = (EditText) findViewById(R.id.editContent);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Trimmed before the empty check, so spaces alone also return nothing.
                String content = editContent.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    Intent data = new Intent();
                    data.putExtra("value", content);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }
}
