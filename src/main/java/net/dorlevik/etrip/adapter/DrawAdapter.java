/*
 * Drives a side-menu list whose first row is a profile header and whose other rows are menu
 * entries built from the Item list. getCount, getItem and getView all use a one-row offset:
 * position 0 is the header, and position n maps to data.get(n - 1). The header shows a masked
 * phone number and a nickname that init and forceUpdate copy from PassengerConst. Clicking a menu
 * row starts the activity chosen by that Item's type. Type 5 instead opens a dialog with a QR code
 * built from the qrcode_urls string.
 */
package net.dorlevik.etrip.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.activity.AboutActivity;
import net.dorlevik.etrip.activity.ChargingRuleActivity;
import net.dorlevik.etrip.activity.CouponActivity;
import net.dorlevik.etrip.activity.FeedbackActivity;
import net.dorlevik.etrip.activity.HelpActivity;
import net.dorlevik.etrip.activity.HistoryOrderActivity;
import net.dorlevik.etrip.activity.MonitoringActivity;
import net.dorlevik.etrip.activity.PersonalInformationActivity;
import net.dorlevik.etrip.activity.RecommendActivity;
import net.dorlevik.etrip.common.PassengerConst;
import net.dorlevik.etrip.service.UiManager;
import net.dorlevik.etrip.utils.StringUtil;
import net.dorlevik.etrip.view.RoundImageView;

public class DrawAdapter extends BaseAdapter {
	private static int FIRST_TYPE = 0;// 代表第一条的类型
	private static int OTHERS_TYPE = 1;
	/**
	 * Must equal the number of distinct values getItemViewType returns (header and menu row), or
	 * the list's view recycling can hand a view of the wrong layout to getView.
	 */
	private static int TYPE_COUNT = 2;
	private static final int QR_WIDTH = 300;
	private static final int QR_HEIGHT = 300;

	private Context context;

	private LayoutInflater inflater;
	private String url;
	private String phone;
	private String name;
	public static boolean updated;
	public static Handler handler;
	private List<Item> data = new ArrayList<Item>();

	public DrawAdapter(Context context) {
		this.context = context;
		init();
	}

	/**
	 * phone and name are cached copies, so after PassengerConst.mobile or customerInfo changes,
	 * this must be called to refresh them and redraw the header.
	 */
	public void forceUpdate() {
		this.phone = StringUtil.getSecretPhone(PassengerConst.mobile);
		this.name = PassengerConst.customerInfo == null ? null : PassengerConst.customerInfo.getNickName();
		notifyDataSetChanged();
	}

	/**
	 * Runs once from the constructor. It fills data with item types 1, 6 and 7, so only those
	 * three branches of the click switch are reachable from this list.
	 */
	private void init() {
		url = context.getString(R.string.qrcode_urls);
		phone = StringUtil.getSecretPhone(PassengerConst.mobile);
		name = PassengerConst.customerInfo == null ? null : PassengerConst.customerInfo.getNickName();
		inflater = LayoutInflater.from(context);
		data.add(new Item(1, R.drawable.footprint, R.string.more_mytrip));
		data.add(new Item(6, R.drawable.feedback, R.string.more_feedback));
		data.add(new Item(7, R.drawable.about, R.string.more_abouts));
	}

