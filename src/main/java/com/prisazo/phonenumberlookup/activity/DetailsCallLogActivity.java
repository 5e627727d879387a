/*
 * Shows the call-log entries for one phone number, passed in the intent extra "telphone", as a
 * vertical list with the newest first. initView builds the views and the adapter. initData uses
 * backButton and callLogAdapter, so it relies on initView having run first. It then starts an
 * asynchronous call-log query whose listener fills the adapter.
 */
package com.prisazo.phonenumberlookup.activity;

import android.graphics.Typeface;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.CallDetailsAdapter;
import com.prisazo.phonenumberlookup.activity.base.BaseActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calllog3.CallLogQueryListener;
import com.prisazo.phonenumberlookup.calllog3.CallLogQueryTask;
import com.prisazo.phonenumberlookup.helper.FontUtil;

import java.util.ArrayList;

public class DetailsCallLogActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private RecyclerView recyclerView;
    private CallDetailsAdapter callLogAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_details_calllog);

        backButton = (ImageView) findViewById(R.id.details_calllog_black);
        titleView = (TextView) findViewById(R.id.details_calllog_title);

        recyclerView = (RecyclerView) findViewById(R.id.details_calllog_rlv);

        Typeface typeface = FontUtil.getTypeface();
        titleView.setTypeface(typeface);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list's own size does not depend on its items, so adding entries does not relayout
        // the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        callLogAdapter = new CallDetailsAdapter(this);
        recyclerView.setAdapter(callLogAdapter);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishWithTransition is inherited; it is the only close path on this screen
                // other than the system back action.
                finishWithTransition();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // isRtl is inherited; turning the back arrow by 180 degrees makes it point the other way
        // in right-to-left layouts.
        if(isRtl){
            backButton.setRotation(180);
        }

        String phone = getIntent().getStringExtra("telphone");
        // With no number extra no query runs and the list stays empty.
        if(phone !=null){
            queryCallLogs(phone);
        }
    }


    /**
     * 查询通话记录列表
     */
    private void queryCallLogs(String number){

        // The selection "number=?" is an SQL equality on the stored number string, so entries
        // saved in a different format of the same number are not matched.
        new CallLogQueryTask(this.getContentResolver(), new CallLogQueryListener() {
            @Override
            public void onCallLogLoaded(@NonNull ArrayList<CallLogBean> items) {

                // An empty result leaves the adapter untouched rather than clearing it.
                if (items != null && items.size() >0) {
                    callLogAdapter.addItems(items, true);
                    callLogAdapter.notifyDataSetChanged();
                }
            }
        }).startQuery(0, null, CallLog.Calls.CONTENT_URI, null, "number=?",
                new String[] { number }, "date DESC");

    }

}
