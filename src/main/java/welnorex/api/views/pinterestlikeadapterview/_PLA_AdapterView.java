package welnorex.api.views.pinterestlikeadapterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter; item clicks are reported in adapter positions.
 */
public abstract class _PLA_AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        /**
         * @param position the adapter position of the clicked item
         */
        void onItemClick(_PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public _PLA_AdapterView(Context context) {
        super(context);
    }

    public _PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public _PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Calls the item click listener, if any.
     *
     * @return true if a listener was called
     */
    public boolean performItemClick(View view, int position, long id) {
        // With no listener, no sound plays and false tells the caller the click was not handled.
        if (onItemClickListener == null) {
            return false;
        }
        // The click sound plays before the listener runs, so it plays even if the listener starts
        // another screen.
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
