/*
 * Looks up entries matching a search word and lists them, sending a tapped row back to the
 * activity. onCreateView queries Dict.entrFind, wraps the ids in MyExpandableListAdapter and
 * returns that list view; with no context or no matches it returns the inflated layout. Row clicks
 * first put the entry into the search text and then start a search for it.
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
import com.weldalio.handylex.R;
import com.list.view.MyExpandableListAdapter;
import com.list.view.MyExpandableListView;
import com.listeners.TaskCallback;

public class SearchFragment extends Fragment {

    private TaskCallback mListener;
    private String word;
    private Context ctx;

    public void setListener(TaskCallback listener) {
        this.mListener = listener;
    }

    public SearchFragment(){}

    /**
     * The context must implement TaskCallback, since row clicks are reported through it.
     */
    public SearchFragment(String word, Context ctx)	{
        this.word = word;
        this.ctx = ctx;
        this.mListener = (TaskCallback)ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_search,
                container, false);

        if (ctx!=null) {

            final long[] items = Dict.entrFind(word, 255);     // array of hedwords
            MyExpandableListView res = new MyExpandableListView(ctx);
            if (items != null && items.length > 0) {
                res.setAdapter(new MyExpandableListAdapter(ctx, items) {

                    @Override
                    public void onRowItemClick(AdapterView<?> parent, View view, int position) {
                        super.onRowItemClick(parent, view, position);
                        // The search text is updated before the search, and the second argument
                        // comes from Dict.markFtx applied to the whole result array and the chosen
                        // id.
                        mListener.changeSearchText(items[position]);
                        mListener.searchCallback(items[position], Dict.markFtx(items, items[position]));
                    }
                });
                return res;
            }
        }
        return rootView;
    }
}
