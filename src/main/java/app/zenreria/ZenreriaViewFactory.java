/*
 * Supplies banner platform views for Flutter. Each create call builds a new ZenreriaBannerView
 * from the stored messenger and activity, and the standard message codec decodes the creation
 * arguments.
 */
package app.zenreria;

import android.content.Context;

import com.jchl.xbh.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public final class ZenreriaViewFactory extends PlatformViewFactory {
    public final MainActivity activity;
    public final BinaryMessenger messenger;

    public ZenreriaViewFactory(BinaryMessenger messenger, MainActivity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The view id and the decoded arguments are ignored, so every view is built the same way.
        return new ZenreriaBannerView(context, this.messenger, this.activity);
    }
}
