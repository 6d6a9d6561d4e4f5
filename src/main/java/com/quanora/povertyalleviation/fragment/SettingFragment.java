/*
 * Settings screen that shows the installed version and the size of cached files, lets the user
 * clear that cache, and checks a server for a newer app version. sendAsyn1 fetches a list of
 * ID/Value pairs, keeps IDs 1 to 4 in fields, compares the ID 3 value with the local version code
 * and posts a code to handlerupdata. The isClick flag decides whether the result is given as a
 * toast or only shown as the red dot. Code 0 joins the ID 1 and ID 2 values into a download
 * address and hands it, with the same handler, to UpdateManager.
 */
package com.quanora.povertyalleviation.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.povertyalleviation.BaseFragment;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.util.DataCleanManager;
import com.quanora.povertyalleviation.util.NetUtil;
import com.quanora.povertyalleviation.util.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingFragment extends BaseFragment{
    private LinearLayout clear,checkUpdate;
    private TextView version,dataSize;
    private ImageView redc;
    private UpdateManager mUpdateManager;
    /**
     * Every result reaches the UI through this handler: codes 0 and 1 answer a tap, 5 and 6 show
     * or hide the red dot after a silent check, and 2 and 4 are failure toasts. Nothing in this
     * class posts 4; the handler is passed to UpdateManager in case 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerupdata = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The download address needs both halves, so if either is still null because
                    // no fetch has delivered it, the retry toast is shown instead of starting
                    // UpdateManager.
                    if(TextUtils.isEmpty(appUrlHead)||TextUtils.isEmpty(appUrlTail))
                    {
                        showToast("更新失败，请稍后重试");
                    }else{
                        mUpdateManager = new UpdateManager(getActivity(),appUrlHead+appUrlTail,handlerupdata);
                        mUpdateManager.checkUpdateInfo();
                    }
                    break;
                case 1:
                    showToast("当前为最新版本");
                    break;
                case 2:
                    showToast("更新失败，请稍后重试");
                    break;
                case 4:
                    showToast("下载失败，请稍后重试");
                    break;
                case 5:
                    redc.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    redc.setVisibility(View.GONE);
                    break;
            }
        };
    };
    /**
     * Filled only by sendAsyn1 and never reset, so values from an earlier fetch stay in place if a
     * later response lacks an ID.
     */
    private String appUrlHead=null,appUrlTail=null,serverVersion=null,settingFour=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting,container,false);
    }

    @Override
    protected void onInitData() {
        clear=(LinearLayout) getActivity().findViewById(R.id.clear_data);
        checkUpdate=(LinearLayout) getActivity().findViewById(R.id.check_update);
        version=(TextView) getActivity().findViewById(R.id.version_code);
        redc=(ImageView) getActivity().findViewById(R.id.tishi_circle);
        dataSize=(TextView) getActivity().findViewById(R.id.data_size);
        version.setText("V "+getVersion(getContext()));
        try {
            // getAllFileSize declares a checked exception; if it throws, the size text is simply
            // not set.
            dataSize.setText(DataCleanManager.getAllFileSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResload() {
        if(NetUtil.isNetworkAvailable(getActivity())){
            sendAsyn1(false);
        }else{
            showToastNet();
        }
    }

    @Override
    protected void setMyViewClick() {
        clear.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        dataSize.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_data:
                // dataSize is handed to the cleaner, and the size is read again as soon as that
                // call returns.
                DataCleanManager.cleanDataShowNoticeDialog(getContext(),dataSize);
                try {
                    dataSize.setText(DataCleanManager.getAllFileSize(getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.check_update:
                if(NetUtil.isNetworkAvailable(getActivity())){
                    // A tapped check (isClick true) reports its outcome as a toast or starts the
                    // update.
                    sendAsyn1(true);
                }else{
                    showToastNet();
                }
                break;
        }
    }
    /**
     * Example: local version code 12 and an ID 3 value of "12" compare equal as strings, giving
     * code 1 on a tap or 6 silently; "13" gives 0 or 5. If no response has ever carried ID 3,
     * serverVersion is null, never equals the code, and the app is treated as out of date.
     */
    public void sendAsyn1(final boolean isClick) {
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURLUPDATA);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // A false Result, a JSON parse error and a transport error in onError all end
                    // as code 2.
                    if (jsonObject.getBoolean("Result")) {
                        JSONArray jsonArray=jsonObject.getJSONArray("Data");
                        for (int i=0;i<jsonArray.length();i++){
                            // Entries are matched by their ID string; other IDs are ignored, and a
                            // later entry with the same ID overwrites an earlier one.
                            if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"),"1")){
                                appUrlHead=jsonArray.getJSONObject(i).getString("Value");
                            }else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"),"2")){
                                appUrlTail=jsonArray.getJSONObject(i).getString("Value");
                            }else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"),"3")){
                                serverVersion=jsonArray.getJSONObject(i).getString("Value");
                            }else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"),"4")){
                                settingFour=jsonArray.getJSONObject(i).getString("Value");
                            }
                        }
                        if(!TextUtils.equals(serverVersion,getVersioncode(getActivity())+"")){
                            if(isClick){
                                handlerupdata.sendEmptyMessage(0);
                            }else{
                                handlerupdata.sendEmptyMessage(5);
                            }
                        }else{
                            if(isClick){
                                handlerupdata.sendEmptyMessage(1);
                            }else{
                                handlerupdata.sendEmptyMessage(6);
                            }
                        }
                    } else {
                        handlerupdata.sendEmptyMessage(2);
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                    handlerupdata.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handlerupdata.sendEmptyMessage(2);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
