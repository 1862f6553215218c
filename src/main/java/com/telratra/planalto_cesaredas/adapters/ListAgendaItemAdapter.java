/*
 * Binds a list of agenda events to RecyclerView rows. Each row shows the event image, title, date
 * range, hour range, straight-line distance from a given location, and the name of the event's
 * first municipality. The adapter looks up the municipality name in the list given at construction
 * and passes it to the view holder's bind, which fills the widgets. Clicks come back through the
 * adapter: bind makes the adapter the row container's click listener and stores the row position
 * in the container's tag, and onClick reads that tag to report the position and item to the
 * registered listener.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class ListAgendaItemAdapter extends RecyclerView.Adapter<ListAgendaItemAdapter.AgendaItemViewHolder> implements View.OnClickListener{

    /**
     * May stay null; onClick then ignores every click.
     */
    private OnRecyclerViewItemClickListener listener;
    private Context context;
    private ArrayList<AgendaServiceEntity> objects;
    private Location location;
    /**
     * Lookup table for municipality ids; getMunicipioName iterates it, so it must be non-null
     * whenever a bound item has at least one municipality id.
     */
    private ArrayList<MunicipioDBEntity> municipiosList;

    public ListAgendaItemAdapter(Context context, ArrayList<AgendaServiceEntity> objects, Location location, ArrayList<MunicipioDBEntity> mList){
        this.context = context;
        this.objects = objects;
        this.location = location;
        municipiosList = mList;
    }

    /**
     * Replaces both list and location, then notifyDataSetChanged rebinds every visible row, so
     * distances are recomputed against the new location.
     */
    public void setAgendaList(ArrayList<AgendaServiceEntity> objects, Location location){
        this.objects = null;
        this.location = null;
        this.objects = objects;
        this.location = location;
        this.notifyDataSetChanged();
    }

    //CONSTRUTOR DOS ITENS QUE IRAO FORMAR A LISTA
    @Override
    public AgendaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_agenda_item_adapter, parent, false); //v vai ser carregado com o layout da linha do arquivo XML
        return new AgendaItemViewHolder(v);
    }

    //CLICK LISTENER generico
    public interface OnRecyclerViewItemClickListener{
        void OnRecyclerViewItemClick(int position, AgendaServiceEntity item);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v){
        // Only clicks on the row container are handled, and its tag holds the position stored by
        // the latest bind of that row.
        if(v.getId() == R.id.rlMainContainer && this.listener != null){
            int pos = (Integer) v.getTag();
            listener.OnRecyclerViewItemClick(pos, objects.get(pos));
        }
    }

    @Override
    public int getItemCount(){
        // A null list yields zero rows, so the adapter can be created before any data arrives.
        if (objects != null) {
            return objects.size();
        }
        return 0;
    }


    @Override
    public void onBindViewHolder(AgendaItemViewHolder agendaItemViewHolder, int i){
        AgendaServiceEntity entity = objects.get(i);
        String municipioName="";
        // Only the first municipality id is shown; an item with none gets an empty name.
        if (entity.municipios!=null && entity.municipios.length>0){
            municipioName = getMunicipioName(entity.municipios[0]);
        }
        agendaItemViewHolder.bind(this, this.context, entity, location, municipioName, i);
    }



    /**
     * Linear search where the first matching id wins; with no match the result is the empty
     * string.
     */
    private String getMunicipioName(int idMunicipio){
        String result="";
        for (MunicipioDBEntity municipio:municipiosList){
            if (municipio.getMunicipioID()==idMunicipio){
                result = municipio.getName();
                break;
            }
        }
        return result;
    }




    public static class AgendaItemViewHolder extends  RecyclerView.ViewHolder{
        protected RelativeLayout rlMainContainer;
        protected ImageView imageViewAgenda;
        protected TextView tvDate;
        protected TextView tvTitle;
        protected TextView tvDistance;
        protected TextView txtCategoryIcon;
        protected TextView tvMunicipio;
        protected TextView tvHour;

        /**
         * Typefaces and child views are looked up once per holder and reused on every later bind
         * of the recycled row.
         */
        public AgendaItemViewHolder(View itemView){
            super(itemView);
            Typeface ptSansRegularTypeface = TOMIUtils.getPTSansRegularTypeface(itemView.getContext());
            Typeface ptSansBold = TOMIUtils.getPTSansBoldTypeface(itemView.getContext());
            Typeface tomiFontTypeface = TOMIUtils.getTomiFontTypeface(itemView.getContext());
            rlMainContainer = (RelativeLayout)itemView.findViewById(R.id.rlMainContainer);
            imageViewAgenda = (ImageView)itemView.findViewById(R.id.imageViewAgenda);

            tvDate = (TextView) itemView.findViewById(R.id.tvDateEvent);
            tvDate.setTypeface(ptSansBold);

            tvHour = (TextView) itemView.findViewById(R.id.tvHourEvent);
            tvHour.setTypeface(ptSansBold);

            tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(ptSansBold);

            tvDistance = (TextView)itemView.findViewById(R.id.tvDistance);
            tvDistance.setTypeface(ptSansRegularTypeface);

            tvMunicipio = (TextView)itemView.findViewById(R.id.tvMunicipio);
            tvMunicipio.setTypeface(ptSansRegularTypeface);

            txtCategoryIcon = (TextView)itemView.findViewById(R.id.txtCategoryIcon);
            txtCategoryIcon.setTypeface(tomiFontTypeface);
        }

        public void bind(View.OnClickListener listener, Context context, AgendaServiceEntity item, Location location, String municipioName, int position){
            // Clearing first keeps a recycled row from showing the previous item's picture while
            // the new one loads.
            imageViewAgenda.setImageDrawable(null);
            if (item.mainImage!=null && item.mainImage.original!=null){
                TOMIUtils.loadImageToView(context, "directory", item.mainImage.original, imageViewAgenda);
            }else{
                String path = "https://cdn.example/others/noimage.jpg";
                TOMIUtils.loadImageToView(context, "directory", path, imageViewAgenda);
            }

            tvTitle.setText(item.title.content);

            // Equal dates show a single date; otherwise both are joined with " > ", e.g. start
            // "01/05" and end "03/05" give "01/05 > 03/05".
            if (item.startDate.date.equals(item.endDate.date)){ //TODO: checar se o hour tambem deve ser usado
                tvDate.setText(item.startDate.date);
            }else {
                tvDate.setText(item.startDate.date + " > " + item.endDate.date);
            }

            // Visibility is reset first because a recycled holder may have been hidden by an
            // earlier bind.
            tvHour.setVisibility(View.VISIBLE);
            // The span 00:00 to 23:59 counts as all day and hides the hour; otherwise "09:00" and
            // "18:00" give "09:00 > 18:00".
            if (item.startDate.hour.equals("00:00") && item.endDate.hour.equals("23:59")){
                tvHour.setVisibility(View.GONE);
            }else{
                tvHour.setText(item.startDate.hour + " > " + item.endDate.hour);
            }


            if (location!=null){
                double distance = TOMIUtils.distanceBetweenCoordinates(location, item.coordinates.latitude, item.coordinates.longitude);
                // "%.2f" uses the default locale, so 3.14159 km is shown as "3.14" or "3,14"
                // depending on the device.
                tvDistance.setText(context.getString(R.string.distance_string) + ": " + String.format("%.2f", distance) + context.getString(R.string.km_straight_distance));
            }else{
                tvDistance.setText("");
            }

            tvMunicipio.setVisibility(View.VISIBLE);
            if (item.municipios!=null && item.municipios.length>0){
                tvMunicipio.setText(municipioName);
            }else{
                // INVISIBLE rather than GONE keeps the row's space reserved so the layout does not
                // shift.
                tvMunicipio.setVisibility(View.INVISIBLE);
            }

            // seta o evento de click
            rlMainContainer.setOnClickListener(listener);
            // Read back by the adapter's onClick to find which item was tapped.
            rlMainContainer.setTag(position);
        }
    }


}
