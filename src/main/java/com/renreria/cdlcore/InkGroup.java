package com.renreria.cdlcore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A node holding other nodes in the order they were added. Iterating a group walks its whole
 * subtree depth first: each child is returned, followed by the children of a child group.
 */
public class InkGroup extends InkNode implements Iterable<InkNode>
{
    private final ArrayList<InkNode> children = new ArrayList<>();

    public void addChild(InkNode node)
    {
        children.add(node);
    }

    /**
     * Number of direct children.
     */
    public int size()
    {
        return children.size();
    }

    @Override
    public Iterator<InkNode> iterator()
    {
        final Deque<Iterator<InkNode>> stack = new ArrayDeque<>();
        stack.push(children.iterator());

        return new Iterator<InkNode>()
        {
            @Override
            public boolean hasNext()
            {
                while (!stack.isEmpty() && !stack.peek().hasNext())
                {
                    stack.pop();
                }
                return !stack.isEmpty();
            }

            @Override
            public InkNode next()
            {
                if (!hasNext()) throw new NoSuchElementException();
                InkNode node = stack.peek().next();
                if (node instanceof InkGroup)
                {
                    stack.push(((InkGroup) node).children.iterator());
                }
                return node;
            }
        };
    }
}
