package t3.utils.querytree;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * The fields of an ObjectNode: name and node pairs kept in insertion order.
 */
class OrderedFields {

    private final List<Pair<String, Node>> entries = new ArrayList<>();

    void add(String name, Node value) {
        entries.add(new Pair<>(name, value));
    }

    /**
     * Adds after the named field, or at the end when there is no such field.
     */
    void addAfter(String name, Node value, String afterField) {
        int i = indexOf(afterField);

        entries.add(i < 0 ? entries.size() : i + 1, new Pair<>(name, value));
    }

    /**
     * Adds before the named field, or at the end when there is no such field.
     */
    void addBefore(String name, Node value, String beforeField) {
        int i = indexOf(beforeField);

        entries.add(i < 0 ? entries.size() : i, new Pair<>(name, value));
    }

    /**
     * Puts the value under newName in the place of the entry named field, so a renamed field keeps
     * its position. Without such an entry the value is added at the end.
     */
    void addCopy(String field, String newName, Node value) {
        int i = indexOf(field);

        if(i < 0)
            add(newName, value);
        else
            entries.set(i, new Pair<>(newName, value));
    }

    void clear() {
        entries.clear();
    }

    /**
     * A copy, so callers may change the fields while they walk it.
     */
    List<Pair<String, Node>> entries() {
        return new ArrayList<>(entries);
    }

    /**
     * Moves the entry at index from to index to; the entries between shift by one.
     */
    void move(int from, int to) {
        entries.add(to, entries.remove(from));
    }

    int size() {
        return entries.size();
    }

    void remove(String name) {
        int i = indexOf(name);

        if(i >= 0)
            entries.remove(i);
    }

    boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    /**
     * Returns null when there is no entry with this name.
     */
    Pair<String, Node> getEntry(String name) {
        int i = indexOf(name);

        return i < 0 ? null : entries.get(i);
    }

    private int indexOf(String name) {
        for(int i = 0; i < entries.size(); i++) {
            if(entries.get(i).getKey().equals(name))
                return i;
        }

        return -1;
    }
}
