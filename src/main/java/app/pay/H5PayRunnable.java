/*
 * Wraps an H5 payment request as a Runnable: run() calls PayTask.h5Pay with the stored URL and
 * flag, logs the returned value's a field, and passes the result to the callback.
 */
package app.pay;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

public final class H5PayRunnable implements Runnable {
    public final H5PayCallback callback;

    public final String url;

    public final boolean payFlag;

    public final PayTask payTask;

    public H5PayRunnable(PayTask payTask, String url, boolean payFlag, H5PayCallback callback) {
        this.payTask = payTask;
        this.url = url;
        this.payFlag = payFlag;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PayTask payTask = this.payTask;
        // The URL goes to h5Pay twice, once inside the wrapper object and once as a direct
        // argument.
        e4.a_2 h5Pay = payTask.h5Pay(new a4.b_2(PayTask.a(payTask), this.url, "payInterceptorWithUrl"), this.url, this.payFlag);
        z2.b_2.a("mspl", "inc finished: " + h5Pay.a);
        this.callback.onPayResult(h5Pay);
    }
}
