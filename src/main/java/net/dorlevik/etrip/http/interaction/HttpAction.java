/*
 * Turns the xUtils string callback into a typed one: subclasses supply the endpoint path, a
 * decoder, and success and failure handlers. The final onSuccess checks an optional "sign"
 * response header with MD5.verify, using HttpService's KEY and CHARSET, before it decodes.
 */
package net.dorlevik.etrip.http.interaction;

import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.dorlevik.etrip.http.utils.MD5;

import org.apache.http.Header;

public abstract class HttpAction<T> extends RequestCallBack<String> {

	public abstract String getUrl();

	public abstract T decode(String content);

	public abstract void onSucc(T response);

	public abstract void onFail(Exception error);

	@Override
	public final void onFailure(HttpException error, String msg) {
		onFail(error);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> info) {
		try {
			Header[] headers = info.getHeaders("sign");
			// With no usable sign header the body is decoded without a check, while a sign that
			// fails to verify goes to onFail instead.
			if (headers != null && headers.length > 0 && headers[0] != null
					&& !TextUtils.isEmpty(headers[0].getValue())) {// 需要验证签名的
				String sign = headers[0].getValue();
				if (MD5.verify(info.result, sign, HttpService.KEY,
						HttpService.CHARSET)) {// 通过验证签名
					onSucc(decode(info.result));
				} else {
					onFail(new Exception("sign not verified"));
				}
			} else {
				onSucc(decode(info.result));
			}
		} catch (Exception ex) {
			// Exceptions from decode and from onSucc itself both land here, so a failing success
			// handler also ends up in onFail.
			ex.printStackTrace();
			onFail(ex);
		}
	}
}
