/*
 * A base list adapter that inflates each row from the layout its subclass picks for the row's view
 * type, then has the subclass fill and style that row. getView calls the three hooks in a fixed
 * order: layout, bind, style.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * A list of models whose rows are inflated from a layout per view type, then bound and styled.
 */
public abstract class QMArrayAdapter2<T> extends ArrayAdapter<T> {

    protected ArrayList<T> qList;
    protected QMQuickEvent qmQuickEvent;
    protected QMStyleSheet styleSheet;

    public QMArrayAdapter2(Context context, QMQuickEvent quickEvent, ArrayList<T> list) {
        // The resource id is 0 because getView inflates its own layouts.
        super(context, 0, list);
        qList = list;
        qmQuickEvent = quickEvent;
        styleSheet = quickEvent.getStyleSheet();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView recycles views per view type, so a reused convertView already has this type's
        // layout. Bind and style still run on it because it still shows another row's data.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(getLayoutByViewType(getItemViewType(position)), parent, false);
        bindContents(view, position);
        styleContents(view);
        return view;
    }

    protected abstract int getLayoutByViewType(int viewType);

    protected abstract void bindContents(View view, int position);

    protected abstract void styleContents(View view);

    /**
     * Releases the models of the list.
     */
    public abstract void invalidateContents();
}
