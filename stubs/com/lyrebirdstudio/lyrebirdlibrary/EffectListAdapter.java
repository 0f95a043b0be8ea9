// Stand-in for the effects library's effect list: a RecyclerView adapter with one text row per
// effect name; a tap reports the row's position and marks it selected.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final String[] items;
    private final OnItemSelectedListener listener;
    private final int selectedColorRes;
    private final int normalColorRes;
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * The two colors are the text of the selected and the other rows. This list shows no
     * intensity control, so progressMax and showProgress have nothing to drive.
     */
    public EffectListAdapter(String[] items, OnItemSelectedListener listener, int selectedColorRes,
                             int normalColorRes, int progressMax, boolean showProgress) {
        this.items = items;
        this.listener = listener;
        this.selectedColorRes = selectedColorRes;
        this.normalColorRes = normalColorRes;
    }

    public void setProgressListener(ProgressListener l) {
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setPadding(24, 24, 24, 24);
        final EffectHolder holder = new EffectHolder(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onItemSelected(selectedPosition);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.text.setText(items[position]);
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), selected ? selectedColorRes : normalColorRes));
        holder.text.setBackgroundColor(selected ? 0xFF555555 : 0xFF222222);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static final class EffectHolder extends RecyclerView.ViewHolder {
        final TextView text;

        EffectHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
