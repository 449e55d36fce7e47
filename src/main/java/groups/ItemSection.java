package groups;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of groups; its items are the rows of all its groups in turn.
 */
public class ItemSection implements Group {
    private final List<Group> groups = new ArrayList<>();

    public void add(Group group) {
        groups.add(group);
    }

    public void insert(int index, Group group) {
        groups.add(index, group);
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
