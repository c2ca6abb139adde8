/*
 * Shows a title and a QR code of the string resource qrcode_urls. onCreate encodes the string with
 * getQRBitmap and shows the bitmap, or a short toast when encoding failed and the method returned
 * null.
 */
package net.dorlevik.etrip.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Hashtable;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.service.UiManager;

/**
 * Recommend the app to a friend: a line of text and the QR code of the download address
 * (qrcode_urls), drawn as DrawAdapter draws its QR dialog.
 */
public class RecommendActivity extends BaseActivity {
	/**
	 * The matrix is requested at exactly these pixel sizes, so each matrix cell becomes one bitmap
	 * pixel with no scaling.
	 */
	private static final int QR_WIDTH = 300;
	private static final int QR_HEIGHT = 300;

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.recommend_qr_code)
	private ImageView qrCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ViewUtils.inject(this);
		topTitle.setText(R.string.recommend_title);
		Bitmap qrBitmap = getQRBitmap(getString(R.string.qrcode_urls));
		if (qrBitmap == null) {
			UiManager.getInstance().showShortToast(getString(R.string.baidu_map_qr_code_exception));
		} else {
			qrCode.setImageBitmap(qrBitmap);
		}
	}

	/**
	 * Encodes url as a black-on-white QR code at its final size; null when encoding fails.
	 */
	private Bitmap getQRBitmap(String url) {
		Bitmap bitmap = null;
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes any non-ASCII characters in the text be encoded as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					// Rows are stored back to back: cell x=3, y=2 lands at 2*300+3=603. Set cells
					// become opaque black and the rest opaque white.
					pixels[y * QR_WIDTH + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because pixels has no padding between rows.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
