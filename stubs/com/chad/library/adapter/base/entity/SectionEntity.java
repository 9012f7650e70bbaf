// Stand-in for the unserved library BaseRecyclerViewAdapterHelper (com.chad.library): only the members this app calls, written from its callers.
package com.chad.library.adapter.base.entity;

/** One row of a sectioned list: either a section header (header text) or an item t. */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
