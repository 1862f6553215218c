/*
 * Displays a list of categories as rows, each with a title and a check icon that is visible only
 * while the category reports itself as selected. Every row container gets this adapter as its
 * click listener and its bound position as its tag, so onClick can read the position back and pass
 * it, with the matching entity, to the registered listener. The adapter never changes selection
 * itself: a caller must update the entity and then call setCategoriesList or a notify method so
 * rows are redrawn.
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
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class CheckBoxCategoriesAdapter extends RecyclerView.Adapter<CheckBoxCategoriesAdapter.SearchCategoryHolder> implements View.OnClickListener {
    // Listener interface
    public interface OnRecyclerViewCategoryClickListener {
        public void OnRecyclerViewCategoryClick(int position, CategoryDBEntity categoryDBEntity);
    }

    // Atributos privados
    private Context context;
    /**
     * May be null, in which case getItemCount reports 0 and no row is ever bound.
     */
    private ArrayList<CategoryDBEntity> categories;
    private OnRecyclerViewCategoryClickListener listener;

    /**
     * Método público responsável por atualizar o listener
     *
     * @param listener  Objeto que implementa a interface
     */
    public void setOnRecyclerViewCategoryClickListener(OnRecyclerViewCategoryClickListener listener) {
        this.listener = listener;
    }

    public CheckBoxCategoriesAdapter(Context context, ArrayList<CategoryDBEntity> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Metodo responsável por atualizar a lista de categorias
     * @param categories  Nova lista de categorias
     */
    public void setCategoriesList(ArrayList<CategoryDBEntity> categories)
    {
        this.categories=null;
        // The caller's list is kept by reference, so later edits to it only show after another
        // notify call.
        this.categories=categories;
        // Rebinds every visible row, so each one reads isSelected again and shows or hides its
        // check icon.
        this.notifyDataSetChanged();
    }

    @Override
    public SearchCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_checkbox_item_adapter, parent, false);

        // Chamada ao construtor da classe SearchCategoryHolder
        return new SearchCategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchCategoryHolder holder, final int position) {
        CategoryDBEntity category = categories.get(position);

        // Setando os valores nas views
        holder.tvTitle.setText(category.getName());
        holder.rlMainContainer.setOnClickListener(this);
        // The tag is refreshed on every bind, so after a rebind a row bound at position 3 carries
        // tag 3 and a click reports categories.get(3).
        holder.rlMainContainer.setTag(position);

        // GONE rather than INVISIBLE, so an unselected row's icon takes no space in the layout.
        if (category.isSelected())
            holder.ivCheck.setVisibility(View.VISIBLE);
        else
            holder.ivCheck.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Se a lista não for nula, retorna seu tamanho
        if (categories != null)
            return categories.size();
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the row container with id rlSimple is handled; clicks from any other view are
        // ignored.
        if(id == R.id.rlSimple) {
            // Notifica o listener com a posição clicada
            if (listener != null) {
                // setTag boxed the int as an Integer, and this cast unboxes it back to the
                // position.
                int position = (int) v.getTag();
                listener.OnRecyclerViewCategoryClick(position, categories.get(position));
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Dropping the listener means it must be set again if the adapter is attached to a
        // RecyclerView later.
        super.onDetachedFromRecyclerView(recyclerView);

        // desalocando o listener
        listener=null;
    }
    
    // ViewHolder
    public static class SearchCategoryHolder extends RecyclerView.ViewHolder{

        // Declaração das Views -> visibilidade como protegida
        protected RelativeLayout rlMainContainer;
        protected TextView tvTitle;

        protected ImageView ivCheck;
        
        // Construtor
        public SearchCategoryHolder(View v)
        {
            super(v);
            Typeface regular = TOMIUtils.getPTSansRegularTypeface(v.getContext());

            // These ids must exist in list_checkbox_item_adapter, since a missing title view would
            // make setTypeface fail with a null reference.
            this.rlMainContainer = v.findViewById(R.id.rlSimple);
            this.tvTitle =  v.findViewById(R.id.tvSimpleTitle);
            tvTitle.setTypeface(regular);
            this.ivCheck =  v.findViewById(R.id.ivChecked);
        }
    }
}
