package interfaceclick;

import android.view.View;

/**
 * 列表条目点击回调
 */
public interface OnItemClickListener {
    /**
     * view is the clicked item view and position its index in the adapter's data.
     */
    void onItemClick(View view, int position);
}
