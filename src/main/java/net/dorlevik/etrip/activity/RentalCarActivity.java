/*
 * Shows a car-rental flow in two stages on one screen: first a list of rental cars, then a cost
 * summary for the car the user picked. The pickup and return places and times arrive as
 * serializable intent extras in onCreate, and init shows them before filling the list. Tapping a
 * row stores the car and calls changeStatus(1), which computes and shows the charges. Back from
 * the summary calls changeStatus(0) to return to the list, and confirming ends the screen with
 * RESULT_OK.
 */
package net.dorlevik.etrip.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.adapter.RentalCarAdapter;
import net.dorlevik.etrip.common.ActName;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.DateUtil;
import net.dorlevik.etrip.vo.Origin;
import net.dorlevik.etrip.vo.RentalCar;

/**
 * 包车租车说明
 */

public class RentalCarActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private RelativeLayout title;

    @ViewInject(R.id.title_back)
    private ImageView back;

    @ViewInject(R.id.title_top)
    private TextView topTitle;

    @ViewInject(R.id.car_list)
    private ListView car_list;

    @ViewInject(R.id.take_address)
    private TextView take_address;
    @ViewInject(R.id.return_address)
    private TextView return_address;
    @ViewInject(R.id.rental_time)
    private TextView rental_time;
    @ViewInject(R.id.car_img)
    private ImageView car_img;
    @ViewInject(R.id.car_model)
    private TextView car_model;
    @ViewInject(R.id.car_rent)
    private TextView car_rent;
    @ViewInject(R.id.car_configure)
    private TextView car_configure;
    @ViewInject(R.id.car_rent_total)
    private TextView car_rent_total;
    @ViewInject(R.id.car_insurance)
    private TextView car_insurance;
    @ViewInject(R.id.service_fee)
    private TextView service_fee;
    @ViewInject(R.id.total_cost)
    private TextView total_cost;

    @ViewInject(R.id.rental_confirm)
    private Button rental_confirm;

    /**
     * These two containers are the two stages; changeStatus shows exactly one of them and hides
     * the other.
     */
    @ViewInject(R.id.view_select_car)
    private View view_select_car;
    @ViewInject(R.id.view_confirm)
    private View view_confirm;

    Origin takeAddress;
    Origin returnAddress;
    Calendar takeTime;
    Calendar returnTime;
    int status;  //0,未选车 1，已选车确认
    /**
     * Set only by a list click, and read by changeStatus(1), so the summary stage needs a click to
     * have happened first.
     */
    RentalCar selectedCar;
    RentalCarAdapter carAdapter;
    /**
     * Holds the most recently created instance, assigned in onCreate, for getInstance to return.
     */
    private static RentalCarActivity instance;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_car);

        ViewUtils.inject(this);
        instance = this;
        handler = new Handler();

        // The four extras must all be present, because init and changeStatus read the addresses
        // and both calendars without checking them.
        Bundle bundle = getIntent().getExtras();
        takeAddress = (Origin) bundle.getSerializable("take_address");
        returnAddress = (Origin) bundle.getSerializable("return_address");
        takeTime = (Calendar) bundle.getSerializable("take_time");
        returnTime = (Calendar) bundle.getSerializable("return_time");
        init();
    }

    private void init() {
        // Start in the list stage every time the screen opens, whatever state came before.
        changeStatus(0);
        take_address.setText(String.format("取车\n%s", takeAddress.getAddress()));
        return_address.setText(String.format("还车\n%s", returnAddress.getAddress()));
        String rentalTime = "取 "+getFormatTime(takeTime)+"\n还 "+getFormatTime(returnTime);
        rental_time.setText(rentalTime);
        // The car list is fixed in code; each rent is kept as a string of whole units so that
        // changeStatus can parse it with Integer.valueOf.
        final List<RentalCar> rentalCars=new ArrayList<>();
        rentalCars.add(new RentalCar("大众朗逸或同级轿车","自动","5座","1.6L及以上","102",R.drawable.car_img_1));
        rentalCars.add(new RentalCar("比亚迪秦或同级轿车","自动","5座","1.5T混动","172",R.drawable.car_img_2));
        rentalCars.add(new RentalCar("雪铁龙C3-XR或同级SUV","自动","5座SUV","1.6L","181",R.drawable.car_img_3));
        rentalCars.add(new RentalCar("标志3008或同级SUV","自动","5座SUV","1.6T","288",R.drawable.car_img_4));
        rentalCars.add(new RentalCar("丰田凯美瑞或同级轿车","自动","5座","2.0L及以上","310",R.drawable.car_img_5));
        rentalCars.add(new RentalCar("别克GL8或同级别MPV","自动","7座MPV","2.4L","467",R.drawable.car_img_6));
        carAdapter=new RentalCarAdapter(this,rentalCars);
        car_list.setAdapter(carAdapter);
        car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that the adapter was built from, so the row
                // and the car always match.
                selectedCar =rentalCars.get(position);
                changeStatus(1);
            }
        });
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to show January as 1; the hour comes from
     * HOUR_OF_DAY, a 24-hour value.
     */
    private String getFormatTime(Calendar calendar){
        return DateUtil.get2DigitString(calendar.get(Calendar.MONTH)+1)+"/"+DateUtil.get2DigitString(calendar.get(Calendar.DATE))+" "+
                DateUtil.get2DigitString(calendar.get(Calendar.HOUR_OF_DAY))+":"+DateUtil.get2DigitString(calendar.get(Calendar.MINUTE));
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            // Confirming only shows a toast and returns RESULT_OK to the caller; this screen sends
            // no request of its own.
            case R.id.rental_confirm:
                UiManager.getInstance().showShortToast(getString(R.string.order_submit_success));
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the stages: from the summary it returns to the list, and only from
        // the list does it close the screen.
        if(status==0){
            finish();
        }else {
            changeStatus(0);
        }
    }

    /**
     * Stores the new stage and redraws for it; stage 1 also recomputes every charge from
     * selectedCar and the two calendars.
     */
    private void changeStatus(int status) {
        this.status =status;
        if (this.status ==0){   //选车
            view_select_car.setVisibility(View.VISIBLE);
            view_confirm.setVisibility(View.GONE);
            topTitle.setText(R.string.rental_choose_car);
        }else {
            view_select_car.setVisibility(View.GONE);
            view_confirm.setVisibility(View.VISIBLE);
            car_img.setImageDrawable(ContextCompat.getDrawable(this, selectedCar.getDrawableId()));
            topTitle.setText(R.string.rental_confirm_car);
            car_model.setText(selectedCar.getModel());
            car_rent.setText(selectedCar.getRent());
            car_configure.setText(selectedCar.getShift() +" | "+ selectedCar.getSeat() +" | "+ selectedCar.getDisplacement());
            // Both values come from the same millisecond gap, so minutes beyond the last whole
            // hour are dropped.
            int day= (int) ((returnTime.getTimeInMillis()- takeTime.getTimeInMillis())/(24*60*60*1000));  //whole days
            int hour= (int) (((returnTime.getTimeInMillis()- takeTime.getTimeInMillis())%(24*60*60*1000))/(60*60*1000));//whole hours

            // Hours are billed as a fraction of a day and the result is truncated to int; for
            // example, 10:00 to 15:30 the next day gives day=1 and hour=5, so 102 × (1 + 5/24) ≈
            // 123.25 shows as 123.
            int rent= (int) (Integer.valueOf(selectedCar.getRent()) *(day+hour/24.0f));
            car_rent_total.setText(String.valueOf(rent));

            // In the same example, hour=5 is not 0, so insurance is 50 × (1 + 1) = 100.
            int insurance=50*(day+(hour==0?0:1)); //50 per day, a started day counts as a full day
            car_insurance.setText(String.valueOf(insurance));

            service_fee.setText(String.valueOf(20));

            // The fixed service fee of 20 is added again here, so the example totals 123 + 100 +
            // 20 = 243.
            total_cost.setText(String.valueOf(rent+insurance+20));
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public static RentalCarActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiManager.getInstance().setCurActivityName(ActName.RENTAL_CAR);
    }
}
