/*
 * Shows one promotion's title and content, taken from the FiveStrings passed in the launching
 * intent.
 */
package com.evtemex.chinapost.app.ui;

import android.os.Bundle;
import android.view.View;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 活动详情界面
 */
public class ActionDetailUI extends BaseUI {


    /**
     * Stays null when the intent has no ARG_ACTION_INFO extra.
     */
    private FiveStrings actionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_detail_ui);
        ViewInjector.inject(this);

        initViews();

    }

    private void initViews() {
        TextViewUtils.setTextResource(ActionDetailUI.this, R.id.modules_titlebar_title, R.string.action_detail_title);
        ViewUtils.show(ActionDetailUI.this, R.id.modules_titlebar_button_left);
        // Sent by ActionsListUI under "ARG_ACTION_INFO". Its title and content are shown.
        actionInfo = (FiveStrings) getIntent().getSerializableExtra("ARG_ACTION_INFO");

        // Without the extra, both text views keep whatever text the layout gives them.
        if (actionInfo != null) {

            showActionInfo();

        }
    }

    /**
     * Call only when actionInfo is non-null, because it reads the field's members directly.
     */
    private void showActionInfo() {
        TextViewUtils.setText(ActionDetailUI.this, R.id.actions_ui_item_title_textview, actionInfo.title);
        TextViewUtils.setText(ActionDetailUI.this, R.id.actions_ui_item_content_textview, actionInfo.content);
    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View v) {
        finish();
    }

}
