/*
 * Receives the SDK's init outcome and posts it to the main-thread handler, so the Flutter result
 * is answered on that thread. Both success and failure pass the same OnceFlag and result on.
 */
package app.zenreria;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;

import actions.PostedAction;
import io.flutter.plugin.common.MethodChannel;
import results.ResultPostAction;
import runtime.OnceFlag;

/**
 * [ZenreRia.InitListener]：初始化结果切回主线程后处理。
 */
public final class ZenreRiaInitCallback implements ZenreRia.InitListener {
    public final OnceFlag guard;
    public final MethodChannel.Result result;

    public ZenreRiaInitCallback(OnceFlag guard, MethodChannel.Result result) {
        this.guard = guard;
        this.result = result;
    }

    @Override public void onSuccess() { ZenreriaChannelState.mainHandler.post(new ResultPostAction(guard, 5, result)); }
    @Override public void onFail(AdError error) {
        ZenreriaChannelState.mainHandler.post(new PostedAction(guard, error, result, 5));
    }
}
