/*
 * Lets the user choose a passenger (or a receiver or contact, depending on two boolean intent
 * extras) and hands the choice back to the caller as a "passenger_info" extra with RESULT_OK. The
 * list shows a fixed main-passenger row followed by the saved history from DbManager, and tapping
 * a row returns it. The confirm button instead checks the typed phone, saves the name and phone to
 * history and returns them. The contact button asks for READ_CONTACTS through AndPermission, opens
 * the system contact picker with request code 1, and onActivityResult passes the picked contact to
 * setContact, which fills the two input fields.
 */
package net.dorlevik.etrip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.PassengerAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.dao.bean.HistoryPassenger;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;

public class ChangePassengerActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private RelativeLayout        title;
    @ViewInject(R.id.title_back)
    private ImageView             back;
    @ViewInject(R.id.title_top)
    private TextView              topTitle;
    @ViewInject(R.id.title_right)
    private TextView              confirm;
    @ViewInject(R.id.change_passenger_tips)
    private TextView              change_passenger_tips;
    @ViewInject(R.id.passenger_list)
    private ListView              passenger_list;
    @ViewInject(R.id.passenger_name)
    private EditText              passenger_name;
    @ViewInject(R.id.passenger_phone)
    private EditText              passenger_phone;

    /**
     * Chooses the receiver wording and is checked before isCharter, so when both extras are true
     * the receiver wording wins.
     */
    private boolean               isTruck;
    private boolean               isCharter;
    private PassengerAdapter      mAdapter;
    /**
     * Backing list shared with mAdapter; index 0 always holds the main-passenger row built from
     * PassengerConst.mobile, and any history rows follow it.
     */
    private ArrayList<HistoryPassengerInfo> mData = new ArrayList<>();
    private static ChangePassengerActivity instance;
    @SuppressLint("HandlerLeak")
    private Handler               handler;
    /**
     * Inflated only when history exists, and removed again once the history is cleared.
     */
    View                          footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passenger);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Missing extras leave both flags false, which selects the passenger wording.
        if (intent != null){
            isTruck = intent.getBooleanExtra("isTruck", false);
            isCharter = intent.getBooleanExtra("isCharter", false);
        }
        init();
    }

    private void init() {
        // The static reference points to the most recently created instance of this screen, until
        // that one is destroyed.
        instance = this;
        handler = new Handler();
        if (isTruck){
            topTitle.setText(R.string.change_receiver_title_top);
            passenger_name.setHint(R.string.input_receiver_name);
            passenger_phone.setHint(R.string.input_receiver_phone);
            change_passenger_tips.setText(R.string.change_receiver_tips);
        }else if(isCharter){
            topTitle.setText(R.string.change_contact_title_top);
            passenger_name.setHint(R.string.input_contact_name);
            passenger_phone.setHint(R.string.input_contact_phone);
            change_passenger_tips.setText(R.string.change_contact_tips);
        }else {
            topTitle.setText(R.string.change_passenger_title_top);
            passenger_name.setHint(R.string.input_passenger_name);
            passenger_phone.setHint(R.string.input_passenger_phone);
            change_passenger_tips.setText(R.string.change_passenger_tips);
        }
        confirm.setText(getString(R.string.confirm));
        // History is loaded before the main row is inserted at index 0, so two saved entries give
        // [main, h1, h2].
        mData.addAll(DbManager.getInstance().getHistoryPassenger());
        if (mData.size() > 0){
            // The clear footer appears only when there is history to clear.
            footerView = LayoutInflater.from(this).inflate(R.layout.layout_passenger_list_footer, null);
            footerView.findViewById(R.id.clear_passenger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the stored history, rebuilds the list as the single main row, then
                    // drops the footer since nothing is left to clear.
                    DbManager.getInstance().deleteAllHistoryPassenger();
                    mData.clear();
                    mData.add(0, new HistoryPassengerInfo(PassengerConst.mobile, getString(R.string.main_passenger)));
                    mAdapter.notifyDataSetChanged();
                    passenger_list.removeFooterView(footerView);
                }
            });
            // The false flag makes the footer unselectable, so tapping it never reaches the item
            // click listener; only the clear button inside it reacts.
            passenger_list.addFooterView(footerView, null, false);
        }
        mData.add(0, new HistoryPassengerInfo(PassengerConst.mobile, getString(R.string.main_passenger)));
        // The adapter is given mData itself, so the clear handler's edits show up after
        // notifyDataSetChanged.
        mAdapter = new PassengerAdapter(this, mData);
        passenger_list.setAdapter(mAdapter);
        passenger_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list has no header views, so position indexes mData directly; position 0
                // returns the main row.
                intent.putExtra("passenger_info", mData.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Dispatches clicks by view id for the contact, back and confirm views.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contact:
                AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_CONTACTS)
                    .onGranted(new Action<List<String>>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onAction(List<String> permissions) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            // Request code 1 is the value onActivityResult matches before reading
                            // the picked contact.
                            startActivityForResult(intent, 1);
                        }
                    }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // When the permission is denied permanently, the user gets a toast and
                        // openPermissionSetting is called; an ordinary denial only shows a toast.
                        if (AndPermission.hasAlwaysDeniedPermission(ChangePassengerActivity.this, permissions)) {
                            UiManager.getInstance().showShortToast(getString(R.string.phone_permission_denied_with_ask_never_again));
                            openPermissionSetting();
                        } else {
                            UiManager.getInstance().showShortToast(getString(R.string.phone_permission_denied));
                        }
                    }
                }).start();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                // The name may be left empty; only the phone is validated.
                String name = passenger_name.getText().toString().trim();
                String phone = passenger_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    UiManager.getInstance().showShortToast(getString(R.string.input_passenger_phone));
                    return;
                }
                // The trimmed phone must be exactly 11 characters: "13800138000" passes, while a
                // 10-digit number is rejected. Inner spaces count toward the length.
                if (phone.length() != 11){
                    UiManager.getInstance().showShortToast(getString(R.string.input_passenger_phone_error));
                    return;
                }
                HistoryPassenger historyPassenger = new HistoryPassenger();
                historyPassenger.setMobile(phone);
                historyPassenger.setName(name);
                // Saving before returning makes the entry appear in the history list the next time
                // this screen opens.
                DbManager.getInstance().saveHistoryPassenger(historyPassenger);
                HistoryPassengerInfo passengerInfo = new HistoryPassengerInfo(phone, name);
                Intent intent = new Intent();
                intent.putExtra("passenger_info", passengerInfo);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data reaches setContact; a cancelled
        // pick leaves both fields as they were.
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                if (data == null){
                    return;
                }
                setContact(data.getData());
            }
        }
    }

    /**
     * Reads the display name and _ID from the picked contact's URI, then queries the phone table
     * for rows whose CONTACT_ID matches that id and takes the first number. Any exception is
     * printed and nothing is written to the fields.
     */
    private void setContact(Uri uri) {
        try {
            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            String name = null;
            String phone = null;
            if (cursor != null){
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The contact id is bound through the selection argument rather than joined into
                // the selection string.
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
                if (phones != null){
                    // A contact without a number has no phone row: the name is still filled in.
                    if (phones.moveToFirst()){
                        phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    if (!phones.isClosed()){
                        phones.close();
                    }
                }
                if (!cursor.isClosed()){
                    cursor.close();
                }
            }
            // Only non-empty values overwrite the fields, so text the user already typed stays
            // when the contact lacks it.
            if (!TextUtils.isEmpty(name)){
                passenger_name.setText(name);
            }
            if (!TextUtils.isEmpty(phone)){
                // Spaces are removed so a number such as "138 0013 8000" becomes "13800138000",
                // which passes the 11-character check in onClick.
                passenger_phone.setText(phone.replaceAll(" ", ""));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The handler is created in init on the thread running onCreate, so posted work runs there.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns null before any instance exists and after the registered one is destroyed.
     */
    public static ChangePassengerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in UiManager as the current one on every resume.
        UiManager.getInstance().setCurActivityName(ActName.CHANGEPASSENGER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so destroying an older instance does
        // not wipe the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
