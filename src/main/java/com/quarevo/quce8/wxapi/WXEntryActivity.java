/*
 * Entry screen the WeChat app starts with its answers. handleIntent passes the intent to the login
 * screen's IWXAPI, which calls onReq or onResp here; every path ends in finish().
 */
package com.quarevo.quce8.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.event.WxAuthEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this screen back with the answer to the login screen's auth request. An accepted
 * answer to that request ("ce8_wx_login") is posted as a WxAuthEvent carrying its code; the screen
 * shows nothing and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The API object is the one the login screen registered; without it there is no request
        // to answer.
        IWXAPI api = LoginActivity.getWXAPI();
        // handleIntent is false for an intent it cannot handle, and the screen closes at once.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started by WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Declined, cancelled or failed auth and other answer types post nothing.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // The state echoes what the auth request sent; a different value is not this login's
            // answer and is dropped.
            if ("ce8_wx_login".equals(authResp.state)) {
                EventBus.getDefault().post(new WxAuthEvent(authResp.code));
            }
        }
        finish();
    }
}
