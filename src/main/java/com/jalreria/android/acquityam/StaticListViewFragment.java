/*
 * Shows a fixed list of string resources in a ListView and, on a tap, passes the tapped row's
 * resource ID to a listener instead of the row's position. newInstance puts the IDs into the
 * arguments bundle and sets the listener directly. onAttach falls back to the host activity when
 * no listener was set, and onCreateView turns the IDs into text and handles the clicks.
 */
package com.jalreria.android.acquityam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StaticListViewFragment extends Fragment {

    public interface OnListItemClickListener {
        void onListItemClick(int position);
    }

    /**
     * Not kept in the arguments, so after the fragment is recreated it stays null until onAttach
     * takes it from the activity.
     */
    private OnListItemClickListener itemClickListener;

    public static StaticListViewFragment newInstance(ArrayList<Integer> dataList, OnListItemClickListener  listener) {
        Bundle args = new Bundle();
        StaticListViewFragment fragment = new StaticListViewFragment();

        // The IDs go into the arguments so they survive recreation, and the list must not be null
        // because onCreateView streams it.
        args.putIntegerArrayList("dataList", dataList);

        fragment.setArguments(args);
        fragment.itemClickListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment rebuilt after a rotation has no listener: its activity, when it is one, listens.
        if (itemClickListener == null && context instanceof OnListItemClickListener) {
            itemClickListener = (OnListItemClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar el layout XML
        View view = inflater.inflate(R.layout.consultation_list, container, false);
        ListView listView = view.findViewById(R.id.listView);

        // Obtener la lista de IDs de recursos y convertirlos en strings
        ArrayList<Integer> stringIds = getArguments().getIntegerArrayList("dataList");
        // getString turns each ID into its text in list order, so adapter row i shows ID i; IDs
        // [A, B] appear as A's text, then B's.
        List<String> dataList = stringIds.stream()
                .map(this::getString)  // Convertir cada ID en su string correspondiente
                .collect(Collectors.toList());

        // Configurar el adaptador
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dataList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (itemClickListener != null) {
                // The ID is read again from the arguments at the tapped position: tapping row 1 of
                // [A, B] passes B.
                itemClickListener.onListItemClick(getArguments().getIntegerArrayList("dataList").get(position));
            }
        });
        return view;
    }

}
