package com.telratra.planalto_cesaredas.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.adapters.ListResultItemAdapter;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.utils.Constants;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class SavedPostsFragment extends Fragment {

    private Constants.SavedContentType type;
    private ListResultItemAdapter adapter;
    private TextView tvEmptyList;
    private ArrayList<AgendaDBEntity> agendaList = new ArrayList<>();
    private ArrayList<DirectoryDBEntity> directoryList = new ArrayList<>();

    public SavedPostsFragment() {
        // Required empty public constructor
    }

    public static SavedPostsFragment newInstance(Constants.SavedContentType type) {
        SavedPostsFragment fragment = new SavedPostsFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (Constants.SavedContentType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_posts, container, false);
        MainActivity mainActivity = (MainActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mainActivity.setHomeActivityActionBar(toolbar);
        if (type == Constants.SavedContentType.WISH)
            mainActivity.getSupportActionBar().setTitle(getString(R.string.drawer_wishlist));
        else
            mainActivity.getSupportActionBar().setTitle(getString(R.string.drawer_visited));

        tvEmptyList = (TextView) view.findViewById(R.id.tvEmptyList);

        adapter = new ListResultItemAdapter(getActivity().getApplicationContext(), null,
                mainActivity.getCurrentLocation(), mainActivity.municipiosList);
        adapter.setOnRecyclerViewItemClickListener(new ListResultItemAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnRecyclerViewAgendaItemClick(int position, AgendaServiceEntity agendaServiceEntity) {
                for (AgendaDBEntity agenda : agendaList) {
                    if (agenda.getAgendaID() == agendaServiceEntity.postID)
                        TOMIUtils.showAgendaDetailActivity(getActivity().getApplicationContext(), agenda);
                }
            }

            @Override
            public void OnRecyclerViewDirectoryItemClick(int position, DirectoryServiceEntity directoryServiceEntity) {
                for (DirectoryDBEntity directory : directoryList) {
                    if (directory.getDirectoryID() == directoryServiceEntity.postID)
                        TOMIUtils.showDirectoryDetailActivity(getActivity().getApplicationContext(), directory);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        agendaList = new ArrayList<>();
        directoryList = new ArrayList<>();

        if (type == Constants.SavedContentType.WISH) {
            for (AgendaDBEntity agenda : MainActivity.db.getAllAgenda()) {
                if (agenda.isWish())
                    agendaList.add(agenda);
            }
        }
        for (DirectoryDBEntity directory : MainActivity.db.getAllDirectory()) {
            if (type == Constants.SavedContentType.WISH ? directory.isWish() : directory.isVisited())
                directoryList.add(directory);
        }

        adapter.setResultList(agendaList, directoryList, ((MainActivity) getActivity()).getCurrentLocation());
        tvEmptyList.setVisibility(agendaList.isEmpty() && directoryList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
