/*
 * Lists promotions for the user's last known city and opens one when tapped. loadActions checks
 * the network, takes the city code from the cached location JSON and hands the built request to
 * ActionsLoadTask. populateList rebuilds the adapter's rows from a list of FiveStrings. A tap goes
 * through ActionsListItemListener to openAction, which picks the next screen from the item's
 * msgType, and reload, inherited from BaseUI, reruns the same load.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.ui.adapter.ActionItemHolder;
import com.evtemex.chinapost.app.ui.adapter.ActionsAdapter;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

public class ActionsListUI extends BaseUI {


    /**
     * Created in initViews; populateList uses it directly, so rows can only be filled after
     * initViews has run.
     */
    ActionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actions_ui);
        ViewInjector.inject(this);

        initViews();

    }

    private void initViews() {
        TextViewUtils.setTextResource(ActionsListUI.this, R.id.modules_titlebar_title, R.string.title_promotions);
        ViewUtils.show(ActionsListUI.this, R.id.modules_titlebar_button_left);

        ListView listView = (ListView) ViewUtils.findCast(ActionsListUI.this, R.id.mymembers_ui_listview, ListView.class);
        adapter = new ActionsAdapter(ActionsListUI.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ActionsListItemListener(ActionsListUI.this));
        loadActions();


    }

    private void loadActions() {
        Log.d(tag, "加载数据...");
        // With no network the load stops after a toast, and the list keeps whatever rows it
        // already had.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            CustomToast.show(context, R.string.common_network_notfound);
            return;
        }


        String locationJson = PreferenceStore.getLocationLastInfo(context);
        // Stays null when no location is cached or Location.fromJson returns null, and the request
        // is then built with a null city code.
        String cityCode = null;
        if (!TextUtils.isEmpty(locationJson)) {
            Location location = Location.fromJson(locationJson);
            if (location != null) {
                cityCode = location.cityCode;
            }
        }

        ApiRequest request = RequestBuilder.buildActionsQuery(cityCode);
        new ActionsLoadTask(ActionsListUI.this).execute(new ApiRequest[] { request });
    }

    @Override
    public void reload() {
        // Calls the base reload first, then fetches the list again using the currently cached
        // city.
        super.reload();
        loadActions();
    }


    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View v) {
        finish();
    }


    final class ActionsListItemListener implements AdapterView.OnItemClickListener {

        private BaseUI ui;

        public ActionsListItemListener(BaseUI ui) {
            this.ui = ui;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Items that are not an ActionItemHolder are ignored.
            if (item instanceof ActionItemHolder) {
                ActionItemHolder actionItem = (ActionItemHolder) item;
                openAction(actionItem.action);
            }
        }
    }

    /**
     * 打开活动
     */
    void openAction(FiveStrings action) {
        // A holder whose action is null is ignored, so tapping it does nothing.
        if (action != null) {
            // msgType selects the kind. "1" is a text action and passes the whole object to
            // ActionDetailUI. "3" is a link action and passes content to WebUI as the URL. Any
            // other value, including null, does nothing on click.
            if ("1".equals(action.msgType)) {
                // 文本型
                Intent intent = new Intent(ActionsListUI.this, ActionDetailUI.class);
                // The key must match the one ActionDetailUI reads with getSerializableExtra.
                intent.putExtra("ARG_ACTION_INFO", action);
                startActivity(intent);
            } else if ("3".equals(action.msgType)) {
                //连接型
                Intent intent = new Intent(ActionsListUI.this, WebUI.class);
                // For link actions the content field carries the address to open.
                intent.putExtra("ARG_URL", action.content);
                startActivity(intent);
            }
        }
    }

    void populateList(List actions) {
        // Clears first, so each call replaces the rows rather than appending to them; for example,
        // loading 3 actions after 5 leaves 3 rows.
        adapter.getItems().clear();
        for (int i = 0; i < actions.size(); i++) {
            FiveStrings action = (FiveStrings) actions.get(i);
            ActionItemHolder item = new ActionItemHolder();
            item.action = action;
            adapter.getItems().add(item);
        }
        // Notified once after all the adds, so the list redraws once per load.
        adapter.notifyDataSetChanged();
    }
}
