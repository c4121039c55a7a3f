/*
 * Single-field text editor opened by CyhManagerActivity. The "title" extra labels the screen, the
 * "key" extra picks the input limits, and confirming returns the trimmed text as a "value" extra.
 * Key 3 text must pass a mobile number check before it is returned, and empty text returns no
 * data.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;

public class EditCyhActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText editContent;
    private Button btn_confirm;
    private String content;
    private int type;
    /**
     * Never changed from 0, which is RESULT_CANCELED, so callers receive that code together with
     * the value.
     */
    private int resultCode = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.edit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        editContent = (EditText) findViewById(R.id.editContent);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText(getIntent().getStringExtra("title"));
        // A missing "key" defaults to 1 and applies the QQ limits. Keys 4 and 5 reach default and
        // keep the layout's own input settings.
        type = getIntent().getIntExtra("key", 1);
        switch (type) {
            case 1://车友会QQ群号，字数限定12位，且为数字
                // Input is capped at 12 characters, so a 13th typed digit is dropped.
                InputFilter[] qqFilters = {new InputFilter.LengthFilter(12)};
                editContent.setFilters(qqFilters);
                editContent.setSingleLine(true);
                // TYPE_CLASS_NUMBER gives a digits keyboard.
                editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2://车友会联系人，单行
                editContent.setSingleLine(true);
                break;
            case 3://手机号码，字数限定11位
                // Input is capped at 11 characters and, like the QQ case, uses a number keyboard.
                InputFilter[] filters = {new InputFilter.LengthFilter(11)};
                editContent.setFilters(filters);
                editContent.setSingleLine(true);
                editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 6://单行
                editContent.setSingleLine(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                content = editContent.getText().toString().trim();
                // Only non-empty phone input is validated. An invalid number shows a toast, and
                // break skips finish, so the screen stays open for correction.
                if (!TextUtils.isEmpty(content) && type == 3) {
                    if (!DeviceUtil.isMobileNO(content)) {
                        DialogUIUtils.showToastCenter("手机号码不合法，请重新输入！");
                        break;
                    }
                }
                // Blank input such as "   " trims to "", sets no result, and the caller gets null
                // data and leaves its field unchanged.
                if (!TextUtils.isEmpty(content)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("value", content);
                    setResult(resultCode, mIntent);
                }
                finish();
                break;
            default:
                break;
        }
    }
}
