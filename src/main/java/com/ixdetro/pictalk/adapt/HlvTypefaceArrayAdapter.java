/*
 * Lists TypefaceInfo entries as items, each with an image, a progress bar and tip text, and treats
 * the first entry as a built-in default. For every position except 0, the item's views go to a
 * load listener. Position 0 instead shows a fixed default image and hides its tip. Each item
 * passes taps, with its views and position, to a click listener. The holder last bound at position
 * 0 is kept so that selectedDefault can call that click listener for the first entry without a
 * tap, which requires getView to have run for position 0 first.
 */
package com.ixdetro.pictalk.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.TypefaceInfo;

import java.util.ArrayList;

public class HlvTypefaceArrayAdapter extends ArrayAdapter<TypefaceInfo> {

    /**
     * Set each time position 0 is bound and null until then.
     */
    private Holder zeroHolder = null;
    private LayoutInflater mInflater;
    private TypeFaceLoadLIstener lIstener;
    private ItemClickListenr clickListenr;

    public interface TypeFaceLoadLIstener {
        void load(TypefaceInfo typefaceInfo, ImageView imgView, ProgressBar progress, TextView tv);
    }

    public interface ItemClickListenr {
        void click(TypefaceInfo typefaceInfo, ImageView imgView, ProgressBar progress, int position, TextView tv);

    }

    public HlvTypefaceArrayAdapter(Context context,
            ArrayList<TypefaceInfo> values, TypeFaceLoadLIstener listener, ItemClickListenr clickListenr) {
        super(context, R.layout.hlv_typeface_item, values);

        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        lIstener = listener;
        this.clickListenr = clickListenr;

    }

    // selects the default typeface in the first item
    public void selectedDefault() {
        // Any exception, such as a null zeroHolder or click listener or an empty list, is caught
        // and printed, so in those cases the call has no other effect.
        try {
            TypefaceInfo typefaceInfo = getItem(0);
            clickListenr.click(typefaceInfo, zeroHolder.imageView,
                    zeroHolder.progress, 0, zeroHolder.tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hlv_typeface_item, parent,
                    false);
            holder = new Holder();
            holder.tip = (TextView) convertView
                    .findViewById(R.id.hlv_typeface_tv);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.hlv_typeface_image);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.hlv_typeface_progress);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Views are recycled, so zeroHolder points at whichever views last showed position 0, even
        // if they were later bound to another position.
        if (position == 0) {
            zeroHolder = holder;
        }
        final TypefaceInfo typefaceInfo = getItem(position);
        // Progress is reset on each bind so that a recycled item does not show the progress of its
        // previous entry.
        holder.progress.setProgress(0);
        if (lIstener != null) {
            if (position != 0) {
                lIstener.load(typefaceInfo, holder.imageView, holder.progress,
                        holder.tip);
            }
        }
        // Position 0 is never sent to the load listener; its default image and hidden tip are set
        // here instead.
        if (position == 0) {
            holder.imageView.setImageResource(R.drawable.default_typeface);
            holder.tip.setVisibility(View.GONE);
        }
        if (clickListenr != null) {
            // The holder is copied into a final local so the anonymous handler can capture it;
            // position and typefaceInfo are final for the same reason.
            final Holder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListenr.click(typefaceInfo, holder1.imageView,
                            holder1.progress, position, holder1.tip);
                }
            });
        }
        return convertView;
    }

    private static class Holder {
        public ImageView imageView;
        public ProgressBar progress;
        public TextView tip;
    }
}
