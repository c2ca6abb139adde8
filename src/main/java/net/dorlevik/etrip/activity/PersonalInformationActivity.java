/*
 * Shows the signed-in passenger's profile and lets it be edited, then saved to the server. init
 * fills the views from the shared PassengerConst.customerInfo and starts a separate
 * updateCustomerInfo that collects the edits, seeded with the stored home and company coordinates.
 * onClick either toggles the inline gender and age panels or opens a picker screen with
 * startActivityForResult, and onActivityResult writes the picked value back into a view or into
 * updateCustomerInfo. On save, most fields are read back from the view texts, so what the screen
 * shows is what gets sent. After the request succeeds, applyTemporaryCustomerInfo runs and the
 * screen closes.
 */
package net.dorlevik.etrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.dao.DbManager;
import net.dorlevik.etrip.http.ApiCallBack;
import net.dorlevik.etrip.http.ApiRequest;
import net.dorlevik.etrip.http.bean.response.UpdateCustomerInfoResponse;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.view.AlertDialog;
import net.dorlevik.etrip.view.RoundImageView;
import net.dorlevik.etrip.vo.CustomerInfo;
import net.dorlevik.etrip.vo.Origin;

/**个人信息、个人信息修改页面*/
public class PersonalInformationActivity extends BaseActivity implements OnClickListener{
	/**
	 * Used as the extra key for the request code sent to each picker, and as the key under which
	 * the nickname, industry and address results come back.
	 */
	private static final String CODE = "dorlevik";
	/**
	 * Request codes for startActivityForResult. onActivityResult branches on these values, so each
	 * must stay distinct.
	 */
	private static final int NAME_CHOOSE = 2;
	private static final int PHONE_EDIT =5;
	private static final int INDUSTRY = 7;
	private static final int COM_AND_PRO = 8;
	private static final int HOME_ADDRESS = 9;
	private static final int COMPANY_ADDRESS = 16;
	
	/**
	 * Set in init and never cleared in this class, so getInstance returns the most recently
	 * initialised screen, even after it has finished.
	 */
	private static PersonalInformationActivity instance;
	/**
	 * Created in init on the thread that runs onCreate, so work posted to it through getHandler
	 * runs on that thread.
	 */
	private Handler handler;
	
	@ViewInject(R.id.title_back)private ImageView back;//顶部回退键
	@ViewInject(R.id.title)private RelativeLayout title;
	@ViewInject(R.id.title_top)private TextView topTitle;//顶部topTitle
	@ViewInject(R.id.title_right)private TextView save;//保存按钮
	@ViewInject(R.id.personal_info_head_img)private RoundImageView head_img;//头像
	@ViewInject(R.id.personal_infor_name)private TextView nickName;//昵称
	@ViewInject(R.id.personal_infor_sexl)private TextView gender;//性别
	@ViewInject(R.id.personal_info_sex_male)private RelativeLayout male;//男
	@ViewInject(R.id.personal_info_sex_female)private RelativeLayout female;//女
	@ViewInject(R.id.personal_infor_agel)private TextView age;//年龄
	@ViewInject(R.id.personal_infor_phone)private TextView phone;//手机
	@ViewInject(R.id.personal_infor_industry)private TextView trade;//行业
	@ViewInject(R.id.personal_infor_professional)private TextView occupation;//公司-职业
	@ViewInject(R.id.personal_infor_homeaddress)private TextView homeAddrName;//家的地址
	@ViewInject(R.id.personal_infor_companyaddress)private TextView compAddrName;//公司地址
	@ViewInject(R.id.personal_information_sex_layout)private LinearLayout sexlayout;//性别布局
	@ViewInject(R.id.personal_info_age_layout)private LinearLayout ageLayout;//年龄布局
	@ViewInject(R.id.personal_info_00s)private RelativeLayout age_00s;//00后
	@ViewInject(R.id.personal_info_50s)private RelativeLayout age_50s;//50后
	@ViewInject(R.id.personal_info_60s)private RelativeLayout age_60s;//60后
	@ViewInject(R.id.personal_info_70s)private RelativeLayout age_70s;//70后
	@ViewInject(R.id.personal_info_80s)private RelativeLayout age_80s;//80后
	@ViewInject(R.id.personal_info_90s)private RelativeLayout age_90s;//90后
	
