package io.yash.meetube.tv;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's WebView stays 0x0 (its measure and frame calls go nowhere), so it has no bounds: it gets no keys
 * and the video surface, placed by the WebView's width, is never laid out. This lets it take the size its parent
 * gives it, as the real one does. Use with {@code @Config(shadows = SizedWebView.class)}; it keeps
 * every script as the Harness's default shadow does.
 */
@Implements(WebView.class)
public class SizedWebView extends Harness.EveryScript {
    @Implementation
    protected void onMeasure(int width, int height) {
        ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(width)), ClassParameter.from(int.class, View.MeasureSpec.getSize(height)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(realView, View.class, "setFrame", ClassParameter.from(int.class, left),
                ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }
}
