/*
 * Binds a list of directory entries to RecyclerView rows, with the same structure and click
 * routing as the agenda list adapter: the adapter resolves the first municipality name, and the
 * holder's bind fills image, title, distance, municipality, category icon and star rating. The
 * category icon comes from the entry's main category, with a parent category taking precedence,
 * looked up through MainActivity.db, or else from the entry's own icon field. Either way it is a
 * hexadecimal code point drawn as one character. Rows report clicks via the position stored in the
 * container's tag.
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
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class ListDirectoryItemAdapter extends RecyclerView.Adapter<ListDirectoryItemAdapter.DirectoryItemViewHolder> implements View.OnClickListener{

    /**
     * May stay null; clicks are then ignored.
     */
    private OnRecyclerViewItemClickListener listener;
    private Context context;
    private ArrayList<DirectoryServiceEntity> objects;
    private Location location;
    private ArrayList<MunicipioDBEntity> municipiosList;

    public ListDirectoryItemAdapter(Context context, ArrayList<DirectoryServiceEntity> objects, Location location, ArrayList<MunicipioDBEntity> mList){
        this.context = context;
        this.objects = objects;
        this.location = location;
        municipiosList = mList;
    }

    /**
     * Swapping list and location triggers a full rebind so every visible distance is recomputed.
     */
    public void setDirectoryList(ArrayList<DirectoryServiceEntity> objects, Location location){
        this.objects = null;
        this.location = null;
        this.objects = objects;
        this.location = location;
        this.notifyDataSetChanged();
    }

    //CONSTRUTOR DOS ITENS QUE IRAO FORMAR A LISTA
    @Override
    public DirectoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_directory_item_adapter, parent, false); //v vai ser carregado com o layout da linha do arquivo XML
        return new DirectoryItemViewHolder(v);
    }

    //CLICK LISTENER generico
    public interface OnRecyclerViewItemClickListener{
        void OnRecyclerViewItemClick(int position, DirectoryServiceEntity item);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.rlMainContainer && this.listener != null){
            // The tag is the position set by the latest bind of this row.
            int pos = (Integer) v.getTag();
            listener.OnRecyclerViewItemClick(pos, objects.get(pos));
        }
    }

    @Override
    public int getItemCount(){
        // Null list means no rows.
        if (objects != null) {
            return objects.size();
        }
        return 0;
    }


    @Override
    public void onBindViewHolder(DirectoryItemViewHolder directoryItemViewHolder, int i){
        DirectoryServiceEntity entity = objects.get(i);
        String municipioName="";
        // Only the first municipality id is resolved; none gives an empty name.
        if (entity.municipios!=null && entity.municipios.length>0){
            municipioName = getMunicipioName(entity.municipios[0]);
        }
        directoryItemViewHolder.bind(this, this.context, entity, location, municipioName, i);
    }



    /**
     * First matching id wins; no match returns the empty string; municipiosList must be non-null
     * here.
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




    public static class DirectoryItemViewHolder extends  RecyclerView.ViewHolder{
        protected RelativeLayout rlMainContainer;
        protected ImageView imageViewDirectory;
        protected TextView tvTitle;
        protected TextView tvDistance;
        protected TextView txtCategoryIcon;
        protected TextView tvStars;
        protected TextView tvMunicipio;

        public DirectoryItemViewHolder(View itemView){
            super(itemView);
            Typeface typeface  = TOMIUtils.getPTSansRegularTypeface(itemView.getContext());
            Typeface ptSansBold = TOMIUtils.getPTSansBoldTypeface(itemView.getContext());
            rlMainContainer = (RelativeLayout)itemView.findViewById(R.id.rlMainContainer);
            imageViewDirectory = (ImageView)itemView.findViewById(R.id.imageViewDirectory);

            tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(ptSansBold);

            tvDistance = (TextView)itemView.findViewById(R.id.tvDistance);
            tvDistance.setTypeface(typeface);

            tvMunicipio = (TextView)itemView.findViewById(R.id.tvMunicipio);
            tvMunicipio.setTypeface(typeface);

            txtCategoryIcon = (TextView)itemView.findViewById(R.id.tvCategoryIcon);
            // These two views get no typeface here, so their font comes from the layout.
            tvStars = (TextView)itemView.findViewById(R.id.tvStars);
        }

        public void bind(View.OnClickListener listener, Context context, DirectoryServiceEntity item, Location location, String municipioName, int position){
            // Clearing avoids a recycled row briefly showing the previous entry's image.
            imageViewDirectory.setImageDrawable(null);
            if (item.mainImage!=null && item.mainImage.original!=null ){
                TOMIUtils.loadImageToView(context, "directory", item.mainImage.original, imageViewDirectory);
            }else{ // se nao existe imagem, carrega a padrao
                String path = "https://cdn.example/others/noimage.jpg";
                TOMIUtils.loadImageToView(context, "directory", path, imageViewDirectory);
            }

            tvTitle.setText(item.title.content);


            // "%.2f" follows the default locale, e.g. 2.5 km shows as "2.50" or "2,50".
            if (location!=null){
                double distance = TOMIUtils.distanceBetweenCoordinates(location, item.coordinates.latitude, item.coordinates.longitude);
                tvDistance.setText(context.getString(R.string.distance_string) + ": " + String.format("%.2f", distance) + context.getString(R.string.km_straight_distance));
            }else{
                tvDistance.setText("");
            }


            String iconCode ="";
            // When allCategories is present the categoryIcon field is ignored, even if no category
            // is marked main, in which case the icon stays empty.
            if (item.allCategories!=null){
                for(PostsTOMIServicesEntity.Categories c: item.allCategories){
                    if (c.mainCategory){
                        // A non-zero parentId means the parent category's icon is shown instead of
                        // the subcategory's own.
                        if (c.parentId != 0){
                            iconCode = MainActivity.db.getDirectoryCategoryIcon(c.parentId);
                        }else{
                            iconCode = MainActivity.db.getDirectoryCategoryIcon(c.categoryId);
                        }
                        // The first main category found ends the search.
                        break;
                    }
                }
            }else if (item.categoryIcon!=null){
                iconCode=item.categoryIcon;
            }

            // Cleared first so a recycled row keeps no old icon when parsing fails or no code
            // exists.
            txtCategoryIcon.setText("");
            if (iconCode!=""){
                String tomiChars;
                try {
                    // o codigo do icone vem em hexadecimal
                    tomiChars = String.valueOf(Character.toChars(Integer.parseInt(iconCode,16)));
                    txtCategoryIcon.setText(tomiChars);
                }catch (Exception e){

                }
            }


            // Visibility is set on both branches, so recycled rows stay consistent.
            if (item.municipios!=null && item.municipios.length>0){
                tvMunicipio.setVisibility(View.VISIBLE);
                tvMunicipio.setText(municipioName);
            }else{
                tvMunicipio.setVisibility(View.INVISIBLE);
            }

            // seta o evento de click
            rlMainContainer.setOnClickListener(listener);
            rlMainContainer.setTag(position);

            String stars = "";
            // Repeats the star glyph once per star, e.g. stars = 3 gives three glyphs; zero or
            // negative hides the view with GONE.
            if (item.stars>0){ //MOSTRAR AS ESTRELAS
                for (int i=0;i<item.stars;i++){
                    stars = stars+"\ue801";
                }

                tvStars.setText(stars);

                tvStars.setVisibility(View.VISIBLE);
            }else{
                tvStars.setVisibility(View.GONE);
            }


        }

        /**
         * Reads two hex digits at a time as one char, e.g. "4142" gives 0x41 and 0x42, "AB"; an
         * odd length throws StringIndexOutOfBoundsException on the last pair.
         */
        private static String hexToAscii(String hexStr) {
            StringBuilder output = new StringBuilder("");

            for (int i = 0; i < hexStr.length(); i += 2) {
                String str = hexStr.substring(i, i + 2);
                output.append((char) Integer.parseInt(str, 16));
            }

            return output.toString();
        }

        /**
         * Returns null for an empty string; otherwise formats the first code point, reading a
         * surrogate pair as one, as "x" plus lowercase hex, e.g. "A" gives 65 and "x41".
         */
        public static String convert16to32(String _16bitCode) {
            if (_16bitCode.length() <= 0) return null;
            int codePoint = Character.codePointAt(_16bitCode, 0);
            return String.format("x%x", codePoint);
        }
    }


}
