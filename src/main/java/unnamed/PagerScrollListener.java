/*
 * Keeps a button's label and the owner's selected item in step with a scrolling list, and
 * announces the label for accessibility once scrolling stops.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public class PagerScrollListener extends RecyclerView.OnScrollListener {
    public final LayoutHost owner;
    public final ItemSelector itemSource;
    public final MaterialButton button;

    public PagerScrollListener(LayoutHost owner, ItemSelector itemSource, MaterialButton button) {
        this.owner = owner;
        this.itemSource = itemSource;
        this.button = button;
    }

    @Override
    public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, int newState) {
        // Announced only when the list settles, not on every scroll step.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.announceForAccessibility(this.button.getText());
        }
    }

    @Override
    public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
        int ind;
        // Scrolling backwards (dx below zero) takes the first visible position, any other dx
        // including zero takes the last; for example dx = -12 with item 4 first visible selects
        // itemAt(4) and the title found four steps past config.start.
        if (dx < 0) {
            ind = owner.getLayoutManager().findFirstVisibleItemPosition();
        } else {
            ind = owner.getLayoutManager().findLastVisibleItemPosition();
        }
        owner.selectedItem = itemSource.itemAt(ind);
        String title = itemSource.config.start.offsetBy(ind).title;
        button.setText(title);

    }
}
