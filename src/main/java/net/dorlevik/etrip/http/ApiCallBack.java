/*
 * Adapts an RxJava Observer for server calls: subclasses supply onSuccess, which receives each
 * item from onNext, and may override onFail, which shows a short toast by default. A progress
 * indicator is shown from onSubscribe only when a message is present, and is cancelled by onError
 * or onComplete. The Disposable received at subscription is kept so callers can dispose the
 * request through getDisposable.
 */
package net.dorlevik.etrip.http;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.http.bean.response.HttpResponse;
import net.dorlevik.etrip.service.UiManager;

/**
 * 自定义请求回调封装类
 */
public abstract class ApiCallBack<T extends HttpResponse> implements Observer<T> {
    public static final int SUCCESS_CODE = 0;
    private Context context;
    private Disposable disposable;
    private String message;

    public ApiCallBack(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * A resId of 0 skips the string lookup and leaves message null, so onSubscribe shows no
     * progress.
     */
    public ApiCallBack(Context context, int resId) {
        this.context = context;
        if (resId != 0) {
            message = context.getString(resId);
        }
    }

    public ApiCallBack(Context context) {
        this.context = context;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        if (!TextUtils.isEmpty(message))
            UiManager.getInstance().showProgress(context, message);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        UiManager.getInstance().cancelProgress();
        // An ApiException message reaches onFail unchanged; any other throwable is printed and
        // replaced by the generic tip_request_error string.
        if (e instanceof ApiException) {
            onFail(e.getMessage());
        } else {
            e.printStackTrace();
            onFail(context.getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onComplete() {
        UiManager.getInstance().cancelProgress();
    }

    public abstract void onSuccess(T t);

    public void onFail(String message) {
        UiManager.getInstance().showShortToast(message);
    }
}
