/*
 * Dialogs that add entries to the block list in three ways: picking from the call log or contacts,
 * a series whose kind comes from a spinner, and one typed number with an optional name. Each
 * method builds and shows its dialog first, then wires the close icon and block button on the
 * shown instance. The picker's rows are loaded once the view is posted, either from CallLogCache
 * or, when the cache is null or empty, from a content query whose non-empty result is cached. All
 * writes go through BlockActions, and its boolean callback decides whether the dialog refreshes
 * lists, toasts and closes.
 */
package com.prisazo.phonenumberlookup.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.adapter.AddBlockAdapter;
import com.prisazo.phonenumberlookup.bean.BlockCall;
import com.prisazo.phonenumberlookup.bean.CallLogBean;
import com.prisazo.phonenumberlookup.blockaction.BlockActions;
import com.prisazo.phonenumberlookup.blockaction.BlockResultCallback;
import com.prisazo.phonenumberlookup.calllog.CallLogCallback;
import com.prisazo.phonenumberlookup.calllog.CallLogQueryHandler;
import com.prisazo.phonenumberlookup.calllog.ContactQueryHandler;
import com.prisazo.phonenumberlookup.calllogcache.CallLogCache;
import com.prisazo.phonenumberlookup.helper.BlockResultMapper;
import com.prisazo.phonenumberlookup.helper.CallLogUris;
import com.prisazo.phonenumberlookup.helper.FontUtil;
import com.prisazo.phonenumberlookup.receivers.BroadcastActions;

import java.util.ArrayList;

/**
 * Static builders for the block-list dialogs. Each one inflates its own layout, applies the shared
 * typeface and shows an AlertDialog. After a block is stored it broadcasts blockDataUpdateAction
 * locally, so open lists can reload.
 */
public class BlockDialogs {

    /**
     * type 2 lists call-log entries and 1 lists contacts. Any other value keeps the layout's
     * default title and never fills the list. Cached rows are reused when present; otherwise a
     * content query runs.
     */
    public static void showChooseBlockDialog(final Activity activity, final int type) {
        // Both sources share one layout; only the title and the data loaded below depend on type.
        final View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_add_block, null);
        TextView tvTitle = (TextView) dialogContent.findViewById(R.id.dialog_add_block_title);
        RecyclerView rlv = (RecyclerView) dialogContent.findViewById(R.id.dialog_add_block_rlv);
        FrameLayout flClick = (FrameLayout) dialogContent.findViewById(R.id.dialog_add_block_click);
        TextView tvClick = (TextView) dialogContent.findViewById(R.id.dialog_add_block_click_text);
        ImageView imageClose = (ImageView) dialogContent.findViewById(R.id.dialog_add_block_close);

        Typeface fontType = FontUtil.getTypeface();
        tvTitle.setTypeface(fontType);
        tvClick.setTypeface(fontType);

        // Set Title
        if (type == 2) {
            tvTitle.setText(R.string.choose_from_call_log);
        } else if (type == 1) {
            tvTitle.setText(R.string.Choose_from_contacts);
        }

