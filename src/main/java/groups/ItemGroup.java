/*
 * Puts a header row above child groups. The header is always row 0, and the children's rows count
 * only while the group is expanded, so toggling changes getItemCount without notifying any
 * adapter.
 */
package groups;

import java.util.ArrayList;
import java.util.List;

/**
 * A header row and the groups under it, shown only while the group is expanded.
 */
public class ItemGroup implements Group {
    private final Item header;
    private final List<Group> children = new ArrayList<>();
    private boolean expanded = false;

    public ItemGroup(Item header) {
        this.header = header;
    }

    public void add(Group group) {
        children.add(group);
    }

    public void remove(Group group) {
        children.remove(group);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    @Override
    public int getItemCount() {
        int count = 1;
        if (expanded)
            for (Group child : children)
                count += child.getItemCount();
        return count;
    }

    @Override
    public Item getItem(int position) {
        if (position == 0)
            return header;
        // Positions after the header shift down by one and are looked up through the children in
        // order. Example: with children of 2 and 1 rows, position 3 becomes 2 and gives the second
        // child's row 0.
        position--;
        for (Group child : children) {
            if (position < child.getItemCount())
                return child.getItem(position);
            position -= child.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }
}
