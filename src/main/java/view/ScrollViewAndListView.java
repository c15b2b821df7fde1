package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在 ScrollView 中的 ListView：高度为全部条目的高度，不再自身滚动
 */

public class ScrollViewAndListView extends ListView {

    public ScrollViewAndListView(Context context) {
        super(context);
    }

    public ScrollViewAndListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures with an unbounded AT_MOST height so the list reports the height of all its rows
     * instead of the one row it gets under a ScrollView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Sets the layout height of listView to the sum of its rows' heights plus the dividers
     * between them, so a plain ListView inside a scrolling parent shows every row. Rows are
     * measured at the list's current width, or unbounded before the list has been laid out. A
     * list without an adapter is left alone.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec;
        if (listView.getWidth() > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(
                    listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(),
                    MeasureSpec.AT_MOST);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
