/*
 * Touch listener for a view inside a ScrollView. While a finger is down or moving, it stops the
 * ScrollView from intercepting the gesture; when the finger lifts, it lifts that block again.
 */
package app.location;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

// avoids the scroll view consuming all touch events
public final class MapScrollTouchListener implements View.OnTouchListener {

    public final ScrollView scrollView;

    public MapScrollTouchListener(ScrollView scrollView2) {
        this.scrollView = scrollView2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Returning false leaves down and move events to the touched view's own handling.
                this.scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            case MotionEvent.ACTION_UP:
                this.scrollView.requestDisallowInterceptTouchEvent(false);
                // Returning true here and for every other action marks those events as consumed,
                // so the touched view does not handle them itself.
                return true;
        }
        return true;
    }
}
