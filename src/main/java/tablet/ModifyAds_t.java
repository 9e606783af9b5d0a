/*
 * Lets the user edit or delete an existing ad on a tablet layout. onCreate takes the ad from
 * MyApps.ModifyAds, binds the form, category spinner, three photo slots and date picker, then
 * fills them in InitModifyAds, while the map is wired later in onMapReady. Picking or taking a
 * photo fills one slot's pathPhotoN, fileNameN and checkImageN fields, and panning the map
 * rewrites addresseString, latString and longString. On submit, ModifAds copies those fields into
 * the ad and posts it through CommonTask; its onResult starts a chain uploadImage →
 * encodeImagetoString → makeHTTPCall whose onSuccess moves to the next new slot and finally shows
 * InformationDialog. The upload steps share params, encodedString and indexPhoto, so only one
 * upload runs at a time. The delete menu item posts a separate request through DeleteAds and
 * closes the screen when it succeeds.
 */
package tablet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.dal.Gallery;
import common.myInterfaces.I_CommonTask;
import common.myInterfaces.I_GetLoacationTask;
import common.task.CommonTask;
import common.task.GetLocationAsync;
import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.MyLog;
import common.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import smartphone.Capture;
import smartphone.MainActivity;

/**
 * Implements OnMapReadyCallback so the getMapAsync(this) call in onCreate hands the map back to
 * onMapReady, where all map and address-search listeners are attached.
 */
