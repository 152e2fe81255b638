// Stand-in for the swipe-to-finish library's base activity (not served): a plain FragmentActivity,
// since its subclasses host support fragments.
package library.whitelife.swipefinish;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
}
