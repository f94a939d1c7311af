// Stand-in for appcompat's Toolbar (the appcompat jar holds a class named AppCompatHintHelper of
// its own, so it can't be on the class path): a view group holding the title views.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The library's Toolbar extends ViewGroup, not FrameLayout.
 */
public class Toolbar extends FrameLayout {
    public Toolbar(Context context) {
        super(context);
    }
}
