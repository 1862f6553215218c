/*
 * Displays a list of municipalities as checkable rows, each showing the name and a check icon that
 * is visible only for entries whose isSelected returns true. While binding, each row container is
 * given this adapter as its click listener and its position as its tag. A click reads that tag and
 * forwards the position and the entity at that index to the registered listener. Selection state
 * lives in the entities, so callers change it there and then call setMunicipiosList or notify the
 * adapter to redraw.
 */
package com.telratra.planalto_cesaredas.adapters.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class CheckBoxMunicipiosAdapter extends RecyclerView.Adapter<CheckBoxMunicipiosAdapter.SearchMunicipioHolder> implements View.OnClickListener {
    // Listener interface
    public interface OnRecyclerViewMunicipioClickListener {
        public void OnRecyclerViewMunicipioClick(int position, MunicipioDBEntity municipioDBEntity);
    }

    // Atributos privados
    private Context context;
    /**
     * When null the adapter shows no rows, because getItemCount returns 0.
     */
    private ArrayList<MunicipioDBEntity> municipios;
    private OnRecyclerViewMunicipioClickListener listener;

    /**
     * Método público responsável por atualizar o listener
     *
     * @param listener  Objeto que implementa a interface
     */
    public void setOnRecyclerViewMunicipioClickListener(OnRecyclerViewMunicipioClickListener listener) {
        this.listener = listener;
    }

    public CheckBoxMunicipiosAdapter(Context context, ArrayList<MunicipioDBEntity> municipios) {
        this.context = context;
        this.municipios = municipios;
    }

    /**
     * Metodo responsável por atualizar a lista de municípios
     * @param municipios  Nova lista de municípios
     */
    public void setMunicipiosList(ArrayList<MunicipioDBEntity> municipios)
    {
        this.municipios=null;
        // Only the reference is stored, so the adapter and the caller share one list.
        this.municipios=municipios;
        // With no diffing, all visible rows are rebound and their check icons reflect the current
        // selection.
        this.notifyDataSetChanged();
    }

    @Override
    public SearchMunicipioHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_checkbox_item_adapter, parent, false);

        // Chamada ao construtor da classe SearchMunicipioHolder
        return new SearchMunicipioHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchMunicipioHolder holder, final int position) {
        MunicipioDBEntity municipio = municipios.get(position);

        // Setando os valores nas views
        holder.tvTitle.setText(municipio.getName());
        holder.rlMainContainer.setOnClickListener(this);
        // Because the tag is rewritten on each bind, a recycled row always carries the position it
        // currently shows; a row bound at position 5 reports municipios.get(5).
        holder.rlMainContainer.setTag(position);

        if (municipio.isSelected())
            holder.ivCheck.setVisibility(View.VISIBLE);
        else
            holder.ivCheck.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Se a lista não for nula, retorna seu tamanho
        if (municipios != null)
            return municipios.size();
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Clicks are forwarded only when they come from the rlSimple container.
        if(id == R.id.rlSimple) {
            // Notifica o listener com a posição clicada
            if (listener != null) {
                // Converts the boxed Integer stored by setTag back to an int index.
                int position = (int) v.getTag();
                listener.OnRecyclerViewMunicipioClick(position, municipios.get(position));
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // After detach the listener is null, so clicks are ignored until a new listener is set.
        super.onDetachedFromRecyclerView(recyclerView);

        // desalocando o listener
        listener=null;
    }

    // ViewHolder
    public static class SearchMunicipioHolder extends RecyclerView.ViewHolder{

        // Declaração das Views -> visibilidade como protegida
        protected RelativeLayout rlMainContainer;
        protected TextView tvTitle;

        protected ImageView ivCheck;

        // Construtor
        public SearchMunicipioHolder(View v)
        {
            super(v);
            // The regular typeface is applied only to the title; the check icon needs none.
            Typeface regular = TOMIUtils.getPTSansRegularTypeface(v.getContext());

            this.rlMainContainer = v.findViewById(R.id.rlSimple);
            this.tvTitle =  v.findViewById(R.id.tvSimpleTitle);
            tvTitle.setTypeface(regular);
            this.ivCheck =  v.findViewById(R.id.ivChecked);
        }
    }
}
