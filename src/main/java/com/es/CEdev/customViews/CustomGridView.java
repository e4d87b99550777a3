/*
 * A GridView that registers itself as its own item click listener in the constructor and forwards
 * only the clicked position to the ItemClickListener set through setListener.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class CustomGridView extends GridView implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Clicks that arrive before setListener is called, or after it is passed null, are
        // dropped.
        if(listener != null){
            listener.onItemClick2(position);
        }

    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Calling setOnItemClickListener from outside would replace this registration and stop
        // clicks from reaching the listener.
        setOnItemClickListener(this);
    }

    public interface ItemClickListener {
        void onItemClick2(int position);
    }

    /**
     * The listener that receives notifications when an item is clicked.
     */
    private ItemClickListener listener;

    public void setListener(ItemClickListener listener){
        this.listener = listener;
    }

}