public class ModifyAds_t extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * One progress dialog is reused for the save request, each image compression and each
     * transfer; only its message changes between steps.
     */
    private ProgressDialog prgDialog;
    private Toolbar toolbar;
    private TextView txt_post;

    private TextView txt_date;
    private Spinner mySpinner;
    private EditText edit_address;
    private EditText edit_pseudo;
    private EditText edit_email;
    private EditText edit_confirmEmail;
    private EditText edit_title;
    private EditText edit_description;
    private View view;
    private String address;
    private ImageView imageView;
    private ImageView imageView2;
    private ImageView imageView3;
    /**
     * Last path segment of the picture newly chosen for each slot, for example "IMG_1.jpg" from
     * "/dir/IMG_1.jpg"; null means no new picture was chosen for that slot on this screen.
     */
    String fileName1, fileName2, fileName3;
    /**
     * Remote names built in ModifAds as the Base64 of the user's pseudo, "_", a 14-digit
     * timestamp, "_" and the local file name, so a slot holding "IMG_1.jpg" becomes "<encoded
     * pseudo>_<timestamp>_IMG_1.jpg".
     */
    String distantFileName1, distantFileName2, distantFileName3;
    private LinearLayout markerLayout;
    private int POSITION_REQUEST = 4;
    private String[] mydata1;
    private ImageView imgMarker;
    private Ads ads;
    /**
     * Camera target of the last map move, read again by the reverse-geocoding callback when its
     * result arrives.
     */
    private LatLng center;
    private String latitude;
    private String longitude;
    private Geocoder geocoder;
    /**
     * addBase holds the last Address from the forward search loop, and the Yes button of the
     * search dialog moves the camera to its coordinates.
     */
    private List<Address> addresses;
    private String addresseString;
    private Address addBase;
    /**
     * Despite the names these are doubles; they are the coordinates ModifAds sends, starting from
     * the stored ad and replaced by each reverse-geocoded map centre.
     */
    private double latString;
    private double longString;
    /**
     * Category marker bitmap, loaded by the spinner listener for the centre marker image and by
     * onMapReady for the marker on the stored place.
     */
    private Bitmap myMarker;

    /**
     * Request codes for the Capture activity; they differ from the gallery codes 1, 2 and 3 so
     * onActivityResult can tell both the slot and the source from one number.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;

    /**
     * Local file paths of the new pictures; uploadImage reads the file again from these paths when
     * it compresses it.
     */
    private String pathPhoto1;
    private String pathPhoto2;
    private String pathPhoto3;

    private RelativeLayout rel_photo1;
    private RelativeLayout rel_photo2;
    private RelativeLayout rel_photo3;

    /**
     * Written on the background thread in encodeImagetoString with the decoded picture being
     * uploaded.
     */
    Bitmap bitmap;
    private int PICK_IMAGE_REQUEST_PHOTO1 = 1;
    private int PICK_IMAGE_REQUEST_PHOTO2 = 2;
    private int PICK_IMAGE_REQUEST_PHOTO3 = 3;
    /**
     * One parameter set shared by every upload; uploadImage puts "filename" and onPostExecute puts
     * "image" again before each post, so each post sends the current slot's values.
     */
    RequestParams params = new RequestParams();
    /**
     * Base64 text of the last compressed picture, written in doInBackground and read in
     * onPostExecute of the same task.
     */
    String encodedString;
    /**
     * 1 means the slot shows a picture already stored for the ad (set in InitModifyAds); 0 means
     * it is empty or a new local picture replaced it. ModifAds sends these flags and only slots at
     * 0 with a file name are uploaded.
     */
    private int checkImage1 = 0;
    private int checkImage2 = 0;
    private int checkImage3 = 0;
    private int checkPos = 0;

    /**
     * Date picker state; it starts at today's date and onDateSet replaces it.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Id given to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    private int checkDate = 0;

    /**
     * Slot number, 1 to 3, of the upload in progress; uploadImage sets it, makeHTTPCall shows it
     * in the progress message and onSuccess uses it to choose the next slot.
     */
    private int indexPhoto;

    /**
     * Binds every view before InitModifyAds runs at the end, since that method writes into them.
     * It expects MyApps.ModifyAds to hold the ad to edit, with a category, a user and a gallery,
     * because all of them are read here without null checks.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.modify_ads_t);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so the camera listener and the address search on
        // edit_address only work once that callback has run.
        mapFragment.getMapAsync(this);

        // ads is the same object as MyApps.ModifyAds, so the setters called in ModifAds also
        // change the app-wide copy.
        ads = MyApps.ModifyAds;
        // Until a lookup of the map centre answers, the ad keeps its stored place.
        addresseString = ads.getAddress();
        latString = ads.getLatitude();
        longString = ads.getLongitude();

        // A non-cancelable dialog keeps the user from dismissing it while a request or upload
        // runs; each callback closes it instead.
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow comes back as android.R.id.home in onOptionsItemSelected, which ends the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.modifyAds));

        // The info title and the pseudo and e-mail fields are hidden here, but InitModifyAds still
        // fills them, and CheckForm still requires the hidden pseudo field to be non-blank.
        TextView title_info = (TextView) findViewById(R.id.id_title_info);
        title_info.setVisibility(View.GONE);

        imgMarker = (ImageView) findViewById(R.id.imageView1);
        markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
        edit_title = (EditText) findViewById(R.id.id_edit_title);
        edit_address = (EditText) findViewById(R.id.id_edit_address);
        edit_description = (EditText) findViewById(R.id.id_edit_description);
        edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
        edit_pseudo.setVisibility(View.GONE);
        edit_email = (EditText) findViewById(R.id.id_edit_email);
        edit_email.setVisibility(View.GONE);
        edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
        edit_confirmEmail.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
        imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);
        imageView3 = (ImageView) findViewById(R.id.id_img_result_photo3);

        txt_date = (TextView) findViewById(R.id.id_txt_date);


        // The post label acts as the submit button: with no network only a toast appears, and
        // ModifAds runs only after CheckForm accepts the form.
        txt_post = (TextView) findViewById(R.id.id_btn_post);
        txt_post.setText(getString(R.string.modify));
        txt_post.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    if (CheckForm())
                        ModifAds();
                } else {
                    Toast.makeText(ModifyAds_t.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                }
            }
        });


        /*
        * Choose Category
        * */
        mySpinner = (Spinner) findViewById(R.id.id_spinner_category);
        // The adapter shows MyApps.categoryList in order, so a spinner position is also an index
        // into that list, both here and in ModifAds.
        SpinnerCategoryAdapter adapter = new SpinnerCategoryAdapter(
                this, R.layout.category_item, MyApps.categoryList, this);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected category's marker is loaded, kept in myMarker and shown resized to
                // the tablet marker size in the centre marker image over the map.
                myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(position).getMarker());
                imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Finds the list index whose category id equals the ad's and selects it 100 ms later. The
        // posted selection runs after onCreate returns, so it overrides the
        // setSelection(idCategory - 1) done in InitModifyAds. For ids [1, 2, 4, 5] and an ad in
        // category 4, InitModifyAds first picks index 3 (id 5) and the delayed call then picks
        // index 2 (id 4). With duplicate ids every match is posted and the last one wins.
        for (int i = 0; i <= MyApps.categoryList.size() - 1; i++) {
            if (MyApps.categoryList.get(i).getIdCategory() == ads.getCategory().getIdCategory()) {
                final int finalI = i;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mySpinner.setSelection(finalI, true);
                    }
                }, 100);

            }
        }

        /*
        * Choix photo
        * */
        rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
        // Slot 1's dialog always sends the result to slot 1, whether the picture comes from the
        // gallery or from Capture.
        rel_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ModifyAds_t.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        dialog.dismiss();
                        startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ModifyAds_t.this, Capture.class);
                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        rel_photo2 = (RelativeLayout) findViewById(R.id.id_rel_photo2);
        // Slot 2 redirects to slot 1 while slot 1 is empty, meaning it has no new file and no
        // stored picture. For an ad with no pictures, tapping slot 2 therefore fills slot 1.
        rel_photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ModifyAds_t.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();
                        if (fileName1 == null && checkImage1 != 1) {
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                        } else {
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                        }
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyAds_t.this, Capture.class);
                        if (fileName1 == null && checkImage1 != 1) {
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                        } else {
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
                        }

                    }
                });
                dialog.show();
            }
        });


        rel_photo3 = (RelativeLayout) findViewById(R.id.id_rel_photo3);
        // Slot 3 fills the first empty slot among 1 and 2 and uses slot 3 only when both are
        // taken. With a stored picture in slot 1 and nothing in slot 2, tapping slot 3 fills slot
        // 2.
        rel_photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ModifyAds_t.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        dialog.dismiss();
                        if ((fileName1 == null && checkImage1 != 1) || (fileName2 == null && checkImage2 != 1)) {
                            if (fileName1 == null && checkImage1 != 1) {
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                            } else {
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                            }
                        } else {
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO3);
                        }
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyAds_t.this, Capture.class);
                        if ((fileName1 == null && checkImage1 != 1) || (fileName2 == null && checkImage2 != 1)) {
                            if (fileName1 == null && checkImage1 != 1) {
                                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                            } else {
                                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
                            }
                        } else {
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3);
                        }
                    }
                });
                dialog.show();
            }
        });

        // showDialog creates the picker once through onCreateDialog and then reuses that dialog,
        // so later openings show the last chosen date.
        RelativeLayout rel_selectionDate = (RelativeLayout) findViewById(R.id.id_rel_selectionDate);
        rel_selectionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        /*
       * Choix date
       * */
        final Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);

        // Runs last because it writes into the views bound above and its spinner guess must come
        // before the delayed selection posted in the category loop.
        InitModifyAds(ads);

    }

    /*
     * Initialise les champs "modifications"
     */
    private void InitModifyAds(Ads ads) {
        edit_title.setText(ads.getTitle());
        // Assumes category ids run from 1 in list order; the delayed selection posted in onCreate
        // replaces this guess with the index of the matching id.
        mySpinner.setSelection(ads.getIdCategory() - 1);
        txt_date.setText(ads.getEffectDate2());
        edit_description.setText(ads.getDescription());
        edit_pseudo.setText(ads.getPseudo());
        edit_email.setText(ads.getUser().getMail());
        edit_confirmEmail.setText(ads.getUser().getMail());

        if (ads.getGallery().getImage().length() != 0) {
            // Marks slot 1 as holding a stored picture, which the photo dialogs treat as occupied
            // and the upload chain skips.
            checkImage1 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage(), imageView);
        }

        if (ads.getGallery().getImage2().length() != 0) {
            checkImage2 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage2(), imageView2);
        }

        if (ads.getGallery().getImage3().length() != 0) {
            checkImage3 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage3(), imageView3);
        }

    }


    // updates the date we display in the TextView
    private void updateDisplay() {
        String pMonthString;
        // Month is 0 based so add 1
        if (pMonth + 1 < 10)
            pMonthString = "0" + (pMonth + 1);
        else
            pMonthString = (pMonth + 1) + "";

        txt_date.setText(
                new StringBuilder()
                        .append(pDay).append("/")
                        .append(pMonthString).append("/")
                        .append(pYear).append(" "));
        checkDate = 1;
    }

    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /*
    * Camera
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                if (data != null) {
                    if (data.getData() != null) {
                        Uri selectedImage = data.getData();
                        pathPhoto1 = selectedImage.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // BitmapFactory shrinks each side by this factor, rounded down to a power
                        // of two, so a value of 4 gives a bitmap with 1/16 of the pixels.
                        options.inSampleSize = Constants.optionSize;
                        Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto1, options);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                        ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
                        imageView.setImageBitmap(bitmap);

                        // The file name is the part after the last "/", and checkImage1 drops to
                        // 0, so this slot is uploaded on the next save.
                        String[] pathParts = pathPhoto1.split("/");
                        fileName1 = pathParts[pathParts.length - 1];
                        checkImage1 = 0;
                    }
                }
            }
        }

        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                if (data != null) {
                    if (data.getData() != null) {
                        Uri selectedImage = data.getData();
                        pathPhoto2 = selectedImage.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = Constants.optionSize;
                        Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto2, options);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                        ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
                        imageView.setImageBitmap(bitmap);
                        String[] pathParts = pathPhoto2.split("/");
                        fileName2 = pathParts[pathParts.length - 1];
                        checkImage2 = 0;
                    }
                }
            }
        }

        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                if (data != null) {
                    if (data.getData() != null) {
                        Uri selectedImage = data.getData();
                        pathPhoto3 = selectedImage.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = Constants.optionSize;
                        Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto3, options);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                        ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);
                        imageView.setImageBitmap(bitmap);
                        String[] pathParts = pathPhoto3.split("/");
                        fileName3 = pathParts[pathParts.length - 1];
                        checkImage3 = 0;
                    }
                }
            }
        }

        /** Choose file from gallery
         *
         */
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            Bitmap thumbnail = null;
            pathPhoto1 = getRealPathFromURI(selectedImage);

            try {
                thumbnail = getThumbnail(getContentResolver(), pathPhoto1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setImageBitmap(thumbnail);

            // Queries the MediaStore DATA column of the returned Uri to get the file path that
            // uploadImage will read.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto1 = cursor.getString(columnIndex);
            cursor.close();

            String[] pathParts = pathPhoto1.split("/");
            fileName1 = pathParts[pathParts.length - 1];
            checkImage1 = 0;

        }

        // Same steps as the slot 1 gallery branch, writing slot 2's path, name and flag and
        // showing the thumbnail in imageView2.
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            Bitmap thumbnail = null;
            pathPhoto2 = getRealPathFromURI(selectedImage);

            try {
                thumbnail = getThumbnail(getContentResolver(), pathPhoto2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView2.setImageBitmap(thumbnail);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto2 = cursor.getString(columnIndex);
            cursor.close();


            String[] pathParts = pathPhoto2.split("/");
            fileName2 = pathParts[pathParts.length - 1];
            checkImage2 = 0;
        }

        // Same steps as the slot 1 gallery branch, writing slot 3's path, name and flag and
        // showing the thumbnail in imageView3.
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            Bitmap thumbnail = null;
            pathPhoto3 = getRealPathFromURI(selectedImage);

            try {
                thumbnail = getThumbnail(getContentResolver(), pathPhoto3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView3.setImageBitmap(thumbnail);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto3 = cursor.getString(columnIndex);
            cursor.close();

            String[] pathParts = pathPhoto3.split("/");
            fileName3 = pathParts[pathParts.length - 1];
            checkImage3 = 0;


        }

    }

    /**
     * Finds the MediaStore row whose DATA column equals the path and returns its MICRO_KIND
     * thumbnail. When no row matches, it returns null. The cursor is closed before the thumbnail
     * is fetched because only the row id is needed from it.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        Bitmap bitmap = null;
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
            ca.close();
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else {
            ca.close();
        }

        return bitmap;
    }

    /**
     * Runs the CursorLoader query directly on the calling thread through loadInBackground and
     * returns the DATA column of the first row, the file path behind the content Uri.
     */
    private String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri,
                proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    /*************** End Camera ********************/

    private boolean CheckForm() {
        boolean validate = false;

        StringBuilder stringBuilder = new StringBuilder();
        String title = getString(R.string.error);


        int check = 0;

        if (edit_title.getText().toString().trim().length() == 0) {
            stringBuilder.append("- Vous devez saisir un titre." + "\n");
            check = 1;
        }

        // txt_date is always filled, either from the ad's stored date or by updateDisplay, so this
        // check only fails when the stored date text is blank.
        if (txt_date.getText().toString().trim().length() == 0) {
            stringBuilder.append("- Vous devez préciser une date." + "\n");
            check = 1;
        }

        if (edit_description.getText().toString().trim().length() == 0) {
            stringBuilder.append("- Vous devez fournir une description de l'objet." + "\n");
            check = 1;
        }

        if (edit_pseudo.getText().toString().trim().length() == 0) {
            stringBuilder.append("- Vous devez fournir un pseudo." + "\n");
            check = 1;
        }

        if (check == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder
                    .setMessage(stringBuilder.toString())
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            validate = true;
        }

        return validate;

    }

    /*
    * @Description Modifier l'annonce
    * */
    private void ModifAds() {

        ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
        ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
        // addresseString, latString and longString start as the ad's stored place, and each
        // reverse-geocoding result in onCameraChange replaces them with the map centre.
        ads.setAddress(Tools.Base64Encode(addresseString.trim()));
        // The phone id from MyApps goes with the edit; DeleteAds sends the same id as "idPhone".
        ads.setIdPhone(MyApps.phoneId);

        ads.setLatitude(latString);
        ads.setLongitude(longString);

        // The category comes from the spinner position, which indexes the same list the adapter
        // shows.
        Category cat = MyApps.categoryList.get(mySpinner.getSelectedItemPosition());

        ads.setIdCategory(cat.getIdCategory());
        String date;
        // One timestamp in the ddMMyyyyHHmmss pattern, 14 digits, is shared by all remote names
        // built in this save, so they differ only by their local file names.
        DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");

        date = df.format(Calendar.getInstance().getTime());

        // The effect date is sent as the displayed text, including the trailing space that
        // updateDisplay adds.
        ads.setEffectDate(txt_date.getText().toString());


        int checkGallery = 0;


        // Remote names are built only for slots holding a new local file; the other slots keep
        // whatever distantFileName they had before.
        if (fileName1 != null) {
            distantFileName1 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName1;
            // Only slot 1 sets this, so the gallery id sent is 1 when slot 1 has a new file and 0
            // otherwise, whatever slots 2 and 3 hold.
            checkGallery = 1;
        }

        if (fileName2 != null) {
            distantFileName2 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName2;
        }

        if (fileName3 != null) {
            distantFileName3 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName3;
        }


        Gallery gallery = new Gallery();
        gallery.setIdGallery(checkGallery);
        gallery.setImage(distantFileName1);
        gallery.setImage2(distantFileName2);
        gallery.setImage3(distantFileName3);
        // The per-slot flags travel with the names, so the request tells which slots keep a stored
        // picture (1) and which do not (0).
        gallery.setCheckImage(checkImage1);
        gallery.setCheckImage2(checkImage2);
        gallery.setCheckImage3(checkImage3);


        ads.setGallery(gallery);

        JSONObject jsonObject = new JSONObject();

        try {


            // The request carries the "cas" value as given, the ad's own JSON and its id, all
            // wrapped under the "data" key below.
            jsonObject.put("cas", "7");
            jsonObject.put("ads", ads.ToJson());
            jsonObject.put("idAds", ads.getIdAds());

            /*
            * Préparation du tableau de données
            * */
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            // doPreExecute shows the dialog, both error callbacks log, close it and show the
            // message, and onResult either starts the first upload or shows the success dialog.
            CommonTask mytest = new CommonTask(new I_CommonTask() {
                @Override
                public void doPreExecute() {
                    MyLog.Write("WriteLostAds", "doPreExecute AddAds");
                    prgDialog.setMessage(getString(R.string.modifyprogressAds));
                    prgDialog.show();
                }

                @Override
                public void onSystemError(String msgError) {
                    MyLog.Write("RecycleList : onSystemError", msgError);
                    Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
                    prgDialog.dismiss();
                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject json) {
                    MyLog.Write("RecycleList : onCustomError", msgError);
                    prgDialog.dismiss();
                    Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(JSONObject json) {
                    // Uploads start at the lowest slot with a new file. A new picture always sets
                    // its checkImage to 0, so the flag test only adds a guard. With new pictures
                    // in slots 2 and 3, slot 2 uploads first, onSuccess case 2 then starts slot 3,
                    // and the default case shows the dialog.
                    if (fileName1 != null && checkImage1 == 0) {
                        uploadImage(pathPhoto1, distantFileName1, 1);
                    } else if (fileName2 != null && checkImage2 == 0) {
                        uploadImage(pathPhoto2, distantFileName2, 2);
                    } else if (fileName3 != null && checkImage3 == 0) {
                        uploadImage(pathPhoto3, distantFileName3, 3);
                    } else {
                        InformationDialog();
                        prgDialog.dismiss();
                    }

                }

            }, getString(R.string.url), nameValuePairs, this, "GetAds");

            mytest.execute();

        } catch (JSONException e) {
        }


    }

    /*
    * Récéption de l'information
    * */
    public void InformationDialog() {
        final Dialog informationDialog = new Dialog(this, R.style.FullHeightDialog);
        informationDialog.setContentView(R.layout.information);

        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
        txt_information.setText(getString(R.string.successModifyPost));

        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);

                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
                    // The shared text is two string resources joined with no separator; any
                    // exception while starting the chooser is ignored.
                    String sAux = getString(R.string.recommand);
                    sAux = sAux + getString(R.string.playstore);
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, getString(R.string.shareWith)));

                } catch (Exception e) {
                }
            }
        });

        TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                informationDialog.dismiss();
                finish();
            }
        });

        informationDialog.show();

    }

    /**
     * Sets the file name parameter and indexPhoto before starting the background encoding that
     * leads to the post. An empty or null path shows a toast and ends the chain, so later slots
     * are not uploaded and the success dialog does not appear.
     */
    public void uploadImage(String imgPath, String fileName, int index) {

        params.put("filename", fileName);
        indexPhoto = index;
        if (imgPath != null && !imgPath.isEmpty()) {
            // For slot 2 the message reads "Compression de l'image 2".
            this.prgDialog.setMessage("Compression de l'image " + indexPhoto);
            this.prgDialog.show();
            encodeImagetoString(imgPath);

        } else {

            Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Decodes and compresses the picture off the UI thread, then stores the Base64 text in params
     * on the UI thread and starts the post. A null result from doInBackground ends the chain with
     * a toast.
     */
    public void encodeImagetoString(final String imgPath) {
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = null;
                options = new BitmapFactory.Options();
                // Uses the same downsampling factor as the camera preview, so the uploaded picture
                // has the preview's reduced size.
                options.inSampleSize = Constants.optionSize;
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                // A file that is not a readable picture gives no bitmap and stops the upload.
                if (bitmap == null) return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value 50 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

                byte[] byte_arr = stream.toByteArray();

                // Base64.DEFAULT breaks the output into lines of 76 characters.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // null marks a file that could not be decoded. The dialog is hidden and the chain
                // stops here, while an empty string means the encoded text is ready.
                if (msg == null) {
                    prgDialog.hide();
                    Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
                    return;
                }
                // Put converted Image string into Async Http Post param
                params.put("image", encodedString);
                // Trigger Image upload
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    /**
     * Only forwards to makeHTTPCall.
     */
    public void triggerImageUpload() {
        makeHTTPCall();
    }

    /**
     * Posts the shared params, holding the "filename" and "image" keys, to the upload URL
     * resource, and updates the progress message to name the slot being sent.
     */
    public void makeHTTPCall() {

        this.prgDialog.setMessage("Transfert de l'image " + indexPhoto + "...");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getString(R.string.imageUploadUrl), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // indexPhoto is the slot whose post just succeeded. Slot 1 goes on to slot 2,
                        // else slot 3, and slot 2 to slot 3. Any other value, slot 3 included,
                        // ends the chain and shows the success dialog.
                        switch (indexPhoto) {
                            case 1:
                                if (fileName2 != null && checkImage2 == 0) {
                                    uploadImage(pathPhoto2, distantFileName2, 2);
                                } else if (fileName3 != null && checkImage3 == 0) {
                                    uploadImage(pathPhoto3, distantFileName3, 3);
                                } else {
                                    prgDialog.hide();
                                    InformationDialog();
                                }
                                break;
                            case 2:
                                if (fileName3 != null && checkImage3 == 0) {
                                    uploadImage(pathPhoto3, distantFileName3, 3);
                                } else {
                                    prgDialog.hide();
                                    InformationDialog();
                                }
                                break;
                            default:
                                prgDialog.dismiss();
                                InformationDialog();
                                break;
                        }
                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '404',
                    // '500' or '403' etc
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(),
                                    "Requested resource not found",
                                    Toast.LENGTH_LONG).show();
                        } else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(),
                                    "Something went wrong at server end",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean validate = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    alertDialogBuilder.setTitle(getString(R.string.delete));

                    alertDialogBuilder
                            .setMessage(getString(R.string.deleteContent))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only the Yes button sends the delete request; No just closes
                                    // the dialog.
                                    DeleteAds();

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                validate = super.onOptionsItemSelected(item);
        }
        return validate;
    }


    /**
     * Posts a "cas" value with the phone id and the ad id under "data". On success the activity
     * finishes. On either error the dialog closes and the screen stays open with no message, only
     * a log line.
     */
    private void DeleteAds() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "6");
            jsonObject.put("idPhone", MyApps.phoneId);
            jsonObject.put("idAds", ads.getIdAds());

		/*
        * Préparation du tableau de données
		* */
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            CommonTask mytest = new CommonTask(new I_CommonTask() {

                @Override
                public void doPreExecute() {
                    MyLog.Write("DeleteAds", "doPreExecute DeleteAds");
                    prgDialog.setMessage(getString(R.string.deleteAds));
                    prgDialog.show();
                }

                @Override
                public void onSystemError(String msgError) {
                    MyLog.Write("DeleteAds : onSystemError", msgError);
                    prgDialog.cancel();
                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject json) {
                    MyLog.Write("DeleteAds : onCustomError", msgError);
                    prgDialog.cancel();
                }

                @Override
                public void onResult(JSONObject json) {
                    MyLog.Write("DeleteAds : onResult", "OK");
                    prgDialog.cancel();
                    finish();
                }

            }, getString(R.string.url), nameValuePairs, this, "DeleteAds");

            mytest.execute();
        } catch (
                JSONException e
                )

        {
        }

    }



    // This callback is triggered when the map is ready to be used.

    @Override
    public void onMapReady(final GoogleMap map) {

        map.setMyLocationEnabled(true);

        // The fixed marker uses the stored coordinates and address of the ad, not the current
        // values of latString and longString.
        LatLng latLng = new LatLng(MyApps.ModifyAds.getLatitude(), MyApps.ModifyAds.getLongitude());

        int j = MyApps.ModifyAds.getIdCategory();

        // Loads the marker of the ad's category; if no id matches, myMarker keeps whatever the
        // spinner listener last loaded.
        for (Category cat : MyApps.categoryList) {
            if (cat.getIdCategory() == j) {
                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());

            }
        }

        map.addMarker(new MarkerOptions().position(latLng)
                .title(MyApps.ModifyAds.getAddress()).icon(
                        BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette))));
        // Zoom level 15. When this animation ends it fires the camera listener below, so the
        // stored place is reverse-geocoded once on load.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        map.animateCamera(cameraUpdate);


        // Each camera move removes all markers, including the fixed one, shows the centre marker
        // layout instead, and starts a reverse geocode of the new centre. A successful lookup puts
        // the address in edit_address and also updates addresseString, latString and longString
        // for ModifAds.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                center = map.getCameraPosition().target;
                map.clear();
                markerLayout.setVisibility(View.VISIBLE);

                new GetLocationAsync(ModifyAds_t.this, center.latitude, center.longitude, new I_GetLoacationTask() {
                    @Override
                    public void onSystemError(String msgError) {
                        // On error the message goes into the address field only; the address and
                        // coordinates sent by ModifAds stay as they were.
                        edit_address.setText(msgError);
                    }

                    @Override
                    public void onResult(String results) {
                        edit_address.setText(results);
                        addresseString = results;
                        // center is read when the result arrives, so the coordinates saved are
                        // those of the latest camera target at that moment.
                        latString = center.latitude;
                        longString = center.longitude;
                    }
                }).execute();
            }
        });


        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Copies the current fix into the app-wide MyApps coordinates before the default
                // camera move.
                // Before the first fix there is no location to take.
                if (map.getMyLocation() == null) return false;
                MyApps.latitude = map.getMyLocation().getLatitude();
                MyApps.longitude = map.getMyLocation().getLongitude();
                // Return false so that we don't consume the event and the default behavior still occurs
                // (the camera animates to the user's current position).
                return false;
            }
        });

        // Clearing and requesting focus again makes setSelectAllOnFocus take effect, so a tap
        // selects the whole address ready to be replaced.
        edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_address.setSelectAllOnFocus(true);
                edit_address.clearFocus();
                edit_address.requestFocus();
            }
        });


        // Runs a forward geocode of the typed text when the keyboard's search action fires.
        // Choosing Yes moves the camera, which in turn fires the camera listener, so the saved
        // address becomes the reverse-geocoded centre rather than the search text.
        edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Field of this listener, separate from the activity's address field; it keeps the
            // last built text between searches, and the not-found dialog shows that earlier text.
            public String address;

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden first so the dialog opened below is not covered by
                    // it.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    MyGeocoder gpstracker = new MyGeocoder(getApplicationContext());
                    List<Address> addList = gpstracker.getGeocoderAddressByAddressName(getApplicationContext(), edit_address.getText().toString());

                    // A null list leads to the not-found dialog. An empty list skips the loop, so
                    // the dialog shows the previous search's text and Yes uses the previous
                    // addBase.
                    if (addList != null) {

                        // Only the last result is kept, both in addBase and in the text. The text
                        // joins address line, postal code and locality with spaces, and the
                        // locality is left out when it equals the address line ignoring case: line
                        // "A", postal "P", locality "L" give "A P L".
                        for (Address add : addList) {
                            addBase = add;
                            StringBuilder sb = new StringBuilder();

                            if (add.getAddressLine(0) != null)
                                sb.append(add.getAddressLine(0) + " ");

                            if (add.getPostalCode() != null)
                                sb.append(add.getPostalCode() + " ");

                            if (add.getLocality() != null && !add.getLocality().equalsIgnoreCase(add.getAddressLine(0)))
                                sb.append(add.getLocality());

                            address = sb.toString();
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ModifyAds_t.this, R.style.myDialog));
                        alertDialogBuilder.setTitle(getString(R.string.useAddress));

                        alertDialogBuilder
                                .setMessage(address)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        map.clear();
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(addBase.getLatitude(), addBase.getLongitude()), 15);
                                        map.animateCamera(cameraUpdate);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ModifyAds_t.this, R.style.myDialog));
                        alertDialogBuilder.setTitle(getString(R.string.noFindAddress));

                        alertDialogBuilder
                                .setMessage(address)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    // Only the search action is consumed; every other editor action returns false
                    // so the default handling still runs.
                    handled = true;
                }
                return handled;
            }
        });


    }
}
