/*
 * Pairs a row model with its view and a visible flag that starts true.
 */
package app.viewstate;

import android.view.View;

import model.RowModel;

public class RowState {
    public RowModel model;
    public View view;
    public boolean visible = true;
    
    public RowState(RowModel model) {
        this.model = model;
    }
}
