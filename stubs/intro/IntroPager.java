// Stand-in for the intro screen library's pager: a ViewPager whose page transformer can be set
// with one argument (a lambda), in ViewPager's drawing order.
package intro;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class IntroPager extends ViewPager {

    public IntroPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The transformer gets each page and its position: 0 when centred, -1 one page left, 1 right
    public void setPageTransformer(PageTransformer transformer) {
        setPageTransformer(false, transformer);
    }
}
