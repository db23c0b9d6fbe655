package com.norrenex.lib_ui_base.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list view to show all its rows without scrolling.
 */
public class ListUtility
{
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();

        // Sum of the rows' natural heights
        int totalHeight = 0;
        for (int i = 0; i < count; i++)
        {
            View row = adapter.getView(i, null, listView);
            row.measure(unspecified, unspecified);
            totalHeight += row.getMeasuredHeight();
        }

        // Dividers only sit between rows
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
