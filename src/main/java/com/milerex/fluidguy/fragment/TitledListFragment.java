package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;

/** A screen of HomeActivity that lists things under its title, capitalized as More shows it; the back arrow, shown when there is a screen before it, leaves it. */
public abstract class TitledListFragment extends BaseFragment {

    protected RecyclerView list;

    abstract String title();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.title_txv)).setText(getUpperCaseFirstLetter(title()));
        View back = view.findViewById(R.id.back_imv);
        back.setVisibility(getParentFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> goBack());
        list = view.findViewById(R.id.list_rcv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
