/*
 * Lists the municipalities read from the app database, lets the user pick one, and returns it to
 * the caller as an activity result. A tap on a row asks the adapter to select that position. The
 * returned index is kept in selectedItem, and the Done button is enabled only while it is not -1.
 * Done puts the entity at that index of listItems into the result intent. Cancel finishes without
 * setting a result, so the caller gets the default cancelled result.
 */
package com.telratra.planalto_cesaredas.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.adapters.SimpleListViewAdapter;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;

import java.util.ArrayList;

public class SelectCityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag that onStop uses to cancel queued network requests.
     */
    private static final String TAG_STRING_REQUEST = "get_municipios_request";
    private static final String TAG_POSTS = "posts";
    /** Tag used in the intent EXTRAS to send/receive message and the MunicipioDbEntity object selected.	 */
    public static final String TAG_EXTRA_MUNICIPIO = "municipio";
    /** TAG for broadcast message to tell subscribers that user current location has been updated.	 */
    public static final String TAG_LOCATION_UPDATED = "location_updated";

    private Button btnCancel, btnDone;

    private ListView listView;
    private ProgressBar progressBar;
    private SimpleListViewAdapter adapter;
    /**
     * Index into listItems of the current selection, or -1 when nothing is selected.
     */
    private int selectedItem = -1;
    private TextView tvSimpleTitle;
    private ArrayList<MunicipioDBEntity> listItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/PT_Sans-Web-Bold.ttf");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        tvSimpleTitle = (TextView) findViewById(R.id.tvTitle);
        tvSimpleTitle.setTypeface(myTypeface);

        listView = (ListView) findViewById(R.id.lvList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("tag", "on Item Click Listener: " + position);
                // The adapter decides the new selection, which may be -1. The Done button's
                // enabled state and colour follow whatever index it returns.
                selectedItem = adapter.selectItem(position);
                if (selectedItem != -1) {
                    btnDone.setEnabled(true);
                    btnDone.setTextColor(Color.BLACK);
                } else {
                    btnDone.setEnabled(false);
                    btnDone.setTextColor(Color.GRAY);
                }

            }
        });

        listItems = new ArrayList<MunicipioDBEntity>();
        // The same list object is handed to the adapter below, so adapter positions match
        // listItems indexes when the result is read in onClick.
        listItems = MainActivity.db.getAllMunicipios();

        adapter = new SimpleListViewAdapter(this, R.layout.simple_row, listItems);
        listView.setAdapter(adapter);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        // Done starts disabled and grey because selectedItem is still -1. This keeps onClick from
        // calling listItems.get(-1) before any row is chosen.
        btnDone.setEnabled(false);
        btnDone.setTextColor(Color.GRAY);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel: {
                finish();
                break;
            }
            case R.id.btnDone: {
                Intent returnIntent = new Intent();
                // The entity goes into the intent as an extra under TAG_EXTRA_MUNICIPIO. The
                // caller reads it from the returned intent after a RESULT_OK result.
                returnIntent.putExtra(TAG_EXTRA_MUNICIPIO, listItems.get(selectedItem));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * This method creates a TAG_LOCATION_UPDATED broadcast to send to child fragments to notify subscribers
     * that location has been updated.
     *
     * @param location Location object containing the latest known location.
     */
    public void notifyChildsWithLocation(Location location) {
        Intent intent = new Intent(TAG_LOCATION_UPDATED);
        // Receivers of this broadcast read the location from the "location" extra.
        intent.putExtra("location", location);
        sendBroadcast(intent);
    }

    /**
     * This method creates an AlertDialog with the provided title and message.

     * @param title The <code>String</code> representing the Dialog title.
     * @param message The <code>String</code> representing the Dialog message.
     */
    private void presentAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The handler does nothing, so tapping the button only closes the dialog.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .show();
    }



    @Override
    protected void onStop() {
        super.onStop();
        //Cancel any network request
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(TAG_STRING_REQUEST);
        }
    }

}