	@Override
	public int getCount() {
		// One extra row is counted for the header. An empty menu list reports 0, so the header
		// alone is never shown.
		return (null == data || data.size() <= 0) ? 0 : (data.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		if (null == data)
			return null;
		// Position 0 (the header) and any position past the end return null; menu positions are
		// shifted down by one, so position 1 gives data.get(0).
		return position > 0 && position < data.size() + 1 ? data
				.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return FIRST_TYPE;
		else
			return OTHERS_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Stores the type of the row being bound; it is only read within this call.
		this.currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE) {
			HeaderHolder holder = null;
			// A null view means a fresh inflate; otherwise the holder stored in the tag is reused.
			// This works only because getItemViewType keeps header and menu views apart.
			if (null == view) {
				holder = new HeaderHolder();
				view = inflater.inflate(R.layout.layout_personal_info, null);
				holder.rl = view.findViewById(R.id.personal_itemLayout);
				holder.phone = (TextView) view.findViewById(R.id.personal_phone);
				holder.userName = (TextView) view.findViewById(R.id.personal_name);
				holder.image = (RoundImageView) view.findViewById(R.id.personal_image);
				view.setTag(holder);
			} else {
				holder = (HeaderHolder) view.getTag();
			}
			// All header binding is skipped if the layout has no image view. Gender 1 selects the
			// male avatar; any other gender, or no customer info, selects the female one.
			if (null != holder.image) {
				if (PassengerConst.customerInfo != null) {
					if (PassengerConst.customerInfo.getGender() == 1)
						holder.image
								.setBackgroundResource(R.drawable.head_man);
					else
						holder.image
								.setBackgroundResource(R.drawable.head_women);
				} else {
					holder.image.setBackgroundResource(R.drawable.head_women);
				}
				// A null or empty value falls back to a placeholder string, so a reused header
				// never keeps an old number or name.
				if(null != this.phone && !"".equals(this.phone)){
					holder.phone.setText(this.phone);
				}else {
					holder.phone.setText(context.getString(R.string.unknown_number));
				}
				if(null != this.name && !"".equals(this.name)){
					holder.userName.setText(this.name);
				}else {
					holder.userName.setText(context.getString(R.string.unknown_name));
				}
				// The listener is set on every bind, replacing the previous one on a reused view.
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent mPersonalIntent = new Intent(context,
								PersonalInformationActivity.class);
						context.startActivity(mPersonalIntent);
					}
				});
			}
		} else if (currentType == OTHERS_TYPE) {
			MenuItemHolder holder = null;
			if (null == view) {
				view = inflater.inflate(R.layout.otherfunction, null);
				holder = new MenuItemHolder();
				holder.rl = view.findViewById(R.id.other_funtion_layout);
				holder.tv = (TextView) view.findViewById(R.id.other_function_info);
				holder.image = (ImageView) view.findViewById(R.id.other_function_image);
				view.setTag(holder);
			} else {
				holder = (MenuItemHolder) view.getTag();
			}
			if (null != holder.image) {
				// Menu rows are offset by the header row, so position 1 binds data.get(0).
				holder.image.setImageResource(data.get(position - 1).iconRes);
				holder.tv.setText(data.get(position - 1).labelRes);
				holder.rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is looked up when the click happens, using the position
						// captured when the row was bound.
						final Item item = data.get(position - 1);
						switch (item.type) {
							case 1:
								Intent orderHistoryIntent = new Intent(context,
										HistoryOrderActivity.class);
								context.startActivity(orderHistoryIntent);
								break;
							case 2:
							case 3:
								Intent couponIntent = new Intent(context,
										CouponActivity.class);
								context.startActivity(couponIntent);
								break;
							case 4:
								Intent recommendIntent = new Intent(context,
										RecommendActivity.class);
								context.startActivity(recommendIntent);
								break;
							case 5:
								// If encoding fails, a toast is shown, but the dialog still opens
								// with a null bitmap.
								Bitmap qrBitmap = getQRBitmap();
								if (qrBitmap == null) {
									UiManager.getInstance().showShortToast(context.getString(R.string.baidu_map_qr_code_exception));
								}
								AlertDialog dialog = new AlertDialog.Builder(context).create();
								dialog.show();
								dialog.getWindow().setContentView(R.layout.qr_code_dialog);
								ImageView QRImage = (ImageView) dialog.getWindow().findViewById(R.id.qr_code_image);
								QRImage.setImageBitmap(qrBitmap);
								break;
							case 6:
								Intent feedBackIntent = new Intent(context,
										FeedbackActivity.class);
								context.startActivity(feedBackIntent);
								break;
							case 7:
								Intent aboutIntent = new Intent(context,
										AboutActivity.class);
								context.startActivity(aboutIntent);
								break;
							case 9:
								Intent helpIntent = new Intent(context,
										HelpActivity.class);
								context.startActivity(helpIntent);
								break;
							case 10:
								Intent chargerIntent = new Intent(context,
										ChargingRuleActivity.class);
								context.startActivity(chargerIntent);
								break;
							case 11:
								Intent monitoringIntent = new Intent(context,
										MonitoringActivity.class);
								context.startActivity(monitoringIntent);
								break;
						}
					}
				});
			}
		}
		return view;
	}

	/**
	 * Encodes url as a 300x300 QR matrix with a UTF-8 character-set hint, copies it pixel by pixel
	 * into an ARGB bitmap and returns it. It returns null when url is null or the encoder throws
	 * WriterException.
	 */
	private Bitmap getQRBitmap() {
		if (url == null)
			return null;
		Bitmap bitmap = null;
		try {
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
				// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
				BitMatrix matrix = new QRCodeWriter().encode(url,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
				// 二维矩阵转为一维像素数组
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				// The pixels are stored row by row: the module at (x, y) goes to index y * 300 +
				// x, so (2, 1) lands at 302.
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (matrix.get(x, y)) {
							// Set modules become opaque black and clear ones opaque white; the
							// 0xff alpha byte makes both fully opaque.
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				bitmap = Bitmap
						.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				// A stride of QR_WIDTH matches the row-major layout filled above, so the whole
				// array maps onto the 300x300 bitmap with no offset.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A menu entry: type selects the click action in getView, and the two resource ids supply the
	 * icon and label.
	 */
	class Item {
		int type;
		int iconRes;
		int labelRes;

		Item(int type, int iconRes, int labelRes) {
			this.type = type;
			this.iconRes = iconRes;
			this.labelRes = labelRes;
		}
	}

	private int currentType;

	private class HeaderHolder {
		public View rl;
		public View view;
		public TextView phone;
		public TextView userName;
		public RoundImageView image;
	}

	private class MenuItemHolder {
		public View rl;
		public ImageView image;
		public TextView tv;

	}
}
