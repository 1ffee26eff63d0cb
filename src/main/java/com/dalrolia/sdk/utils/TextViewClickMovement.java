/*
 * Turns touches on a TextView into link callbacks. onTouchEvent maps the touch point to a
 * character offset, finds a URLSpan there and calls the listener. It then consumes the event, so
 * the inherited behaviour of opening the link does not run. Touches that miss a link, and any
 * action other than down or up, fall through to LinkMovementMethod.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement method that reports a touched link to its listener instead of opening it: the
 * address when the link is pressed, and the link's displayed text when it is released.
 */
public class TextViewClickMovement extends LinkMovementMethod {
    public enum LinkType {
        WEB_URL, NONE
    }

    public interface LinkListener {
        void onLinkPress(String url);

        void onLinkClick(String text, LinkType linkType);
    }

    private final LinkListener listener;

    public TextViewClickMovement(LinkListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        Layout layout = widget.getLayout();
        // The layout is null before the view is first laid out, and such touches go to the
        // superclass.
        if (layout != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            // Subtracting padding and adding scroll converts view coordinates to layout
            // coordinates; for example, a touch at x=50 with 16 padding and 0 scroll hits layout
            // x=34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                // When spans overlap, only the first one returned is reported.
                String url = links[0].getURL();
                if (action == MotionEvent.ACTION_DOWN) {
                    listener.onLinkPress(url);
                } else {
                    String text = buffer.subSequence(buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0])).toString();
                    // The "http" prefix also matches "https"; a "mailto:" link reports NONE.
                    listener.onLinkClick(text, url.startsWith("http") ? LinkType.WEB_URL : LinkType.NONE);
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
