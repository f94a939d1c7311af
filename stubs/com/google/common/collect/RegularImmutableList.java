// Stand-in for Guava's RegularImmutableList: an immutable list over an array, with its size in a
// public field. It takes the place of the real class at run time (see ImmutableList.java), so it
// keeps what the real ImmutableList calls on it: EMPTY, the array constructor, size(), get() and
// isPartialView().
package com.google.common.collect;

public final class RegularImmutableList<E> extends ImmutableList<E> {
    public static final ImmutableList<Object> EMPTY = new RegularImmutableList<>(new Object[0]);
    private final Object[] array;
    public final int size;

    public RegularImmutableList(Object[] array) {
        this.array = array;
        this.size = array.length;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) array[index];
    }

    boolean isPartialView() {
        return false;
    }
}
