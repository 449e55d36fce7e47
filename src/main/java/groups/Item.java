package groups;

import android.view.View;

/**
 * One row of an ItemAdapter list. Its layout resource id doubles as its view type.
 */
public abstract class Item implements Group {
    public abstract int getLayout();

    /** Fills the row's views; position is the row's adapter position. */
    public abstract void bind(View view, int position);

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        return this;
    }
}
