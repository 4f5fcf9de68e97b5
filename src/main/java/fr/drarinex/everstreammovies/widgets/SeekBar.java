/*
 * Subclasses the platform SeekBar so the thumb drawable can be read back, since setThumb stores
 * each drawable it receives in a field that getThumbDrawable returns.
 */
package fr.drarinex.everstreammovies.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A custom {@code SeekBar} variant keeping track of the thumb's {@code Drawable}.
 *
 */
public class SeekBar extends android.widget.SeekBar {
    /**
     * Has no initializer, so a setThumb call made while the superclass is being constructed is
     * kept rather than reset to null afterwards.
     */
    private Drawable thumbDrawable;

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Drawable getThumbDrawable() {
        return this.thumbDrawable;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Stored after the superclass call, so the field only holds a drawable the widget has
        // already accepted.
        this.thumbDrawable = thumb;
    }
}
