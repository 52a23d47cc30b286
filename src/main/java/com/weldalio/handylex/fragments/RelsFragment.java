/*
 * Shows a list of entries related to one dictionary entry, or a starting list when the index is
 * -1, and sends a tapped row to the activity as a new search. onCreateView computes the ids, wraps
 * them in MyExpandableListAdapter and returns that list view in place of the inflated layout. The
 * inflated layout is returned instead when there is no context or no ids.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.handylex.R;
import com.list.view.MyExpandableListAdapter;
import com.list.view.MyExpandableListView;
import com.listeners.TaskCallback;

public class RelsFragment extends Fragment {

    private TaskCallback mListener;
    private long idx;
    private Context ctx;

    public void setListener(TaskCallback listener) {
        this.mListener = listener;
    }

    public RelsFragment(){}

    /**
     * The context must implement TaskCallback, since row clicks are reported through it.
     */
    public RelsFragment(long idx, Context ctx)	{
        this.idx = idx;
        this.ctx = ctx;
        this.mListener = (TaskCallback)ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_search,
                container, false);

        if (ctx!=null) {

            final long[] rels;
            // The index -1 takes the list from LexDic.MkFirst instead of Dict.makeRels.
            if (idx==-1)
                rels = LexDic.MkFirst();
            else
             	rels = Dict.makeRels(idx);

            MyExpandableListView res =  new MyExpandableListView(ctx);
            if (rels != null && rels.length > 0)
            {
                res.setAdapter(new MyExpandableListAdapter(ctx, rels) {

                    @Override
                    public void onRowItemClick(AdapterView<?> parent, View view, int position) {
                        super.onRowItemClick(parent, view, position);
                        // The row position indexes the same rels array the adapter was built from,
                        // and the search is started with false as its second argument.
                        mListener.searchCallback(rels[position], false);
                    }
                });

                return res;
            }
        }
        return rootView;
    }
}
