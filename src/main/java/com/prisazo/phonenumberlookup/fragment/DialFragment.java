/*
 * Shows a vertical list on the main activity's dial screen and loads the device's phone contacts
 * into that activity. The view is inflated once and reused when the fragment's view is recreated,
 * so the RecyclerView, the DialAdapter and the contacts query are each set up only on the first
 * inflation. onAttach must run before onCreateView, because the layout manager, the adapter and
 * the query all use the attached MainActivity. Query results go to MainActivity.setCallLogs, not
 * to this fragment's adapter, and visibility hints show or hide the activity's dial frame.
 */
package com.prisazo.phonenumberlookup.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.DialAdapter;
import com.prisazo.phonenumberlookup.activity.MainActivity;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.calllog.CallLogCallback;
import com.prisazo.phonenumberlookup.calllog.ContactQueryHandler;
import com.prisazo.phonenumberlookup.helper.PermissionHelper;

import java.util.ArrayList;

public class DialFragment extends Fragment {

    private View rootView;
    private RecyclerView dialList;
    private DialAdapter adapter;
    private MainActivity mainActivity;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached view is returned on later calls, so the adapter is not rebuilt and the
        // contacts query does not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dial, container, false);
            initRecycler();
            initViews();
        }
        return rootView;
    }

    private void initRecycler() {

        dialList = (RecyclerView) rootView.findViewById(R.id.dial_rlv);
        LinearLayoutManager manager = new LinearLayoutManager(mainActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        dialList.setLayoutManager(manager);
        dialList.setHasFixedSize(true);

        adapter = new DialAdapter(mainActivity);
        dialList.setAdapter(adapter);
    }

    private void initViews() {
        loadContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old parent so it can be returned again from
        // onCreateView; adding a view that still has a parent throws an IllegalStateException.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is MainActivity; any other host causes a ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onAttach, when mainActivity is still null, so that case is
        // skipped.
        if (isVisibleToUser) {
            if (mainActivity != null) mainActivity.setDialFrameVisibility(View.VISIBLE);
        } else {
            if (mainActivity != null) mainActivity.setDialFrameVisibility(View.INVISIBLE);
        }
    }

    public DialAdapter getAdapter() {
        return adapter;
    }

    private void loadContacts() {
        if (mainActivity == null) return;
        // Without contacts permission nothing is loaded, and nothing here retries later.
        if (!PermissionHelper.hasContactsPermission(mainActivity)) return;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };

        String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        ContactQueryHandler handler = new ContactQueryHandler(mainActivity.getContentResolver(),
                new CallLogCallback() {
                    @Override
                    public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> result) {
                        if (result == null) return;
                        if (mainActivity != null) mainActivity.setCallLogs(result);
                    }
                });
        // Token 0 and a null cookie with no selection, so every phone row is returned, sorted by
        // the primary sort key.
        handler.startQuery(0, null, uri, projection, null, null, sortOrder);
    }
}
