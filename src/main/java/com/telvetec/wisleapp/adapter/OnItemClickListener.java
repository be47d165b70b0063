/*
 * Callback contract for a tapped or long-pressed list item, giving its parent, view, data and
 * position.
 */
package com.telvetec.wisleapp.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {

    void onItemClick(ViewGroup viewGroup, View v, T o, int position);

    boolean onItemLongClick(ViewGroup viewGroup, View v, T o, int position);
}