	@ViewInject(R.id.monitoring_layout_one)private RelativeLayout monitoringLayout1;//第一位监控人
	@ViewInject(R.id.monitoring_layout_two)private RelativeLayout monitoringLayout2;//第二位监控人
	@ViewInject(R.id.monitoring_layout_three)private RelativeLayout monitoringLayout3;//第三位监控人
	@ViewInject(R.id.emergency_contact_phone1)private EditText emergencePhone1;
	@ViewInject(R.id.emergency_contact_phone2)private EditText emergencePhone2;
	@ViewInject(R.id.emergency_contact_phone3)private EditText emergencePhone3;
	
	/**
	 * customerInfo is the shared profile as loaded and is only read here. updateCustomerInfo is a
	 * fresh object that gathers the edits and is the one sent on save.
	 */
	private CustomerInfo customerInfo,updateCustomerInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_infomation);
		ViewUtils.inject(this);
		init();
	}
	/**
	 * Must run after ViewUtils.inject, because it writes into the injected views.
	 */
	public void init(){
		instance = this;
		handler = new Handler();
		topTitle.setText(R.string.userinfo_title);
		save.setText(R.string.change_mobile_save);
		// The shared object itself is used here, not a copy, and it is assumed to be non-null.
		customerInfo = PassengerConst.customerInfo;
		updateCustomerInfo = new CustomerInfo();
		nickName.setText(customerInfo.getNickName());//昵称
		// Gender 1 shows the male text and avatar, and 0 the female ones. Any other value leaves
		// the label as the layout set it, and on save that text matches neither string, so it is
		// sent as 0.
		if(customerInfo.getGender() ==1){
			gender.setText(getResources().getString(R.string.personal_man));
			head_img.setBackgroundResource(R.drawable.head_man);//加载头像
		}else if(customerInfo.getGender()==0){
			gender.setText(getResources().getString(R.string.personal_female));
			head_img.setBackgroundResource(R.drawable.head_women);//加载头像
		}
		age.setText(customerInfo.getAge());//年龄
		phone.setText(PassengerConst.mobile);//手机
		trade.setText(customerInfo.getTrade());//行业
		// A company or occupation not set yet shows as empty, not as the word null, so save sends "".
		occupation.setText((customerInfo.getCompName() == null ? "" : customerInfo.getCompName()) + "-"
				+ (customerInfo.getOccupation() == null ? "" : customerInfo.getOccupation()));//职业
		homeAddrName.setText(customerInfo.getHomeAddrName());//家的地址
		compAddrName.setText(customerInfo.getCompAddrName());//公司地址
		//保存家和公司的经纬度
		updateCustomerInfo.setHomeLat(customerInfo.getHomeLat());
		// Because the coordinates are copied up front, a save without picking a new address keeps
		// the stored coordinates instead of leaving them unset.
		updateCustomerInfo.setHomeLon(customerInfo.getHomeLon());
		updateCustomerInfo.setCompLat(customerInfo.getCompLat());
		updateCustomerInfo.setCompLon(customerInfo.getCompLon());
		
		male =(RelativeLayout) findViewById(R.id.personal_info_sex_male);
		female = (RelativeLayout) findViewById(R.id.personal_info_sex_female);
		
		
		/*监控人的手机号*/
		if(!TextUtils.isEmpty(PassengerConst.customerInfo.getGuarderPhone())){
			// Java's split drops trailing empty parts, so the saved form "p1,p2,p3," splits into
			// three parts and fills all three boxes. "p1,p2" fills the first two boxes. A string
			// with four or more parts fills only the first box.
			String gurd[] = PassengerConst.customerInfo.getGuarderPhone().split(",");
			if(!TextUtils.isEmpty(gurd[0])){
				emergencePhone1.setText(gurd[0]);
				// Puts the cursor after the text. The length-2 and length-3 branches below set the
				// first box again and then fill the rest.
				emergencePhone1.setSelection(emergencePhone1.getText().length());
				if(gurd.length ==2){
					emergencePhone1.setText(gurd[0]);
					emergencePhone2.setText(gurd[1]);
					emergencePhone1.setSelection(emergencePhone1.getText().length());
					emergencePhone2.setSelection(emergencePhone2.getText().length());
				}
				if(gurd.length ==3){
					emergencePhone1.setText(gurd[0]);
					emergencePhone2.setText(gurd[1]);
					emergencePhone3.setText(gurd[2]);
					emergencePhone1.setSelection(emergencePhone1.getText().length());
					emergencePhone2.setSelection(emergencePhone2.getText().length());
					emergencePhone3.setSelection(emergencePhone3.getText().length());
				}
			}
		}
		
		// 隐藏监控人布局
		monitoringLayout1.setVisibility(View.GONE);
		// The guardian boxes are filled above but their layouts start hidden. Nothing shown in
		// this class makes them visible again.
		monitoringLayout2.setVisibility(View.GONE);
		monitoringLayout3.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		
		// Only views that have this activity set as their click listener reach here. Unmatched ids
		// fall to default and are ignored.
		switch (v.getId()) {
		case R.id.personal_exit:
			showSureDialog();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			//保存修改
			updateCustomerInfo.setNickName(nickName.getText().toString());
			// Level is not editable on this screen, so the stored value is passed through
			// unchanged.
			updateCustomerInfo.setLevel(customerInfo.getLevel());
			int genderValue = 0;
			// Gender is taken from the label text instead of the 0 or 1 set by the gender panel,
			// and it overwrites that value.
			if(this.gender.getText().toString().equals(getResources().getString(R.string.personal_man))){
				genderValue =1;
			}else if(this.gender.getText().toString().equals(getResources().getString(R.string.personal_female))){
				genderValue = 0;
			}
			updateCustomerInfo.setGender(genderValue);
			updateCustomerInfo.setAge(age.getText().toString());
			updateCustomerInfo.setTrade(trade.getText().toString());
			String companyAndOccupation = occupation.getText().toString();
			// The combined text is split at its first dash. For example, "Acme-Engineer" gives
			// dash 4, company "Acme" and occupation "Engineer". "A-B-C" gives company "A" and
			// occupation "B-C".
			int dash = companyAndOccupation.indexOf("-");
			updateCustomerInfo.setCompName(companyAndOccupation.substring(0, dash));
			updateCustomerInfo.setOccupation(companyAndOccupation.substring(dash+1));
			updateCustomerInfo.setHomeAddrName(homeAddrName.getText().toString());
			updateCustomerInfo.setCompAddrName(compAddrName.getText().toString());
			
			// Boxes are checked from first to last, and a filled box is only used if every box
			// before it is filled. If the third box is filled but the second is empty, only the
			// first number is sent. Each box that is used is then disabled so it can't be edited
			// again.
			if(!TextUtils.isEmpty(emergencePhone1.getText()) && !TextUtils.isEmpty(emergencePhone2.getText())&& !TextUtils.isEmpty(emergencePhone3.getText())){
				// With three numbers the string ends in a comma, for example "p1,p2,p3,". The
				// split in init drops that trailing comma when the screen loads.
				updateCustomerInfo.setGuarderPhone(emergencePhone1.getText()+","+emergencePhone2.getText()+","+emergencePhone3.getText()+",");
				emergencePhone1.setEnabled(false);
				emergencePhone1.setFocusable(false);
				emergencePhone2.setEnabled(false);
				emergencePhone2.setFocusable(false);
				emergencePhone3.setEnabled(false);
				emergencePhone3.setFocusable(false);
			}else if(!TextUtils.isEmpty(emergencePhone1.getText()) && !TextUtils.isEmpty(emergencePhone2.getText())){
				updateCustomerInfo.setGuarderPhone(emergencePhone1.getText()+","+emergencePhone2.getText());
				emergencePhone1.setEnabled(false);
				emergencePhone1.setFocusable(false);
				emergencePhone2.setEnabled(false);
				emergencePhone2.setFocusable(false);
			}else if(!TextUtils.isEmpty(emergencePhone1.getText())){
				updateCustomerInfo.setGuarderPhone(emergencePhone1.getText().toString());
				emergencePhone1.setEnabled(false);
				emergencePhone1.setFocusable(false);
			}
			
			
			// Uses the edits collected here, not the shared customerInfo. The shared profile is
			// only touched through applyTemporaryCustomerInfo, after the request succeeds.
			updateCustomerInfo(updateCustomerInfo);
			break;
		case R.id.personal_infor_name_layout://选择昵称
			Intent nickNameIntent = new Intent(PersonalInformationActivity.this, ElementChooseActivity.class);
			// The request code is also sent as the "dorlevik" extra, and onActivityResult matches
			// on the same constant.
			nickNameIntent.putExtra(CODE, NAME_CHOOSE);
			startActivityForResult(nickNameIntent, NAME_CHOOSE);
			break;
		case R.id.personal_info_sex_male:
			// This choice is written right away, but on save it is recomputed from the gender
			// label, which this branch also updates.
			updateCustomerInfo.setGender(1);
			gender.setText(getResources().getString(R.string.personal_man));
			sexlayout.setVisibility(View.GONE);
			head_img.setBackgroundResource(R.drawable.head_man);//加载头像
			break;
		case R.id.personal_info_sex_female:
			updateCustomerInfo.setGender(0);
			gender.setText(getResources().getString(R.string.personal_female));
			sexlayout.setVisibility(View.GONE);
			head_img.setBackgroundResource(R.drawable.head_women);//加载头像
			break;
		// Only one of the gender and age panels is open at a time, so opening one hides the other.
		case R.id.personal_infor_sexl_layout:
			ageLayout.setVisibility(View.GONE);
			sexlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.personal_info_00s:
			// Age is stored as the displayed resource string, not as a number, so save sends the
			// same text that is shown.
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_zerotwo));
			age.setText(getResources().getString(R.string.personal_age_zerotwo));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_info_50s:
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_fifty));
			age.setText(getResources().getString(R.string.personal_age_fifty));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_info_60s:
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_sixty));
			age.setText(getResources().getString(R.string.personal_age_sixty));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_info_70s:
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_seventy));
			age.setText(getResources().getString(R.string.personal_age_seventy));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_info_80s:
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_eighty));
			age.setText(getResources().getString(R.string.personal_age_eighty));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_info_90s:
			updateCustomerInfo.setAge(getResources().getString(R.string.personal_age_ninety));
			age.setText(getResources().getString(R.string.personal_age_ninety));
			ageLayout.setVisibility(View.GONE);
			break;
		case R.id.personal_infor_age_layout:
			sexlayout.setVisibility(View.GONE);
			ageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.personal_infor_phone_layout://手机号码
			Intent phoneIntent = new Intent(PersonalInformationActivity.this, ChangeMobileActivity.class);
			// The phone result is not read from the returned intent. The PHONE_EDIT branch in
			// onActivityResult re-reads PassengerConst.mobile instead.
			phoneIntent.putExtra(CODE, PHONE_EDIT);
			startActivityForResult(phoneIntent, PHONE_EDIT);
			break;
		case R.id.personal_infor_industry_layout://行业布局
			Intent industryIntent = new Intent(PersonalInformationActivity.this, ElementChooseActivity.class);
			industryIntent.putExtra(CODE, INDUSTRY);
			startActivityForResult(industryIntent, INDUSTRY);
			break;
		case R.id.personal_infor_professional_layout:
			Intent co_proIntent = new Intent(PersonalInformationActivity.this, ElementChooseActivity.class);
			co_proIntent.putExtra(CODE, COM_AND_PRO);
			startActivityForResult(co_proIntent, COM_AND_PRO);
			break;
		case R.id.personal_infor_homeaddress_layout://家的地址布局
			Intent home_addrIntnet = new Intent(PersonalInformationActivity.this, TerminalActivity.class);
			Bundle home_bundle = new Bundle();
			// The map picker gets the stored coordinates from customerInfo, not from
			// updateCustomerInfo. So if an address was already picked in this visit, the picker
			// reopens at the stored location.
			home_bundle.putDouble("pointLat", customerInfo.getHomeLat());
			home_bundle.putDouble("pointLon", customerInfo.getHomeLon());
			home_bundle.putInt("code", TerminalActivity.HOME);
			home_addrIntnet.putExtras(home_bundle);
			startActivityForResult(home_addrIntnet, HOME_ADDRESS);
			break;
		case R.id.personal_infor_companyaddress_layout://公司的地址布局
			Intent comp_addrIntnet = new Intent(PersonalInformationActivity.this, TerminalActivity.class);
			Bundle comp_bundle = new Bundle();
			comp_bundle.putDouble("pointLat", customerInfo.getCompLat());
			comp_bundle.putDouble("pointLon", customerInfo.getCompLon());
			comp_bundle.putInt("code", TerminalActivity.COMPANY);
			comp_addrIntnet.putExtras(comp_bundle);
			startActivityForResult(comp_addrIntnet, COMPANY_ADDRESS);
			
			break;
		default:
			break;
		}
		
	}
	/*修改个人资料*/
	private void updateCustomerInfo(CustomerInfo customerInfo){
		// ApiCallBack is given a progress string and this activity, and only onSuccess is
		// overridden here. Any other outcome is left to ApiCallBack, and the screen stays open.
		ApiRequest.getInstance().updateCustomerInfo(customerInfo)
		.subscribe(new ApiCallBack<UpdateCustomerInfoResponse>(this,R.string.progress_update_customer_info){

			@Override
			public void onSuccess(UpdateCustomerInfoResponse response) {
				// Runs before finishAct, so whatever this call applies is done before the screen
				// closes.
				applyTemporaryCustomerInfo();
				finishAct();
			}
		});
	}
	/*退出登录对话框*/
	public void showSureDialog(){
		// Neither touching outside nor the back key closes the dialog, so the user must pick one
		// of the two buttons.
		new AlertDialog(this).builder()
		.setCanceledOnTouchOutside(false)
		.setCancelable(false)
		.setMsg(getString(R.string.personal_exit_sure))
		.setPositiveButton(getString(R.string.origin_sure), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the stored passenger record first and then calls the application's exit.
				// The cancel button does nothing except close the dialog.
				DbManager.getInstance().deletePassengerInfo();
				CustomAppllication.getInstance().exit();
			}
		})
		.setNegativeButton(getString(R.string.personal_exit_cancel), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
	}
	
	/*回调接口*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both inline panels are hidden on any return from a picker, whatever its result code.
		ageLayout.setVisibility(View.GONE);
		sexlayout.setVisibility(View.GONE);
		if(requestCode == NAME_CHOOSE && resultCode == RESULT_OK){
			// The nickname and industry pickers return their value under the same key that carried
			// the request code.
			nickName.setText(data.getExtras().getString(CODE));
		}else if(requestCode == PHONE_EDIT && resultCode == RESULT_OK){
			phone.setText(PassengerConst.mobile);
		}else if(requestCode == INDUSTRY && resultCode == RESULT_OK){
			trade.setText(data.getExtras().getString(CODE));
		}else if (requestCode == COM_AND_PRO && resultCode == RESULT_OK) {
			// Company and profession come back under their own keys and are joined with a dash. On
			// save they are split again at the first dash.
			String company = data.getExtras().getString("company");
			String profession = data.getExtras().getString("profession");
			occupation.setText(company+"-"+profession);
		}else if(requestCode == HOME_ADDRESS && resultCode == TerminalActivity.ORIGIN){
			Origin origin=(Origin)data.getSerializableExtra(CODE);
			// The name is stored as address and place name joined by a colon, and the view shows
			// that same string, so save sends it unchanged. The new coordinates go only into
			// updateCustomerInfo.
			updateCustomerInfo.setHomeAddrName(origin.getAddress()+":"+origin.getAddressName());
			updateCustomerInfo.setHomeLat(origin.getPointLat());
			updateCustomerInfo.setHomeLon(origin.getPointLon());
			homeAddrName.setText(updateCustomerInfo.getHomeAddrName());
		}else if (requestCode == COMPANY_ADDRESS && resultCode == TerminalActivity.ORIGIN) {
			Origin origin=(Origin)data.getSerializableExtra(CODE);
			updateCustomerInfo.setCompAddrName(origin.getAddress()+":"+origin.getAddressName());
			updateCustomerInfo.setCompLat(origin.getPointLat());
			updateCustomerInfo.setCompLon(origin.getPointLon());
			compAddrName.setText(updateCustomerInfo.getCompAddrName());
		}
	}
	
	/**
	 * May return null if no instance has run init yet.
	 */
	public static PersonalInformationActivity getInstance(){
		return instance;
	}
	public Handler getHandler(){
		return handler;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current one with UiManager each time it comes to the front.
		UiManager.getInstance().setCurActivityName(ActName.PERSONAL);
	}
	
    /**
     * A public wrapper for finish, used after a successful save.
     */
    public void finishAct() {
    	finish();
    }
}
