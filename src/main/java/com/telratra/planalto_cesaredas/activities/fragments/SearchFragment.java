package com.telratra.planalto_cesaredas.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.adapters.ListResultItemAdapter;
import com.telratra.planalto_cesaredas.adapters.search.CheckBoxCategoriesAdapter;
import com.telratra.planalto_cesaredas.adapters.search.CheckBoxMunicipiosAdapter;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.ResponseServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    private ArrayList<CategoryDBEntity> categoriesList;
    private ArrayList<MunicipioDBEntity> municipiosList;
    private CheckBoxCategoriesAdapter categoriesAdapter;
    private CheckBoxMunicipiosAdapter municipiosAdapter;
    private ListResultItemAdapter resultAdapter;

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        MainActivity mainActivity = (MainActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mainActivity.setHomeActivityActionBar(toolbar);
        mainActivity.getSupportActionBar().setTitle(getString(R.string.drawer_search));

        categoriesList = MainActivity.db.getAllAgendaCategories();
        categoriesList.addAll(MainActivity.db.getAllDirectoryCategories());
        categoriesAdapter = new CheckBoxCategoriesAdapter(getActivity().getApplicationContext(), categoriesList);
        categoriesAdapter.setOnRecyclerViewCategoryClickListener(new CheckBoxCategoriesAdapter.OnRecyclerViewCategoryClickListener() {
            @Override
            public void OnRecyclerViewCategoryClick(int position, CategoryDBEntity categoryDBEntity) {
                categoryDBEntity.setSelected(!categoryDBEntity.isSelected());
                categoriesAdapter.notifyItemChanged(position);
            }
        });
        RecyclerView rvCategories = (RecyclerView) view.findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        rvCategories.setAdapter(categoriesAdapter);

        municipiosList = MainActivity.db.getAllMunicipios();
        municipiosAdapter = new CheckBoxMunicipiosAdapter(getActivity().getApplicationContext(), municipiosList);
        municipiosAdapter.setOnRecyclerViewMunicipioClickListener(new CheckBoxMunicipiosAdapter.OnRecyclerViewMunicipioClickListener() {
            @Override
            public void OnRecyclerViewMunicipioClick(int position, MunicipioDBEntity municipioDBEntity) {
                municipioDBEntity.setSelected(!municipioDBEntity.isSelected());
                municipiosAdapter.notifyItemChanged(position);
            }
        });
        RecyclerView rvMunicipios = (RecyclerView) view.findViewById(R.id.rvMunicipios);
        rvMunicipios.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        rvMunicipios.setAdapter(municipiosAdapter);

        resultAdapter = new ListResultItemAdapter(getActivity().getApplicationContext(), null,
                mainActivity.getCurrentLocation(), mainActivity.municipiosList);
        resultAdapter.setOnRecyclerViewItemClickListener(new ListResultItemAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnRecyclerViewAgendaItemClick(int position, AgendaServiceEntity agendaServiceEntity) {
                TOMIUtils.showAgendaDetailActivity(getActivity().getApplicationContext(),
                        TOMIUtils.convertToAgendaDBEntity(agendaServiceEntity, MainActivity.db));
            }

            @Override
            public void OnRecyclerViewDirectoryItemClick(int position, DirectoryServiceEntity directoryServiceEntity) {
                TOMIUtils.showDirectoryDetailActivity(getActivity().getApplicationContext(),
                        TOMIUtils.convertToDirectoryDBEntity(directoryServiceEntity, MainActivity.db));
            }
        });
        RecyclerView rvResults = (RecyclerView) view.findViewById(R.id.rvResults);
        rvResults.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        rvResults.setAdapter(resultAdapter);

        Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        return view;
    }

    private void search() {
        if (!TOMIUtils.checkNetwork(getActivity().getApplicationContext())) {
            TOMIUtils.showAlertDialog(getActivity(), "", getString(R.string.without_internet_connection));
            return;
        }

        ArrayList<String> categorySlugs = new ArrayList<>();
        for (CategoryDBEntity category : categoriesList) {
            if (category.isSelected())
                categorySlugs.add(category.getSlug());
        }
        ArrayList<Integer> municipioIds = new ArrayList<>();
        for (MunicipioDBEntity municipio : municipiosList) {
            if (municipio.isSelected())
                municipioIds.add(municipio.getMunicipioID());
        }

        TOMIServices.Search.searchRequest(getActivity(), categorySlugs, municipioIds, new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                if (getActivity() == null)
                    return;
                if (error)
                    TOMIUtils.showAlertDialog(getActivity(), "", (String) data);
                else
                    resultAdapter.setResultList((ResponseServiceEntity) data,
                            ((MainActivity) getActivity()).getCurrentLocation());
            }
        });
    }
}
