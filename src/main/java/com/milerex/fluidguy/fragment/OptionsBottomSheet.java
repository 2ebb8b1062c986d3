/*
 * Bottom sheet that shows the strings passed in the "items" argument as a vertical list of
 * options. onCreate copies the list from the arguments. onCreateView then wraps each string in a
 * ChooserItem with the same email icon and passes them to ChooserAdapter.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.adapter.ChooserAdapter;
import com.milerex.fluidguy.model.ChooserItem;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class OptionsBottomSheet extends BottomSheetDialogFragment {


    private ArrayList<String> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the sheet is created. Without the "items" key, the list
        // stays null and the sheet shows no rows.
        if(getArguments().containsKey("items")){
            items = getArguments().getStringArrayList("items");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chooser_layout, null);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_options);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        ArrayList<ChooserItem> choosableList = new ArrayList<>();

        // A null list gives an empty adapter instead of an error; rows keep the order of the
        // passed strings.
        if(null!=items){
            for (int i=0;i<items.size();i++){
                choosableList.add(new ChooserItem(items.get(i),getResources().getDrawable(R.drawable.signin_email)));
            }
        }
        ChooserAdapter adapter=new ChooserAdapter(getActivity(),choosableList);
        recyclerView.setAdapter(adapter);

        // The default methods of SimpleOnItemTouchListener intercept no touches, so touches still
        // reach the rows as usual.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener());




        return view;
    }

}
