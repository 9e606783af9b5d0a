/*
 * Collects a lost-object ad (category, title, description, a position chosen on a map screen, a
 * date, a name, an email and up to three photos), checks it, and sends it to the server. Photo
 * slots are filled from the gallery or the camera through onActivityResult, and CheckImagePosition
 * keeps the filled slots at the front. After validation, AddAds posts the ad as JSON through
 * CommonTask. Its success callback then uploads the photos one at a time: uploadImage,
 * encodeImagetoString and makeHTTPCall pass control along, with indexPhoto and the shared params
 * carrying the current slot. After the last upload succeeds, or when there are no photos,
 * InformationDialog confirms the post and closes the screen.
 */
package smartphone;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.dal.User;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields because it must survive the trips to the gallery, camera and map
 * screens. Request codes 1–3 (gallery), 100–300 (camera) and 4 (position) are all distinct, so
 * onActivityResult can route each result to its slot.
 */
public class WriteLostAds extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private TextView txt_position;
    private TextView txt_post;
    private Spinner mySpinner;
    private TextView txt_date;
    private EditText edit_title;
    private EditText edit_description;
    private EditText edit_pseudo;
    private EditText edit_email;
    private EditText edit_confirmEmail;
    private Toolbar toolbar;
    private View view;
    /**
     * Chosen apart from the photo codes 1–3 and 100–300; onActivityResult reads the address and
     * coordinates only under this code.
     */
    private int POSITION_REQUEST = 4;
    private int PICK_IMAGE_REQUEST_PHOTO1 = 1;
    private int PICK_IMAGE_REQUEST_PHOTO2 = 2;
    private int PICK_IMAGE_REQUEST_PHOTO3 = 3;
    /**
     * pMonth is zero-based, as in Calendar and DatePicker. The three values are seeded with today
     * in onCreate and replaced by the date listener.
     */
    private int pYear, pMonth, pDay;
    /**
     * Filled only from the position screen's result. AddAds trims the address and parses the two
     * coordinate strings with Double.parseDouble.
     */
    private String addresseString;
    private String latString;
    private String longString;
    /**
     * Local path of each photo slot. A slot counts as filled when its fileName is non-null; the
     * path is cleared to "" or null when the slot empties.
     */
    private String pathPhoto1;
    private String pathPhoto2;
    private String pathPhoto3;
    /**
     * Last path segment of the chosen photo. AddAds adds it to the server-side name, and the
     * upload chain checks these fields to know which slots to send.
     */
    String fileName1;
    String fileName2;
    String fileName3;
    private RelativeLayout rel_photo1;
    private RelativeLayout rel_photo2;
    private RelativeLayout rel_photo3;
    private RelativeLayout rel_result_photo1;
    private RelativeLayout rel_result_photo2;
    private RelativeLayout rel_result_photo3;
    /**
     * Server-side names built in AddAds as encoded pseudo, "_", timestamp, "_", local file name.
     * They go into the gallery of the ad and into each upload's "filename" parameter.
     */
    String distantFileName1;
    String distantFileName2;
    String distantFileName3;

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;

    /**
     * One parameter set shared by every upload. Each uploadImage overwrites "filename" and each
     * encode overwrites "image", so one request is sent per photo, with the previous photo's keys
     * replaced.
     */
    RequestParams params = new RequestParams();
    /**
     * Slot number (1–3) of the upload in progress. The progress messages and onSuccess read it to
     * choose the next slot.
     */
    private int indexPhoto;
    private ProgressDialog prgDialog;
    private String[] mydata1;
    /**
     * Written both by the slot-1 gallery result on the main thread and by the encode task in the
     * background.
     */
    Bitmap bitmap;
    /**
     * Set in doInBackground and read in onPostExecute, which Android runs after the background
     * step, on the main thread.
     */
    String encodedString;

    /**
     * Wires the whole form: toolbar, post button, category spinner, position screen, three photo
     * slots and the date picker. Date fields start at today, while the date text stays empty until
     * the user picks one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.write_ads);

        // Reports a screen view to the application's analytics tracker each time the activity is
        // created.
        MyApps application = (MyApps) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("WriteLostAds");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Non-cancelable so the user cannot dismiss it while the post and the upload chain run.
        // The same dialog is reused, with new messages, for every stage.
        prgDialog = new ProgressDialog(WriteLostAds.this);
        prgDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.iLostObject));


        edit_title = (EditText) findViewById(R.id.id_edit_title);
        edit_description = (EditText) findViewById(R.id.id_edit_description);
        edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
        edit_email = (EditText) findViewById(R.id.id_edit_email);
        edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
        txt_date = (TextView) findViewById(R.id.id_txt_date);
        txt_position = (TextView) findViewById(R.id.id_edit_position);

        txt_post = (TextView) findViewById(R.id.id_btn_post);
        txt_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a network the form is not even checked; only a toast is shown.
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    if (CheckForm())
                        AddAds();
                } else {
                    Toast.makeText(WriteLostAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySpinner = (Spinner) findViewById(R.id.id_spinner_category);
        // Placeholder entry with id 0 that sits at spinner position 0. CheckForm and the position
        // click treat position 0 as "no category chosen".
        Category initCat = new Category();
        initCat.setIdCategory(0);
        initCat.setName(getString(R.string.chooseCategorie));
        initCat.setMarker(getString(R.string.choosecategoryMarker));

        ArrayList<Category> initCategoryList = new ArrayList<Category>();
        initCategoryList.add(initCat);
        initCategoryList.addAll(MyApps.categoryList);
        // The placeholder an earlier opening put first is not repeated.
        if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
        // Worked case on a second opening: the static list is already [placeholder, A, B], so the
        // new list is [placeholder, placeholder, A, B]. Removing index 1 leaves [placeholder, A,
        // B]. Spinner position n therefore matches index n of MyApps.categoryList, which AddAds
        // uses to read the category id.
        MyApps.categoryList = initCategoryList;

        mySpinner.setAdapter(new SpinnerCategoryAdapter(this, R.layout.category_item, MyApps.categoryList, this));

        // Hides the soft keyboard when the spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its list.
        mySpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) WriteLostAds.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(WriteLostAds.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


        txt_position.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A position can only be chosen after a real category, so the map screen always
                // receives a non-zero spinner position.
                if (mySpinner.getSelectedItemPosition() == 0) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteLostAds.this, R.style.myDialog));
                    alertDialogBuilder.setTitle(getString(R.string.error));
                    alertDialogBuilder.setMessage(getString(R.string.dialogChooseCategory)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    if (Tools.IsNetworkConnected(getApplicationContext())) {
                        // The extra carries the spinner position, not getIdCategory. The address
                        // and coordinates come back in onActivityResult under POSITION_REQUEST.
                        Intent intentDetailProduct = new Intent(WriteLostAds.this, MapsPositionFix.class);
                        intentDetailProduct.putExtra("CATEGORYID", mySpinner.getSelectedItemPosition());
                        intentDetailProduct.putExtra("TYPEOBJECTID", 1);
                        startActivityForResult(intentDetailProduct, POSITION_REQUEST);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(WriteLostAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

       // Result views stay hidden until a photo fills the slot. Tapping a shown photo removes it.
       rel_result_photo1 = (RelativeLayout) findViewById(R.id.id_rel_result_photo1);
        rel_result_photo1.setVisibility(View.GONE);
        rel_result_photo1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the slot and then calling CheckImagePosition moves any later photos
                // down, so filled slots stay contiguous from slot 1.
                pathPhoto1 = "";
                fileName1 = null;
                rel_result_photo1.setVisibility(View.GONE);
                CheckImagePosition();
            }
        });

        rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
        rel_photo1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offers gallery or camera for slot 1. Both choices return to onActivityResult
                // with the slot-1 request codes.
                final Dialog dialog = new Dialog(WriteLostAds.this, R.style.FullHeightDialog);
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

                        Intent intent = new Intent(WriteLostAds.this, Capture.class);
                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        rel_result_photo2 = (RelativeLayout) findViewById(R.id.id_rel_result_photo2);
        rel_result_photo2.setVisibility(View.GONE);
        rel_result_photo2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pathPhoto2 = "";
                fileName2 = null;
                rel_result_photo2.setVisibility(View.GONE);
                CheckImagePosition();
            }
        });

        rel_photo2 = (RelativeLayout) findViewById(R.id.id_rel_photo2);
        rel_photo2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(WriteLostAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);
                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        dialog.dismiss();
                        // If slot 1 is empty, the photo is routed there instead, so a gap is never
                        // left before slot 2.
                        if (fileName1 != null)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });
                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Intent intent = new Intent(WriteLostAds.this, Capture.class);
                        if (fileName1 != null)
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);

                    }
                });
                dialog.show();
            }
        });

        rel_result_photo3 = (RelativeLayout) findViewById(R.id.id_rel_result_photo3);
        rel_result_photo3.setVisibility(View.GONE);
        rel_result_photo3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pathPhoto3 = "";
                fileName3 = null;
                rel_result_photo3.setVisibility(View.GONE);
                CheckImagePosition();
            }
        });

        rel_photo3 = (RelativeLayout) findViewById(R.id.id_rel_photo3);
        rel_photo3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(WriteLostAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);
                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        dialog.dismiss();
                        // Routes to the first empty slot. For example, fileName1 set and fileName2
                        // null sends the result to slot 2, even though the slot-3 view was tapped.
                        if (fileName1 != null && fileName2 != null)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO3);
                        else {
                            if (fileName1 != null)
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                            else
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                        }
                    }
                });
                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Intent intent = new Intent(WriteLostAds.this, Capture.class);
                        if (fileName1 != null && fileName2 != null)
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3);
                        else {
                            if (fileName1 != null)
                                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
                            else
                                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                        }
                    }
                });
                dialog.show();
            }
        });

        RelativeLayout rel_selectionDate = (RelativeLayout) findViewById(R.id.id_rel_selectionDate);
        rel_selectionDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With the activity-managed dialog API, onCreateDialog builds the DatePickerDialog
                // on the first call for this id, and later calls show the same instance again.
                showDialog(DATE_DIALOG_ID);
            }
        });


        // Only seeds the picker's starting date. updateDisplay is not called here, so CheckForm
        // still reports a missing date until the user confirms one.
        Calendar cal = Calendar.getInstance(); 	//Creates calendar
        pYear = cal.get(Calendar.YEAR); 		// Gets year from calendar set above
        pMonth = cal.get(Calendar.MONTH); 		// Gets month number from calendar set above
        pDay = cal.get(Calendar.DAY_OF_MONTH);  // Gets day number from calendar set above
    }


    /**
     * Shifts photos down so that filled slots form a prefix. Example: photos in slots 1, 2 and 3
     * with slot 1 removed: slot 2 moves to 1, then slot 3 moves to 2, and slot 3 is hidden. With
     * slot 1 filled, slot 2 empty and slot 3 filled, only slot 3 moves to 2. Thumbnails of moved
     * photos are decoded again from their stored paths through Tools.GetBitMap.
     */
    private void CheckImagePosition() {

        if (fileName1 == null) {
            if (fileName2 != null) {
                fileName1 = fileName2;
                pathPhoto1 = pathPhoto2;
                ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo1);
                imageView.setImageBitmap(Tools.GetBitMap(pathPhoto1, Constants.optionSize));
                rel_result_photo1.setVisibility(View.VISIBLE);
                fileName2 = null;
                pathPhoto2 = null;
                rel_result_photo2.setVisibility(View.GONE);

                if (fileName3 != null) {
                    fileName2 = fileName3;
                    pathPhoto2 = pathPhoto3;
                    ImageView imageView2 = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo2);
                    imageView2.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSize));
                    rel_result_photo2.setVisibility(View.VISIBLE);
                    fileName3 = null;
                    pathPhoto3 = null;
                    rel_result_photo3.setVisibility(View.GONE);
                }
            }
        } else {
            if (fileName2 == null) {
                if (fileName3 != null) {
                    fileName2 = fileName3;
                    pathPhoto2 = pathPhoto3;
                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo2);
                    imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSize));
                    rel_result_photo2.setVisibility(View.VISIBLE);
                    fileName3 = null;
                    pathPhoto3 = null;
                    rel_result_photo3.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Writes the date as day/MM/year followed by a space. Only the month is zero-padded: pDay 5
     * and pMonth 0 give "5/01/", then the year. AddAds sends this text as is for all three dates
     * of the ad.
     */
    private void updateDisplay() {

        String pMonthString;
        if (pMonth + 1 < 10)
            pMonthString = "0" + (pMonth + 1);
        else
            pMonthString = "" + (pMonth + 1);

        txt_date.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(pDay).append("/").append(pMonthString).append("/")
                .append(pYear).append(" "));
    }

    /**
     * Reports whether the package manager declares the camera system feature.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    static final int DATE_DIALOG_ID = 0;

    /**
     * The picker passes a zero-based month, which is stored unchanged; updateDisplay adds 1 when
     * formatting.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {

            pYear = years;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            updateDisplay();
        }
    };

    /**
     * Only DATE_DIALOG_ID builds a dialog; any other id yields null. The picker opens on the
     * stored date, so reopening it shows the last choice.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Each request code has its own independent branch. A cancelled result, or one without a data
     * Uri, leaves the slot unchanged. Camera results take the path straight from Uri.getPath,
     * while gallery results resolve it with Tools.getPath and preview a MediaStore thumbnail. In
     * every photo branch, the file name is the last path segment: "/x/y/img.jpg" gives "img.jpg".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1) {

            if(resultCode == RESULT_OK) {

                if ((data != null) && (data.getData() != null)) {

                    Uri selectedImage = data.getData();
                    pathPhoto1 = selectedImage.getPath();

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo1);
                    imageView.setImageBitmap(Tools.GetBitMap(pathPhoto1, Constants.optionSize));
                    String[] segs = pathPhoto1.split("/");
                    fileName1 = segs[segs.length - 1];
                    rel_result_photo1.setVisibility(View.VISIBLE);
                }
            }
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2) {



            if(resultCode == RESULT_OK) {

                if ((data != null) && (data.getData() != null)) {

                    Uri selectedImage = data.getData();
                    pathPhoto2 = selectedImage.getPath();

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo2);
                    imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSize));
                    String[] segs = pathPhoto2.split("/");
                    fileName2 = segs[segs.length - 1];
                    rel_result_photo2.setVisibility(View.VISIBLE);
                }
            }
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3) {

            if(resultCode == RESULT_OK) {

                if ((data != null) && (data.getData() != null)) {

                    Uri selectedImage = data.getData();
                    pathPhoto3 = selectedImage.getPath();

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo3);
                    imageView.setImageBitmap(Tools.GetBitMap(pathPhoto3, Constants.optionSize));
                    String[] segs = pathPhoto3.split("/");
                    fileName3 = segs[segs.length - 1];
                    rel_result_photo3.setVisibility(View.VISIBLE);
                }
            }
        }

        // The address shown here is the text CheckForm requires to be non-empty. The coordinates
        // are kept as strings until AddAds parses them.
        if (requestCode == POSITION_REQUEST) {

            if(resultCode == RESULT_OK) {

                addresseString = data.getStringExtra("ADDRESSE");
                latString = data.getStringExtra("LATITUDE");
                longString = data.getStringExtra("LONGITUDE");

                txt_position.setText(addresseString);
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO1) {

            if (resultCode == RESULT_OK) {

                if (data != null && data.getData() != null) {

                    Uri picUri = data.getData();
                    pathPhoto1 = Tools.getPath(this.getApplicationContext(), picUri);

                    // A failed thumbnail lookup is only printed. The slot is still filled and
                    // named, so the photo is still uploaded later from its path.
                    try {

                        bitmap = getThumbnail(getContentResolver(), pathPhoto1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo1);
                    imageView.setImageBitmap(bitmap);
                    String[] segs = pathPhoto1.split("/");
                    fileName1 = segs[segs.length - 1];
                    rel_result_photo1.setVisibility(View.VISIBLE);
                }
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO2) {

            if (resultCode == RESULT_OK) {

                if (data != null && data.getData() != null) {

                    Uri picUri = data.getData();
                    pathPhoto2 = Tools.getPath(this.getApplicationContext(), picUri);

                    Bitmap bitmap = null;
                    try {

                        bitmap = getThumbnail(getContentResolver(), pathPhoto2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo2);
                    imageView.setImageBitmap(bitmap);
                    String[] segs = pathPhoto2.split("/");
                    fileName2 = segs[segs.length - 1];
                    rel_result_photo2.setVisibility(View.VISIBLE);
                }
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO3) {

            if (resultCode == RESULT_OK) {

                if (data != null && data.getData() != null) {

                    Uri picUri = data.getData();
                    pathPhoto3 = Tools.getPath(this.getApplicationContext(), picUri);

                    Bitmap bitmap = null;
                    try {

                        bitmap = getThumbnail(getContentResolver(), pathPhoto3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView imageView = (ImageView) WriteLostAds.this.findViewById(R.id.id_img_result_photo3);
                    imageView.setImageBitmap(bitmap);// Set the Image in ImageView
                    String[] segs = pathPhoto3.split("/");
                    fileName3 = segs[segs.length - 1];
                    rel_result_photo3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finds the MediaStore image id whose DATA column equals the given path, then asks for its
     * micro thumbnail. Returns null when the cursor is null or has no row. The cursor is closed in
     * both branches before the method returns.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);

        Bitmap bitmap = null;
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
            ca.close();

            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }
        else if (ca != null) ca.close();

        return bitmap;
    }

    /**
     * Queries only the DATA column through a CursorLoader. loadInBackground runs on the calling
     * thread here, and the method returns the first row's value.
     */
    private String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Gathers every failed rule into one message, shows it in a single dialog, and returns true
     * only when no rule failed. Text fields are judged after trimming, so a field with only spaces
     * counts as empty.
     */
    private boolean CheckForm() {

        boolean noError = false;
        StringBuilder sb = new StringBuilder();
        String title = getString(R.string.error);
        int check = 0;

        if (mySpinner.getSelectedItemPosition() == 0) {
            sb.append(getString(R.string.dialogChooseCategory)).append("\n");
            check = 1;
        }

        if (edit_title.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogChooseTitle)).append("\n");
            check = 1;
        }

        if (txt_position.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogChoosePosition)).append("\n");
            check = 1;
        }

        if (txt_date.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogeChooseDate)).append("\n");
            check = 1;
        }

        if (edit_description.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogChooseDescription)).append("\n");
            check = 1;
        }

        if (edit_pseudo.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogChooseName)).append("\n");
            check = 1;
        }

        if (!Tools.isEmailValid(edit_email.getText().toString().trim())) {
            sb.append(getString(R.string.dialogEmailNotValide));
            sb.append("\n");
            check = 1;
        }

        if (edit_email.getText().toString().trim().length() == 0) {
            sb.append(getString(R.string.dialogChooseEmail));
            sb.append("\n");
            check = 1;
        } else {
            if (!edit_email.getText().toString().trim().equals(edit_confirmEmail.getText().toString().trim())) {
                sb.append(getString(R.string.dialogEmailDifferent));
                check = 1;
            }
        }

        if (check == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteLostAds.this, R.style.myDialog));
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(sb.toString()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            noError = true;
        }

        return noError;
    }

    /**
     * Builds the Ads object from the form and posts it. Title, description, address and pseudo go
     * through Tools.Base64Encode, while the email is only lowercased and trimmed. Photos are
     * uploaded only after the server answers with a result.
     */
    private void AddAds() {

        Ads ads = new Ads();
        ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
        ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
        ads.setAddress(Tools.Base64Encode(addresseString.trim()));
        ads.setIdPhone(MyApps.phoneId);
        // The spinner position indexes MyApps.categoryList directly; the placeholder at index 0
        // keeps the two aligned.
        ads.setIdCategory(MyApps.categoryList.get(mySpinner.getSelectedItemPosition()).getIdCategory());
        ads.setLatitude(Double.parseDouble(latString));
        ads.setLongitude(Double.parseDouble(longString));

        User user = new User();
        user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString().trim()));
        user.setMail(edit_email.getText().toString().toLowerCase().trim());
        ads.setUser(user);

        // Fourteen-digit timestamp, day first. Every photo of this post shares it, so its names
        // differ only by local file name.
        DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        String date = df.format(Calendar.getInstance().getTime());

        // Becomes the gallery id: 1 when slot 1 holds a photo, else 0. Because slots are packed, 0
        // also means slots 2 and 3 are empty.
        int checkGallery = 0;
        if (fileName1 != null) {
            distantFileName1 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName1;
            checkGallery = 1;
        }

        // Names from an earlier try go, so that a removed photo is not referenced.
        distantFileName2 = distantFileName3 = null;
        if (fileName2 != null) {
            distantFileName2 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName2;
        }

        if (fileName3 != null) {
            distantFileName3 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName3;
        }

        common.dal.Gallery gallery = new common.dal.Gallery();
        gallery.setIdGallery(checkGallery);
        gallery.setImage(distantFileName1);
        gallery.setImage2(distantFileName2);
        gallery.setImage3(distantFileName3);
        ads.setGallery(gallery);

        // The chosen date text, trailing space included, is used for the effect, creation and
        // modification dates alike.
        ads.setEffectDate(txt_date.getText().toString());
        ads.setCreationDate(txt_date.getText().toString());
        ads.setModificationDate(txt_date.getText().toString());
        ads.setBinValue(2);

        // Request body: a form map whose "data" value is the JSON text {"cas":"2","ads":...}.
        // LinkedHashMap keeps "action" before "data" in insertion order.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "2");
            jsonObject.put("ads", ads.ToJson());

            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            // Callbacks of CommonTask: doPreExecute shows the progress dialog, and both error
            // paths dismiss it with a toast. onResult starts the upload chain at slot 1. Since
            // slots are packed, an empty slot 1 means there are no photos, so the success dialog
            // appears at once.
            CommonTask mytest = new CommonTask(new I_CommonTask() {

                @Override
                public void doPreExecute() {
                    MyLog.Write("WriteLostAds", "doPreExecute AddAds");
                    prgDialog.setMessage("Création de l'anonce");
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

                    if (fileName1 !=null)

                        uploadImage(pathPhoto1, distantFileName1, 1);
                    else {
                        InformationDialog();
                        prgDialog.dismiss();
                    }
                }
            }, getString(R.string.url), nameValuePairs, this, "GetAds");

            mytest.execute();

        } catch (JSONException e) {
        }
    }

    /**
     * Success dialog. Share sends a plain-text recommendation through the system chooser, and any
     * exception there is dropped. Close dismisses the dialog and finishes the activity.
     */
    public void InformationDialog() {

        final Dialog informationDialog = new Dialog(WriteLostAds.this, R.style.FullHeightDialog);
        informationDialog.setContentView(R.layout.information);
        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
        txt_information.setText(getString(R.string.successLostPost));
        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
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
            public void onClick(View v) {

                informationDialog.dismiss();
                finish();
            }
        });
        informationDialog.show();
    }

    /**
     * Step one of a single upload. It records the server name and slot number before checking the
     * path. With an empty or null path, it shows a toast and the chain goes no further.
     */
    public void uploadImage(String imgPath, String fileName, int index) {

        params.put("filename", fileName);
        indexPhoto = index;

        if (imgPath == null || imgPath.isEmpty()) {
            Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
        } else {

            prgDialog.setMessage("Compression de l'image " + indexPhoto);
            prgDialog.show();
            encodeImagetoString(imgPath);
        }
    }

    /**
     * Decodes the image on a background thread, downscaled by Constants.optionSize as
     * inSampleSize, and re-encodes it as PNG. PNG is lossless, so the quality argument 50 has no
     * effect. The Base64 text is then placed in params from onPostExecute.
     */
    public void encodeImagetoString(final String imgPath) {

        new AsyncTask<Void, Void, String>() {



            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Constants.optionSize;
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                // A file that is not a readable picture gives no bitmap and stops the upload.
                if (bitmap == null) return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters, so the server receives
                // the text with them.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    prgDialog.hide();
                    Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
                    return;
                }

                params.put("image", encodedString);
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    /**
     * Kept as a separate step between encoding and the HTTP post; it only starts the request.
     */
    public void triggerImageUpload() {
        makeHTTPCall();
    }

    /**
     * Posts the shared params to the image upload URL. AsyncHttpClient delivers the callbacks to
     * this activity, and onSuccess picks the next slot from indexPhoto.
     */
    public void makeHTTPCall() {

        prgDialog.setMessage("Transfert de l'image " + indexPhoto + "...");
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(getString(R.string.imageUploadUrl), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                // Worked case with two photos: index 1 succeeds and fileName2 is set, so slot 2 is
                // uploaded. Index 2 then succeeds with fileName3 null, so the dialog is hidden and
                // the success dialog is shown. Index 3 falls to default.
                switch (indexPhoto) {

                    case 1 : {
                        if (fileName2 != null)
                            uploadImage(pathPhoto2, distantFileName2, 2);
                        else {
                            prgDialog.hide();
                            InformationDialog();
                        }
                    } break;

                    case 2 : {
                        if (fileName3 != null)
                            uploadImage(pathPhoto3, distantFileName3, 3);
                        else {
                            prgDialog.hide();
                            InformationDialog();
                        }
                    } break;

                    default: {
                        prgDialog.hide();
                        InformationDialog();
                    } break;
                }
            }

            // Any failure hides the progress dialog and stops the chain. The ad has already been
            // created by AddAds, so the photos after the failed one are not sent. The toast
            // wording depends on the status code.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                prgDialog.hide();
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : " + statusCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The toolbar's up arrow finishes the activity, which goes through the overridden finish
     * below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
