package com.selnero.doctor.sixhundredthirtytwo.Appointment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hands a tap on any row of a RecyclerView to onRowClick with the row's adapter position; the
 * row adapters set no tap of their own on the row.
 */
abstract class RowClickListener implements RecyclerView.OnChildAttachStateChangeListener {

    private final RecyclerView recyclerView;

    RowClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    abstract void onRowClick(int position);

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onRowClick(position);
                }
            }
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