        // Set Recycle View
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlv.setLayoutManager(layoutManager);
        rlv.setHasFixedSize(true);
        // The adapter starts empty and is filled by the posted runnable; the block button uses
        // whatever items it holds at click time.
        final AddBlockAdapter adapter = new AddBlockAdapter(activity);
        rlv.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogContent)
                .setCancelable(true)
                .show();

        // Close Dialog
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Block Listener
        flClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Block
                if (adapter != null) {
                    // Every adapter item is passed to blockSelected. A failure leaves the dialog
                    // open with no broadcast or toast.
                    BlockActions.blockSelected(adapter.getItems(), new BlockResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (!isSuccess) {
                                return;
                            }
                            // Update List
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                            // Toast
                            Toast.makeText(activity, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                            // Close
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });

        // Query Data
        dialogContent.post(new Runnable() {
            @Override
            public void run() {
                // type is tested again here with the same values as the title, so title and data
                // source always agree: 2 reads the call-log slot of CallLogCache, 1 its secondary
                // slot.
                if (type == 2) {
                    // log
                    ArrayList<CallLogBean> callLogBeanArrayList = CallLogCache.getInstance().getCallLogs();
                    // Only a non-null cache with at least one row is used as is; a null or empty
                    // one triggers a fresh query.
                    if (callLogBeanArrayList != null && callLogBeanArrayList.size() > 0) {
                        adapter.addItems(callLogBeanArrayList, true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The callback shows the rows and caches them only when there is at least
                        // one. An empty result resets the adapter to an empty list and leaves the
                        // cache untouched, so the next opening queries again.
                        CallLogQueryHandler calllogQueryHandler = new CallLogQueryHandler(
                                activity.getContentResolver(), new CallLogCallback() {
                            @Override
                            public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> items) {
                                if (items != null && items.size() > 0) {
                                    adapter.addItems(items, true);
                                    adapter.notifyDataSetChanged();
                                    // cache
                                    CallLogCache.getInstance().setCallLogs(items);
                                } else {
                                    // show empty
                                    adapter.addItems(new ArrayList<CallLogBean>(), true);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Null projection, selection and arguments leave the query unnarrowed;
                        // CallLog.Calls.DEFAULT_SORT_ORDER puts the newest call first.
                        calllogQueryHandler.startQuery(0, null, CallLogUris.getCallLogUri(),
                                null, null, null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
                    }
                } else if (type == 1) {
                    // contacts
                    ArrayList<CallLogBean> contactsArrayList = CallLogCache.getInstance().getSecondaryCallLogs();
                    // Contacts arrive as CallLogBean rows too, which is why one AddBlockAdapter
                    // and one cache class serve both sources.
                    if (contactsArrayList != null && contactsArrayList.size() > 0) {
                        adapter.addItems(contactsArrayList, true);
                        adapter.notifyDataSetChanged();
                    } else {
                        ContactQueryHandler contactQueryHandler;

                        // The sort key column is also the sort order on the query below.
                        String[] projection = new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
                        // Phone.CONTENT_URI holds one row per stored phone number, not one per
                        // contact.
                        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

                        contactQueryHandler = new ContactQueryHandler(
                                activity.getContentResolver(), new CallLogCallback() {
                            @Override
                            public void onCallLogsLoaded(@NonNull ArrayList<CallLogBean> items) {
                                if (items != null && items.size() > 0) {
                                    adapter.addItems(items, true);
                                    adapter.notifyDataSetChanged();
                                    // cache
                                    CallLogCache.getInstance().setSecondaryCallLogs(items);
                                } else {
                                    // show empty
                                    adapter.addItems(new ArrayList<CallLogBean>(), true);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // No selection or arguments restrict the rows. The empty and cache
                        // handling matches the call-log branch, but it writes to the secondary
                        // slot.
                        contactQueryHandler.startQuery(0, null, contactUri, projection,
                                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                    }
                }
            }
        });
    }

    /**
     * The typed text is stored exactly as entered, with no stripping of separators. Its block type
     * comes from the spinner position through BlockResultMapper.mapBlockCode, so the order of
     * R.array.spinnername has to line up with that mapping.
     */
    public static void showSeriesBlockDialog(final Activity activity) {
        final View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_series_number, null);
        TextView tvTitle = (TextView) dialogContent.findViewById(R.id.dialog_series_title);
        final Spinner spType = (Spinner) dialogContent.findViewById(R.id.dialog_series_spinner_num);
        TextView tvSearch = (TextView) dialogContent.findViewById(R.id.dialog_series_number);
        final EditText etNumber = (EditText) dialogContent.findViewById(R.id.dialog_series_et);
        FrameLayout flClick = (FrameLayout) dialogContent.findViewById(R.id.dialog_series_click);
        TextView tvClick = (TextView) dialogContent.findViewById(R.id.dialog_series_click_text);
        ImageView imageClose = (ImageView) dialogContent.findViewById(R.id.dialog_series_close);

        Typeface fontType = FontUtil.getTypeface();
        tvTitle.setTypeface(fontType);
        tvSearch.setTypeface(fontType);
        etNumber.setTypeface(fontType);
        tvClick.setTypeface(fontType);

        // Spinner Data
        String[] data = activity.getResources().getStringArray(R.array.spinnername);
        // The spinner lists the strings of R.array.spinnername; only its position is used, never
        // the text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogContent)
                .setCancelable(true)
                .show();

        // Close Dialog
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Selection changes are not acted on here; the position is read when the block button is
        // pressed.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Block Listener
        flClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Number
                String number = etNumber.getText().toString();
                // Only an empty field is refused; text with spaces or non-digit characters still
                // goes to insertBlockCall unchanged.
                if (number != null && number.length() > 0) {
                    // Insert
                    BlockCall blockCall = new BlockCall();
                    blockCall.setNumber(number);
                    // A Spinner with items selects position 0 by default, so the first array
                    // entry's mapping applies unless the user picks another.
                    blockCall.setType(BlockResultMapper.mapBlockCode(spType.getSelectedItemPosition()));
                    // As in the other dialogs, the broadcast, toast and dismiss follow only a
                    // successful insert.
                    BlockActions.insertBlockCall(blockCall, new BlockResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (!isSuccess) {
                                return;
                            }
                            // Update List
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                            // Toast
                            Toast.makeText(activity, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                            // Close
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * One number with an optional name is stored under a fixed block type; the name field may be
     * left empty.
     */
    public static void showAddNumberBlockDialog(final Activity activity) {
        final View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_add_number, null);
        TextView tvTitle = (TextView) dialogContent.findViewById(R.id.dialog_add_number_title);
        TextView tvName = (TextView) dialogContent.findViewById(R.id.dialog_add_number_name);
        final EditText etName = (EditText) dialogContent.findViewById(R.id.dialog_add_number_name_et);
        TextView tvNumber = (TextView) dialogContent.findViewById(R.id.dialog_add_number_number);
        final EditText etNumber = (EditText) dialogContent.findViewById(R.id.dialog_add_number_et);
        FrameLayout flClick = (FrameLayout) dialogContent.findViewById(R.id.dialog_add_number_click);
        TextView tvClick = (TextView) dialogContent.findViewById(R.id.dialog_add_number_click_text);
        ImageView imageClose = (ImageView) dialogContent.findViewById(R.id.dialog_add_number_close);

        Typeface fontType = FontUtil.getTypeface();
        tvTitle.setTypeface(fontType);
        tvName.setTypeface(fontType);
        etName.setTypeface(fontType);
        tvNumber.setTypeface(fontType);
        etNumber.setTypeface(fontType);
        tvClick.setTypeface(fontType);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogContent)
                .setCancelable(true)
                .show();

        // Close Dialog
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Block Listener
        flClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Number
                String number = etNumber.getText().toString().replaceAll("[ \\(\\)-]+", "");
                // The regex removes runs of spaces, parentheses and hyphens, so "(555) 123-4567"
                // becomes "5551234567". A leading + and other characters are kept, and input made
                // only of those separators becomes empty and is ignored.
                if (number != null && number.length() > 0) {
                    // Insert
                    BlockCall blockCall = new BlockCall();
                    blockCall.setNumber(number);
                    // The name is stored as typed, untrimmed and possibly empty.
                    blockCall.setName(etName.getText().toString());
                    // block type for a single number
                    blockCall.setType(10001);
                    // A failed insert (e.g. a number already listed) keeps the dialog and its
                    // input open, with no list refresh or toast.
                    BlockActions.insertBlockCall(blockCall, new BlockResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (!isSuccess) {
                                return;
                            }
                            // Update List
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(new Intent(BroadcastActions.blockDataUpdateAction));
                            // Toast
                            Toast.makeText(activity, R.string.block_success_text, Toast.LENGTH_SHORT).show();
                            // Close
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }
}
