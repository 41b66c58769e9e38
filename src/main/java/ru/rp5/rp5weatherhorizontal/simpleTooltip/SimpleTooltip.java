package ru.rp5.rp5weatherhorizontal.simpleTooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * Tooltip drawn as views on top of a FrameLayout: an overlay that closes it on touch, the content
 * layout and an arrow pointing at the anchor. Only one tooltip is shown at a time.
 */
public class SimpleTooltip {
    /**
     * The tooltip on screen, or null; show and dismissShownTooltip keep at most one attached.
     */
    private static SimpleTooltip shown;

    private final Builder builder;
    private final FrameLayout root;
    private final View content;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        root = new FrameLayout(builder.context);
        content = LayoutInflater.from(builder.context).inflate(builder.layoutId, root, false);
    }

    /**
     * Clears shown first, so a second call (e.g. from the overlay's touch) does nothing. It also
     * does nothing when the root is already detached.
     */
    public static void dismissShownTooltip() {
        SimpleTooltip tip = shown;
        shown = null;
        if (tip != null && tip.root.getParent() != null) {
            ((ViewGroup) tip.root.getParent()).removeView(tip.root);
        }
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        // Detaches whatever tooltip is on screen before this one is built up.
        dismissShownTooltip();
        Context context = builder.context;
        // anchorLayout, when set, chooses the frame the tooltip is added to; otherwise the anchor
        // does.
        FrameLayout frame = SimpleTooltipUtils.findFrameLayout(builder.anchorLayout != null ? builder.anchorLayout : builder.anchor);
        int[] frameLoc = new int[2];
        frame.getLocationInWindow(frameLoc);
        RectF anchor;
        if (builder.rect != null) {
            anchor = new RectF(builder.rect);
        } else {
            int[] loc = new int[2];
            builder.anchor.getLocationInWindow(loc);
            anchor = new RectF(loc[0], loc[1], loc[0] + builder.anchor.getWidth(), loc[1] + builder.anchor.getHeight());
        }
        // Window coordinates become the frame's own, because root fills the frame. For example,
        // anchor left 300 with the frame at 40 gives 260.
        anchor.offset(-frameLoc[0], -frameLoc[1]);

        // Overlay type 2 passes the closing touch on to the views below, e.g. to open the next hint.
        View overlay = new View(context);
        // An untransparent overlay dims what lies below it.
        overlay.setBackgroundColor(builder.transparentOverlay ? Color.TRANSPARENT : 0x66000000);
        overlay.setOnTouchListener((v, event) -> {
            dismissShownTooltip();
            // Returning false leaves the touch unconsumed so the views below receive it.
            return builder.overlayType != 2;
        });
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Gap kept between the body and the frame's left and right edges.
        int margin = (int) Helper.convertDpToPixel(8, context);
        int arrowWidth = (int) Helper.convertDpToPixel(16, context);
        int arrowHeight = (int) Helper.convertDpToPixel(8, context);
        // Width is capped at the frame less both margins; height is whatever the content needs.
        content.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, frame.getWidth() - 2 * margin), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // The point the arrow aims at: the anchor's centre shifted by shiftByX.
        float x = anchor.centerX() + builder.shiftX;

        // Phenomenon halves open away from their cell border: the body starts at the arrow
        // ("FirstPhenomenon", "RightPhenomenon") or ends at it ("LeftPhenomenon").
        int left;
        if ("FirstPhenomenon".equals(builder.borderType) || "RightPhenomenon".equals(builder.borderType)) {
            left = (int) x - arrowWidth;
        } else if ("LeftPhenomenon".equals(builder.borderType)) {
            left = (int) x - width + arrowWidth;
        } else {
            left = (int) x - width / 2;
        }
        // Keeps the body within the margins. For example, frame 1000, margin 20, width 400 and
        // left 700 gives left 580.
        left = Math.max(margin, Math.min(left, frame.getWidth() - margin - width));
        // The arrow is centred on x but kept inside the body's span. For example, x 1000,
        // arrowWidth 40, left 580 and width 400 gives min(980, 940) = 940.
        int arrowLeft = Math.max(left, Math.min((int) x - arrowWidth / 2, left + width - arrowWidth));
        boolean top = builder.gravity == Gravity.TOP;
        // Above the anchor the arrow ends at its top edge; below, it starts at its bottom edge.
        int arrowTop = top ? (int) anchor.top - arrowHeight : (int) anchor.bottom;

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        contentParams.leftMargin = left;
        // The body sits on the far side of the arrow from the anchor.
        contentParams.topMargin = top ? arrowTop - height : arrowTop + arrowHeight;
        root.addView(content, contentParams);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.arrowColor);
        View arrow = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The base lies on the body's side and the tip points at the anchor: downward when
                // the tooltip is above, upward when below.
                float base = top ? 0 : getHeight();
                Path path = new Path();
                path.moveTo(0, base);
                path.lineTo(getWidth(), base);
                path.lineTo(getWidth() / 2f, getHeight() - base);
                path.close();
                canvas.drawPath(path, paint);
            }
        };
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(arrowWidth, arrowHeight, Gravity.TOP | Gravity.LEFT);
        arrowParams.leftMargin = arrowLeft;
        arrowParams.topMargin = arrowTop;
        root.addView(arrow, arrowParams);

        // root fills the frame so the overlay catches touches anywhere in it; shown is set only
        // once attached.
        frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = this;
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private RectF rect;
        private View anchorLayout;
        /**
         * Only Gravity.TOP places the tooltip above the anchor; any other value puts it below.
         */
        private int gravity = Gravity.BOTTOM;
        private int arrowColor;
        /**
         * No dimming unless transparentOverlay(false) is called.
         */
        private boolean transparentOverlay = true;
        /**
         * 2 lets the dismissing touch through; any other value consumes it.
         */
        private int overlayType;
        /**
         * Matched against the phenomenon names in show; null or any other value centres the body
         * on the anchor.
         */
        private String borderType;
        private int layoutId;
        private int shiftX;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** rect is in window coordinates; anchor only ties the tooltip to its window. */
        public Builder anchorView(View anchor, RectF rect) {
            this.anchor = anchor;
            this.rect = rect;
            return this;
        }

        public Builder anchorLayout(View anchorLayout) {
            this.anchorLayout = anchorLayout;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder overlayType(int overlayType) {
            this.overlayType = overlayType;
            return this;
        }

        public Builder borderType(String borderType) {
            this.borderType = borderType;
            return this;
        }

        /** The caller fills textId itself through SimpleTooltip.findViewById. */
        public Builder contentView(int layoutId, int textId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder shiftByX(int shiftX) {
            this.shiftX = shiftX;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
