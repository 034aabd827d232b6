package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

/**
 * Raw AsyncTask that sends one ApiRequest off the main thread and shows the banners it returns.
 */
class MainDataLoadTask extends AsyncTask{
    private ApiClient client=new ApiClient();
    final MainActivity activity;

    MainDataLoadTask(MainActivity activity){
        this.activity=activity;
    }

    protected ApiResponse requestInBackground(ApiRequest... params){
        // Only the first request is sent. Any others are ignored.
        return client.send(params[0]);
    }

    protected void handleResponse(ApiResponse response){
        if(response==null){
            CustomToast.show(activity.context, R.string.common_communicate_error);
        }else{
            // "00" means success: the response body is parsed and handed to onBannersLoaded. Any other
            // code shows the server's resultDesc. A null response shows a generic communication
            // error.
            if("00".equals(response.result)){
                List banners=JsonParser.parseMessageDetails(response.response);
                activity.onBannersLoaded(banners);
            }else{
                CustomToast.showMessage(activity.context, response.resultDesc);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params){
        // The cast works only when execute receives an ApiRequest[]. Passing the requests as
        // separate arguments creates an Object[], and the cast throws.
        return requestInBackground((ApiRequest[])params);
    }

    @Override
    protected void onCancelled(){
        // Closes the client when the task is cancelled. onPostExecute is not called after a
        // cancel.
        client.close();
    }

    @Override
    protected void onPostExecute(Object result){
        handleResponse((ApiResponse)result);
    }
}
