package com.weldalio.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalio.handylex.R;

/**
 * Holder of all relevant UI elements to bind the input service data into the UI row.
 */
public final class RowViewHolder extends RecyclerView.ViewHolder {

    public Button button;
    public TextView title, price, description;
    public ImageView skuIcon;

    /**
     * Interface delegating button related actions back to the owning context.
     */
    public interface OnButtonClickListener {

        void onButtonClicked(int position);
    }

    public RowViewHolder(View itemView, final OnButtonClickListener clickListener) {
        super(itemView);
        title = itemView.findViewById(R.id.item_title);
        price = itemView.findViewById(R.id.price);
        description = itemView.findViewById(R.id.description);
        skuIcon = itemView.findViewById(R.id.sku_icon);
        button = itemView.findViewById(R.id.state_button);
        // Header layouts may lack some views, so the listener is attached only when a button
        // exists.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it follows moved
                    // rows. It can be NO_POSITION (-1) while a layout update is pending.
                    clickListener.onButtonClicked(getAdapterPosition());
                }
            });
        }
    }

}
