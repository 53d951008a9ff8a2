// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity (not served here): the row's view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
