/*
 * Shows the device's contacts that have an email address in a list and lets the user send any of
 * them an invitation by email through the app's server. onCreate sets up the toolbar, the
 * RecyclerView and a ContactsAdapter, then starts loader 0. onCreateLoader queries the contacts
 * email table, and onLoadFinished hands the resulting cursor to the adapter. Tapping a row opens a
 * dialog asking for the sender's name, which strGmail remembers between invitations, and the yes
 * button posts a Mail action through CommonTask. Screen views and invite events go to the
 * application's analytics tracker.
 */
package smartphone;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;

import common.adapter.ContactsAdapter;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.MyLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactList extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    private Toolbar toolbar;
    /**
     * Binds the contact cursor to rows; it receives the loaded cursor through swapCursor in
     * onLoadFinished and reports taps through its item click listener.
     */
    ContactsAdapter mAdapter;
    /**
     * Not assigned anywhere in this class, so it is still null when passed to the adapter in
     * onCreate; rows appear only once the loader delivers a cursor.
     */
    Cursor data;

    RecyclerView mRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Account[] accounts;
    /**
     * Sender name typed in the invite dialog; it starts empty, is overwritten on each confirmed
     * invite and pre-fills the field the next time, so the name carries over between invitations
     * while the activity lives.
     */
    private String strGmail = "";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        // Get tracker.
        MyApps application = (MyApps) getApplication();
        mTracker = application.getDefaultTracker();
        // One screen view named ContactList is sent each time the activity is created.
        mTracker.setScreenName("ContactList");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //for toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.invite));

        //for recycleView
        mRecycleView = (RecyclerView) findViewById(R.id.my_recycler_view);
        //set recyclerview will have a fixed size
        mRecycleView.setHasFixedSize(true);

        //impact the visual aspect
        mLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mLayoutManager);

        mAdapter = new ContactsAdapter(this,data);
        // The listener gets the tapped row's display name and email; Email is final because the
        // nested yes-button listener reads it after this method has returned.
        mAdapter.SetOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String DisplayName, final String Email) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ContactList.this, R.style.myDialog));

                alertDialogBuilder.setTitle(getString(R.string.invite));
                LinearLayout layout = new LinearLayout(ContactList.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixel values, so these margins are not scaled by screen
                // density.
                params.setMargins(70, 60, 60, 70);
                final EditText edittext = new EditText(getApplicationContext());
                edittext.setTextColor(getResources().getColor(R.color.black));
                edittext.setSingleLine(true);
                edittext.setHint("Entrez votre nom");
                // On the first invite strGmail is empty, so only the hint shows; afterwards the
                // last sender name is pre-filled.
                if (strGmail.length() != 0)
                    edittext.setText(strGmail);
                edittext.setHintTextColor(getResources().getColor(R.color.darkGrey));
                layout.addView(edittext, params);

                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.invitefriends)+" "+ DisplayName + " ?")
                        .setCancelable(false)
                        .setView(layout)
                        .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Records the invite event, then reads the typed name: an empty
                                // field falls back to "Un ami " as sender, and whichever value
                                // results stays in strGmail for the next dialog.
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("invite")
                                        .build());

                                // get user input and set it to result
                                if (edittext.getText().toString().length() != 0)
                                    strGmail =  edittext.getText().toString();
                                else
                                    strGmail = "Un ami ";

                                // Payload carries cas set to "1", the sender name under from and
                                // the contact's email under to; it travels as a JSON string under
                                // the data key.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("cas", "1");
                                    jsonObject.put("from", strGmail);
                                    jsonObject.put("to", Email);

                                    // LinkedHashMap keeps the pairs in insertion order, action
                                    // first and data second.
                                    Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
                                    nameValuePairs.put("action", "Mail");
                                    nameValuePairs.put("data", jsonObject.toString());

                                    // Each outcome is reported only by a log line and a short
                                    // toast; both error paths show the same failure message. The
                                    // task is given the server URL from R.string.url, the pairs,
                                    // this activity and the tag "SignalAds".
                                    CommonTask mytest = new CommonTask(new I_CommonTask() {

                                        @Override
                                        public void doPreExecute() {
                                            MyLog.Write("SignalAds", "doPreExecute SignalAds");
                                        }

                                        @Override
                                        public void onSystemError(String sysError) {
                                            MyLog.Write("SignalAds : onSystemError", sysError);
                                            Toast.makeText(ContactList.this, "Une erreur est survenue lors de l'envoi du mail.", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCustomError(int numError, String msgError, JSONObject json) {
                                            MyLog.Write("SignalAds : onCustomError", msgError);
                                            Toast.makeText(ContactList.this, "Une erreur est survenue lors de l'envoi du mail.", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResult(JSONObject json) {

                                            MyLog.Write("SignalAds : onResult", "OK");
                                            Toast.makeText(ContactList.this, "L'invitation est envoyée.", Toast.LENGTH_SHORT).show();
                                        }

                                    }, getString(R.string.url), nameValuePairs, ContactList.this, "SignalAds");

                                    // The dialog is cancelled right after this call without
                                    // waiting for the reply, which arrives later through the
                                    // callbacks above. If a put throws, no request is sent and the
                                    // dialog still closes.
                                    mytest.execute();
                                } catch (JSONException e) {
                                }
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });



                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();



            }
        });

        mRecycleView.setAdapter(mAdapter);
        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id instead
        // of querying again, and onLoadFinished delivers the cursor either way.
        getLoaderManager().initLoader(0,null,ContactList.this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Columns for each email row: the row id, the contact's primary display name, the address
        // (DATA1) and the photo id; DATA1 appears twice in the array.
        String[] projection = {ContactsContract.CommonDataKinds.Email._ID
                , ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY
                , ContactsContract.CommonDataKinds.Email.DATA1
                , ContactsContract.CommonDataKinds.Email.PHOTO_ID
                , ContactsContract.CommonDataKinds.Email.DATA1};


        // Orders rows by display name using the locale-aware collation, ascending.
        String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " "+ " COLLATE LOCALIZED ASC";
        // Keeps only emails of contacts in visible groups and drops rows whose address is null or
        // an empty string; the selection has no placeholders, so the args stay null.
        String selection = "in_visible_group='1' AND "
                + "data1" + " IS NOT NULL AND "
                + "data1" + " != \""+ "\" ";
        String[] selectionArgs = null;

        return new CursorLoader(this
                ,ContactsContract.CommonDataKinds.Email.CONTENT_URI
                ,projection
                ,selection
                ,selectionArgs
                ,sortOrder);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader,Cursor data) {
        // Each finished load replaces the list contents with the new cursor.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void finish()
    {
        // The push-down exit animation plays for every path that ends in finish(), the up button
        // and back included.
        super.finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
}
