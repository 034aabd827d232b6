/*
 * Opens the action behind a tapped row: the click position indexes the adapter's item list, and
 * that item, cast to ActionItemHolder, supplies the action passed to ActionsListUI.openAction.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evtemex.chinapost.app.ui.adapter.ActionItemHolder;

class ActionsListItemListener implements AdapterView.OnItemClickListener{
    final ActionsListUI ui;

    ActionsListItemListener(ActionsListUI ui){
        this.ui=ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        ActionItemHolder actionItemHolder=(ActionItemHolder)ui.adapter.getItems().get(position);
        ui.openAction(actionItemHolder.action);
    }
}
