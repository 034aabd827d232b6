/*
 * Edits one text value and hands it back to the screen that started it. The intent extras give the
 * editor type ("singleedit" or "multiedit"), the title, a maximum length and the starting text,
 * and setupEditor shows and fills the matching editor. The right title button returns the trimmed
 * text as "edit_textvalue" with result code 2034. The left button closes the screen without
 * setting a result.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 行编辑界面
 * 
 */
public class SingleEditUI extends BaseUI {
    /** 编辑类型 */
    private String editType;
    /** 视图标题 */
    private String title;
    /** 文本最大长度 */
    private int maxLength;
    /** 默认文本内容 */
    private String defaultText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 载入视图 */
        setContentView(R.layout.modules_setting_singleedit);
        /** 注入 */
        ViewInjector.inject(this);
        /** 获取启动参数 */
        loadIntentExtras();
    }
    
    private void loadIntentExtras() {
        /** 获取intent */
        Intent intent = getIntent();
        // With no intent, no extra is read and neither editor is shown.
        if (intent != null) {
            editType = intent.getStringExtra("editLineType");
            title = intent.getStringExtra("singleedit_view_title");
            // The length defaults to 0 when the extra is missing, and LengthFilter(0) then accepts
            // no characters at all.
            maxLength = intent.getIntExtra("singleedit_view_text_maxlength", 0);
            defaultText = intent.getStringExtra("edit_defaulttext");
            /** 设置标题 */
            TextViewUtils.setText(this, R.id.modules_titlebar_title, title);
            TextViewUtils.setTextResource(this, R.id.modules_titlebar_button_right,
                    R.string.modules_setting_title_right_button);
            ViewUtils.show(this, R.id.modules_titlebar_button_left);
            ViewUtils.show(this, R.id.modules_titlebar_button_right);
            /** 设置编辑框类型 */
            setupEditor();
        }
    }
    
    private void setupEditor() {
        // Any other editType leaves both editors hidden.
        if ("singleedit".equals(this.editType)) {
            /** 获取视图 */
            View singleEditView = findViewById(R.id.modules_settting_singleedit_inputtype_single);
            EditText singleEdit = (EditText) findViewById(R.id.modules_settting_singleedit_singleedit);
            /** 设置长度 */
            singleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            /** 设置默认值 */
            singleEdit.setText(defaultText);
            // The filter applies to setText as well, so with maxLength 10 a 15-character default
            // keeps only its first 10 characters; the cursor is then placed at the end.
            singleEdit.setSelection(singleEdit.length());
            /** 显示单行编辑视图 */
            singleEditView.setVisibility(View.VISIBLE);
            
        } else if ("multiedit".equals(editType)) {
            /** 获取视图 */
            View multiEditView = findViewById(R.id.modules_settting_singleedit_inputtype_multi);
            EditText multiEdit = (EditText) findViewById(R.id.modules_settting_singleedit_multiedit);
            /** 设置长度 */
            multiEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            /** 设置默认值 */
            multiEdit.setText(defaultText);
            multiEdit.setSelection(multiEdit.length());
            /** 显示多行编辑视图 */
            multiEditView.setVisibility(View.VISIBLE);
        }
    }
    
    @OnClick(value = R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        // No result is set, so the caller receives Activity.RESULT_CANCELED.
        finish();
    }
    
    @OnClick(value = R.id.modules_titlebar_button_right)
    public void onClickSubmit(View view) {
        // This stays null when editType matches neither value, and it is then returned as a null
        // extra.
        String editText = null;
        /** 获取编辑区中的文本 */
        if ("singleedit".equals(this.editType)) {
            EditText singleEdit = (EditText) findViewById(R.id.modules_settting_singleedit_singleedit);
            editText = singleEdit.getText().toString();
        } else if ("multiedit".equals(editType)) {
            EditText multiEdit = (EditText) findViewById(R.id.modules_settting_singleedit_multiedit);
            editText = multiEdit.getText().toString();
        }
        /** 去除前后不可见字符 */
        if (!TextUtils.isEmpty(editText)) {
            // For example, "  abc " becomes "abc" and "   " becomes "".
            editText = editText.trim();
        }
        /** 设置返回值并关闭 */
        Intent intent = new Intent();
        intent.putExtra("edit_textvalue", editText);
        // The result code is 2034, not RESULT_OK, so the caller must check for this value.
        setResult(2034, intent);
        /** 结束视图 */
        finish();
    }
    
}
