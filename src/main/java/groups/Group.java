package groups;

/**
 * A run of list rows: one row, or a folder row with its document rows.
 */
public interface Group {
    int getItemCount();

    Item getItem(int position);
}
