package groups;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of groups; its items are the rows of all its groups in turn.
 */
public class ItemSection implements Group {
    private final List<Group> groups = new ArrayList<>();
    private ItemAdapter adapter;

    /** The adapter showing this section, told about inserted rows. */
    void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void add(Group group) {
        groups.add(group);
    }

    public void insert(int index, Group group) {
        groups.add(index, group);
        int row = 0;
        for (Group before : groups.subList(0, index))
            row += before.getItemCount();
        if (adapter != null)
            adapter.onRowsInserted(this, row, group.getItemCount());
    }

    public void remove(Group group) {
        groups.remove(group);
    }

    public void clear() {
        groups.clear();
    }

    /** Number of rows. */
    public int size() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups)
            count += group.getItemCount();
        return count;
    }

    @Override
    public Item getItem(int position) {
        for (Group group : groups) {
            if (position < group.getItemCount())
                return group.getItem(position);
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }
}
