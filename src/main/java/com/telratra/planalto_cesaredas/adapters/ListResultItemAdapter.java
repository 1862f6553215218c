/*
 * Presents agenda and directory results as one list ordered by distance from a given location,
 * building the list either from a service response or from agenda and directory database rows.
 * Each setResultList call clears both sources, keeps the new one and rebuilds three shared lists:
 * the merged Posts list that positions index into, plus agenda and directory lists that hold the
 * full entities. Binding and clicks map a position to a Posts entry, then look up the full entity
 * by postID in the list that matches its postType. setResultList must run before rows are bound or
 * clicked, because the merged list is only built there. Items use one of two view types, each with
 * its own layout and holder.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;
import com.telratra.planalto_cesaredas.services.entities.ResponseServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListResultItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    //region Class variables
    private Context context;
    private OnRecyclerViewItemClickListener listener;
    private Location location;
    private ResponseServiceEntity objects;
    private ArrayList<MunicipioDBEntity> municipiosList;
    private ArrayList<AgendaServiceEntity> agendaList;
    private ArrayList<DirectoryServiceEntity> directoryList;
    private ArrayList<PostsTOMIServicesEntity.Posts> finalList;
    /**
     * View type codes from getItemViewType, which onCreateViewHolder reads back to choose a layout
     * and holder.
     */
    private int agendaType = 0, directoryType = 1;
    private ArrayList<AgendaDBEntity> objectAgendaList;
    private ArrayList<DirectoryDBEntity> objectDirectoryList;
    //endregion

    @Override
    public void onClick(View v) {
        // The view's tag holds the adapter position. Clicks on other views, or clicks made while
        // no listener is set, are ignored.
        if (v.getId() == R.id.rlMainContainer && listener != null) {
            int itemPosition = (int) v.getTag();
            // Agenda and directory IDs come from separate lists and may collide, so postType picks
            // which list to search before postID is used.
            if (finalList.get(itemPosition).postType.equals("agenda")) {
                AgendaServiceEntity agenda = getAgenda(finalList.get(itemPosition).postID);
                listener.OnRecyclerViewAgendaItemClick(itemPosition, agenda);
            } else if (finalList.get(itemPosition).postType.equals("directory")) {
                DirectoryServiceEntity directory = getDirectory(finalList.get(itemPosition).postID);
                listener.OnRecyclerViewDirectoryItemClick(itemPosition, directory);
            }
        }
    }

    /**
     * Linear scan of agendaList. The first entity with a matching postID wins. If none matches, a
     * new empty AgendaServiceEntity is returned instead of null.
     */
    private AgendaServiceEntity getAgenda(int postID) {
        AgendaServiceEntity agendaServiceEntity = new AgendaServiceEntity();
        // Find agenda item by id in result list
        for (AgendaServiceEntity agendaItem : agendaList) {
            if (agendaItem.postID == postID) {
                agendaServiceEntity = agendaItem;
                break;
            }
        }
        return agendaServiceEntity;
    }

    /**
     * Same lookup as getAgenda, run over directoryList, with a new empty DirectoryServiceEntity
     * returned when nothing matches.
     */
    private DirectoryServiceEntity getDirectory(int postID) {
        DirectoryServiceEntity directoryServiceEntity = new DirectoryServiceEntity();
        // Find directory item by id in result list
        for (DirectoryServiceEntity directoryItem : directoryList) {
            if (directoryItem.postID == postID) {
                directoryServiceEntity = directoryItem;
                break;
            }
        }
        return directoryServiceEntity;
    }

    /**
     * Sets the item click listener
     *
     * @param listener OnRecyclerViewItemClickListener
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener
                                                           listener) {
        this.listener = listener;
    }

    public void setResultList(ResponseServiceEntity objects, Location location) {
        // Both sources are cleared before the new one is kept. getItemCount checks objects first
        // and only then counts the database lists, so a stale source would corrupt the count.
        this.objects = null;
        this.location = null;
        this.objectAgendaList = null;
        this.objectDirectoryList = null;
        this.objects = objects;
        this.location = location;
        createFinalList();
        notifyDataSetChanged();
    }

    /**
     * Builds finalList from the service response, one Posts entry per agenda or directory item.
     * agendaList and directoryList point at the response's own lists, so clicks and binding return
     * those same objects. A null response leaves all three lists as they were.
     */
    private void createFinalList() {
        if (objects == null) return;

        // Load the data into a reunion list
        finalList = new ArrayList<>();
        agendaList = new ArrayList<>();
        directoryList = new ArrayList<>();

        // Load agenda items in a PostsTOMIServicesEntity.Posts object list
        if (objects.agendaList != null) {
            agendaList = objects.agendaList;
            for (AgendaServiceEntity tempAgenda : objects.agendaList) {
                PostsTOMIServicesEntity.Posts post = new PostsTOMIServicesEntity.Posts();
                post.postID = tempAgenda.postID;
                post.postTitle = tempAgenda.title;
                post.startDate = tempAgenda.startDate;
                post.endDate = tempAgenda.endDate;
                post.municipios = tempAgenda.municipios;
                post.mainImage = tempAgenda.mainImage;
                post.coordinates = tempAgenda.coordinates;
                post.postType = "agenda";
                finalList.add(post);
            }
        }

        // Load directory items in a PostsTOMIServicesEntity.Posts object list
        if (objects.directoryList != null) {
            directoryList = objects.directoryList;
            for (DirectoryServiceEntity tempDirectory : objects.directoryList) {
                PostsTOMIServicesEntity.Posts post = new PostsTOMIServicesEntity.Posts();
                post.postID = tempDirectory.postID;
                post.postTitle = tempDirectory.title;
                post.stars = tempDirectory.stars;
                post.municipios = tempDirectory.municipios;
                post.mainImage = tempDirectory.mainImage;
                post.coordinates = tempDirectory.coordinates;
                post.postType = "directory";
                finalList.add(post);
            }
        }

        // Sort the list
        Collections.sort(finalList, new Comparator<PostsTOMIServicesEntity.Posts>() {
            @Override
            public int compare(PostsTOMIServicesEntity.Posts itemRow1,
                               PostsTOMIServicesEntity.Posts itemRow2) {
                double distance1 = TOMIUtils.distanceBetweenCoordinates(location,
                        itemRow1.coordinates.latitude, itemRow1.coordinates.longitude);
                double distance2 = TOMIUtils.distanceBetweenCoordinates(location,
                        itemRow2.coordinates.latitude, itemRow2.coordinates.longitude);
                return Double.compare(distance1, distance2);
            }
        });
    }

    public void setResultList(ArrayList<AgendaDBEntity> objectAgendaList,
                              ArrayList<DirectoryDBEntity> objectDirectoryList, Location location) {
        // Mirrors the other setResultList, clearing the service response so that getItemCount
        // falls through to counting the database lists.
        this.objects = null;
        this.location = null;
        this.objectAgendaList = null;
        this.objectDirectoryList = null;
        this.objectAgendaList = objectAgendaList;
        this.objectDirectoryList = objectDirectoryList;
        this.location = location;
        createFinalListFromDB();
        notifyDataSetChanged();
    }

    /**
     * Turns database rows into two objects each: a Posts entry for finalList and a service entity
     * for the lookup lists. The chained assignments make both point at the same nested title,
     * date, image and coordinate objects, so a change through one shows through the other. It
     * returns early only when both lists are null.
     */
    private void createFinalListFromDB() {
        if (this.objectDirectoryList == null && this.objectAgendaList == null) return;

        // Load the data into a reunion list
        finalList = new ArrayList<>();
        agendaList = new ArrayList<>();
        directoryList = new ArrayList<>();

        // Load agenda items in a PostsTOMIServicesEntity.Posts object list
        if (objectAgendaList != null) {
            for (AgendaDBEntity tempAgenda : this.objectAgendaList) {
                PostsTOMIServicesEntity.Posts post = new PostsTOMIServicesEntity.Posts();
                AgendaServiceEntity agendaServiceEntity = new AgendaServiceEntity();

                post.postID = agendaServiceEntity.postID = tempAgenda.getAgendaID();
                post.postTitle = agendaServiceEntity.title = new PostsTOMIServicesEntity.LangInfo();
                post.postTitle.content = agendaServiceEntity.title.content = tempAgenda.getTitle();

                post.startDate = agendaServiceEntity.startDate = new PostsTOMIServicesEntity.DateTime();
                post.startDate.date = agendaServiceEntity.startDate.date = tempAgenda.getStartDate();
                post.startDate.hour = agendaServiceEntity.startDate.hour = tempAgenda.getStartHour();
                post.startDate.timestamp = agendaServiceEntity.startDate.timestamp = tempAgenda.getStartTimestamp();

                post.endDate = agendaServiceEntity.endDate = new PostsTOMIServicesEntity.DateTime();
                post.endDate.date = agendaServiceEntity.endDate.date = tempAgenda.getEndDate();
                post.endDate.hour = agendaServiceEntity.endDate.hour = tempAgenda.getEndHour();
                post.endDate.timestamp = agendaServiceEntity.endDate.timestamp = tempAgenda.getEndTimestamp();

                // A database row carries a single municipio ID, so it becomes a one-element array.
                // onBindViewHolder reads only the first element.
                post.municipios = agendaServiceEntity.municipios = new int[] {tempAgenda.getMunicipioID()};

                post.mainImage = agendaServiceEntity.mainImage = new PostsTOMIServicesEntity.Image();
                post.mainImage.original = agendaServiceEntity.mainImage.original = tempAgenda.getMainImage();

                post.coordinates = agendaServiceEntity.coordinates = new PostsTOMIServicesEntity.Coordinates();
                post.coordinates.latitude = agendaServiceEntity.coordinates.latitude = tempAgenda.getLatitude();
                post.coordinates.showLatitude = agendaServiceEntity.coordinates.showLatitude = tempAgenda.getShowLatitude();
                post.coordinates.longitude = agendaServiceEntity.coordinates.longitude = tempAgenda.getLongitude();
                post.coordinates.showLongitude = agendaServiceEntity.coordinates.showLongitude = tempAgenda.getShowLongitude();

                post.postType = "agenda";
                finalList.add(post);

                agendaList.add(agendaServiceEntity);
            }
        }

        // Load directory items in a PostsTOMIServicesEntity.Posts object list
        if (objectDirectoryList != null) {
            for (DirectoryDBEntity tempDirectory : this.objectDirectoryList) {
                PostsTOMIServicesEntity.Posts post = new PostsTOMIServicesEntity.Posts();
                DirectoryServiceEntity directoryServiceEntity = new DirectoryServiceEntity();

                post.postID = directoryServiceEntity.postID = tempDirectory.getDirectoryID();
                post.postTitle = directoryServiceEntity.title = new PostsTOMIServicesEntity.LangInfo();
                post.postTitle.content = directoryServiceEntity.title.content = tempDirectory.getTitle();

                post.stars = directoryServiceEntity.stars = tempDirectory.getStars();

                post.municipios = directoryServiceEntity.municipios = new int[] {tempDirectory.getMunicipioID()};

                post.mainImage = directoryServiceEntity.mainImage = new PostsTOMIServicesEntity.Image();
                post.mainImage.original = directoryServiceEntity.mainImage.original = tempDirectory.getMainImage();

                post.coordinates = directoryServiceEntity.coordinates = new PostsTOMIServicesEntity.Coordinates();
                post.coordinates.latitude = directoryServiceEntity.coordinates.latitude = tempDirectory.getLatitude();
                post.coordinates.showLatitude = directoryServiceEntity.coordinates.showLatitude = tempDirectory.getShowLatitude();
                post.coordinates.longitude = directoryServiceEntity.coordinates.longitude = tempDirectory.getLongitude();
                post.coordinates.showLongitude = directoryServiceEntity.coordinates.showLongitude = tempDirectory.getShowLongitude();

                post.postType = "directory";
                // Only directory rows carry a category icon. Agenda rows leave it unset.
                post.categoryIcon = directoryServiceEntity.categoryIcon = tempDirectory.getCategoryIcon();
                finalList.add(post);

                directoryList.add(directoryServiceEntity);
            }
        }

        // Sort the list
        Collections.sort(finalList, new Comparator<PostsTOMIServicesEntity.Posts>() {
            @Override
            public int compare(PostsTOMIServicesEntity.Posts itemRow1,
                               PostsTOMIServicesEntity.Posts itemRow2) {
                double distance1 = TOMIUtils.distanceBetweenCoordinates(location,
                        itemRow1.coordinates.latitude, itemRow1.coordinates.longitude);
                double distance2 = TOMIUtils.distanceBetweenCoordinates(location,
                        itemRow2.coordinates.latitude, itemRow2.coordinates.longitude);
                return Double.compare(distance1, distance2);
            }
        });
    }

    // Return view type
    @Override
    public int getItemViewType(int pos) {
        // Any postType other than "agenda" maps to the directory type.
        if (finalList.get(pos).postType.equals("agenda")) {
            return agendaType;
        } else {
            return directoryType;
        }
    }

    /**
     * Click callback with one method per item type. It receives the position and the full entity
     * found by getAgenda or getDirectory.
     */
    public interface OnRecyclerViewItemClickListener {
        void OnRecyclerViewAgendaItemClick(int position, AgendaServiceEntity agendaServiceEntity);

        void OnRecyclerViewDirectoryItemClick(int position, DirectoryServiceEntity directoryServiceEntity);
    }

    // Create the view holder depending on the view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // If agenda view type create agenda item layout
        if (viewType == agendaType) {
            // Inflated against the parent without attaching, as RecyclerView adds the view itself.
            View agendaView = inflater.inflate(R.layout.list_agenda_item_adapter, parent, false);
            return new ListAgendaItemAdapter.AgendaItemViewHolder(agendaView);
        } else {
            // Else create directory item layout
            View directoryView = inflater.inflate(R.layout.list_directory_item_adapter, parent, false);
            return new ListDirectoryItemAdapter.DirectoryItemViewHolder(directoryView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts come from the active source lists rather than finalList. They agree because each
        // source item yields exactly one Posts entry. Example: 3 agenda and 4 directory items give
        // 7.
        int itemCount = 0;
        if (objects != null) {
            if (objects.directoryList != null) {
                itemCount += objects.directoryList.size();
            }

            if (objects.agendaList != null) {
                itemCount += objects.agendaList.size();
            }
        } else {
            if (objectAgendaList != null)
                itemCount += objectAgendaList.size();
            if (objectDirectoryList != null)
                itemCount += objectDirectoryList.size();
        }
        return itemCount;
    }

    // The binding method uses a ViewHolder and loads values for its children based on the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostsTOMIServicesEntity.Posts post = finalList.get(position);

        // Stays empty when the post has no municipio IDs or getMunicipioName finds no match.
        String municipioName = "";
        if (finalList.get(position).municipios != null && finalList.get(position).municipios.length > 0) {
            municipioName = getMunicipioName(finalList.get(position).municipios[0]);
        }
        
        // Distinguish between agenda and directory view holder
        // If agenda type, get selected agenda from agenda list and bind the holder
        if (holder instanceof ListAgendaItemAdapter.AgendaItemViewHolder) {
            AgendaServiceEntity agenda = getAgenda(finalList.get(position).postID);
            ((ListAgendaItemAdapter.AgendaItemViewHolder) holder).bind(this, context, agenda, location,
                    municipioName, position);
        } else {
            // Else, get selected directory from directory list and bind the holder
            DirectoryServiceEntity directory = getDirectory(finalList.get(position).postID);
            ((ListDirectoryItemAdapter.DirectoryItemViewHolder) holder).bind(this, context, directory,
                    location, municipioName, position);
        }
    }

    /**
     * Linear search of the list given to the constructor. It returns the first matching name, or
     * an empty string when there is none.
     */
    private String getMunicipioName(int municipioID) {
        String municipioName = "";
        for (MunicipioDBEntity municipio : municipiosList) {
            if (municipio.getMunicipioID() == municipioID) {
                municipioName = municipio.getName();
                break;
            }
        }
        return municipioName;
    }

    /**
     * Constructor
     */
    public ListResultItemAdapter(Context context, ResponseServiceEntity objects, Location location,
                                 ArrayList<MunicipioDBEntity> municipiosList) {
        // Only stores the values. finalList is not built here, so a setResultList call is what
        // fills the rows.
        this.context = context;
        this.objects = objects;
        this.location = location;
        this.municipiosList = municipiosList;
    }
}
