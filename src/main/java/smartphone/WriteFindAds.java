/*
 * Builds and posts a "found object" ad. The form holds a category, title, description, a position
 * picked in MapsPositionFix, a date, a pseudo, a confirmed email and up to three photos. Photos
 * fill slots 1 to 3 in order, and removing one shifts the rest down, so a non-null fileNameN
 * always means slots 1..N are filled. On post, CheckForm validates the fields and AddAds sends the
 * ad as JSON through CommonTask; its success starts a chain of photo uploads. That chain goes
 * uploadImage, encodeImagetoString, makeHTTPCall, then the next slot, with the shared params and
 * indexPhoto fields carrying state between steps. The information dialog closes the flow.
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
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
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

//cette activite permet d'ecrire une annonce a propos d'un objet trouve
public class WriteFindAds extends ActionBarActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private View view;
    private Toolbar toolbar;
    private EditText edit_title;
    private EditText edit_description;
    private EditText edit_pseudo;
    private EditText edit_email;
    private EditText edit_confirmEmail;
    private TextView txt_date;
    private TextView txt_position;
    private TextView txt_post;
    private Spinner mySpinner;

    /**
     * Request code for MapsPositionFix; onActivityResult reads the address and coordinates extras
     * only for this code.
     */
    private int POSITION_REQUEST = 4;

    /**
     * Gallery pick request codes, one per slot; onActivityResult routes each result to its slot by
     * these values, so they must stay distinct from the capture codes.
     */
    private int PICK_IMAGE_REQUEST_PHOTO1 = 1;
    private int PICK_IMAGE_REQUEST_PHOTO2 = 2;
    private int PICK_IMAGE_REQUEST_PHOTO3 = 3;

    private RelativeLayout rel_photo1;
    private RelativeLayout rel_photo2;
    private RelativeLayout rel_photo3;

    private RelativeLayout rel_result_photo1;
    private RelativeLayout rel_result_photo2;
    private RelativeLayout rel_result_photo3;

    // Used for Date Picker
    static final int DATE_DIALOG_ID = 0;

    /**
     * Date shown in txt_date and used to seed the date picker; pMonth is zero based, as Calendar
     * and DatePicker give it.
     */
    private int pYear;
    private int pMonth;
    private int pDay;

    /**
     * Filled from the MapsPositionFix result; AddAds trims the address and parses both coordinates
     * with Double.parseDouble.
     */
    private String addresseString;
    private String latString;
    private String longString;

    /**
     * Local file name of each photo slot (last path segment), or null when the slot is empty; the
     * slot choice, shifting and upload chain all test these for null.
     */
    String fileName1;
    String fileName2;
    String fileName3;

    /**
     * Server-side names built in AddAds as encoded pseudo, timestamp and local file name; sent as
     * the "filename" upload parameter and stored in the gallery.
     */
    String distantFileName1;
    String distantFileName2;
    String distantFileName3;

    private String[] mydata1;

    // Capture Photo Code
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
    /**
     * Camera request codes for slots 1 to 3 when the photo comes from the Capture activity.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;


    /**
     * Full local path of each slot's image, used for previews and read again when the file is
     * encoded for upload.
     */
    private String pathPhoto1;
    private String pathPhoto2;
    private String pathPhoto3;

    /**
     * One progress dialog is reused through the ad post and every photo upload; only the end of
     * the chain or a failure hides it.
     */
    private ProgressDialog prgDialog;
    /**
     * Shared upload parameters; "filename" and "image" are put again under the same keys for each
     * photo in the chain.
     */
    RequestParams params = new RequestParams();
    String encodedString;
    Bitmap bitmap;
    /**
     * Slot number of the photo being uploaded; the HTTP success callback reads it to decide which
     * slot to send next.
     */
    private int indexPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.write_ads);

        // Get tracker.
        MyApps application = (MyApps) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Set screen name.
        // Where path is a String representing the screen name.
        mTracker.setScreenName("WriteFindAds");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Not cancelable, so the user cannot leave the progress dialog while the post and the
        // uploads chained after it run.
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.iFindObject));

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
            public void onClick(View view) {

                // Network is checked before validation, so with no connection the toast shows and
                // no validation dialog appears.
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    if (CheckForm()) {
                        AddAds();
                    }
                } else {
                    Toast.makeText(WriteFindAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                }
            }
        });


        mySpinner = (Spinner) findViewById(R.id.id_spinner_category);

        // Placeholder with id 0 shown first; selected position 0 therefore means "no category" for
        // CheckForm and the position click listener.
        Category initCat = new Category();
        initCat.setIdCategory(0);
        initCat.setName(getString(R.string.chooseCategorie));
        initCat.setMarker(getString(R.string.choosecategoryMarker));

        ArrayList<Category> initCategoryList = new ArrayList<>();
        initCategoryList.add(initCat);
        initCategoryList.addAll(MyApps.categoryList);
        // The placeholder an earlier opening put first is not repeated.
        if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
        // The static list is replaced by the list that starts with the placeholder, so spinner
        // positions match indexes into MyApps.categoryList, which AddAds relies on to read the
        // category id.
        MyApps.categoryList = initCategoryList;


        mySpinner.setAdapter(new SpinnerCategoryAdapter(WriteFindAds.this, R.layout.category_item, MyApps.categoryList, this));

        // Hides the soft keyboard when the spinner is touched; returning false lets the spinner
        // still handle the touch and open.
        mySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


        txt_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A category must be chosen before the map opens; otherwise an error dialog is
                // shown instead.
                if (mySpinner.getSelectedItemPosition() == 0)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            new ContextThemeWrapper(WriteFindAds.this, R.style.myDialog));
                    alertDialogBuilder.setTitle(getString(R.string.error));
                    alertDialogBuilder.setMessage(getString(R.string.dialogChooseCategory))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    if (Tools.IsNetworkConnected(getApplicationContext())) {
                        Intent intentDetailProduct = new Intent(WriteFindAds.this, MapsPositionFix.class);
                        // Passes the spinner position, not the category's id field, as CATEGORYID.
                        intentDetailProduct.putExtra("CATEGORYID",mySpinner.getSelectedItemPosition());
                        intentDetailProduct.putExtra("TYPEOBJECTID", 0);
                        // The result comes back in onActivityResult under POSITION_REQUEST and
                        // fills the address and coordinates.
                        startActivityForResult(intentDetailProduct, POSITION_REQUEST);

                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else {
                        Toast.makeText(WriteFindAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        rel_result_photo1 = (RelativeLayout) findViewById(R.id.id_rel_result_photo1);
        // Previews start hidden; each shows once its slot receives an image in onActivityResult.
        rel_result_photo1.setVisibility(View.GONE);

        rel_result_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a preview empties that slot, then CheckImagePosition moves any later
                // photos down so the slots stay contiguous.
                pathPhoto1 = "";
                fileName1 = null;
                rel_result_photo1.setVisibility(View.GONE);
                CheckImagePosition();
            }
        });

        rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
        rel_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first slot's dialog always targets slot 1, replacing any photo already
                // there.
                final Dialog dialog = new Dialog(WriteFindAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);

                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        Intent intent = new Intent(WriteFindAds.this, Capture.class);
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
            public void onClick(View view) {
                final Dialog dialog = new Dialog(WriteFindAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);

                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();

                        // Chooses the first empty slot. If slot 1 is empty the picked image goes
                        // there instead of slot 2, which keeps slots contiguous.
                        if (fileName1 != null)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);

                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        Intent intent = new Intent(WriteFindAds.this, Capture.class);

                        // Same slot choice as the gallery branch: slot 2 only when slot 1 already
                        // holds a photo.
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
            public void onClick(View view) {
                final Dialog dialog = new Dialog(WriteFindAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);

                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();

                        // Picks the lowest empty slot. With slots 1 and 2 filled it uses slot 3;
                        // with only slot 1 it uses slot 2; otherwise slot 1.
                        if (fileName1 != null && fileName2 != null)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO3);
                        else if (fileName1 != null)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);

                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        Intent intent = new Intent(WriteFindAds.this, Capture.class);

                        if (fileName1 != null && fileName2 != null)
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3);
                        else if (fileName1 != null)
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
                    }
                });

                dialog.show();
            }
        });

        RelativeLayout rel_selectionDate = (RelativeLayout) findViewById(R.id.id_rel_selectionDate);

        // showDialog goes through onCreateDialog, which builds the DatePickerDialog for
        // DATE_DIALOG_ID.
        rel_selectionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { showDialog(DATE_DIALOG_ID);
            }
        });



        // Seeds the picker with today's date; txt_date stays empty until the user confirms a date,
        // and CheckForm requires that.
        final Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    // Shifts the remaining photos down so that the filled slots stay contiguous
    private void CheckImagePosition()
    {
        // Called after one slot is cleared. Example: with all three filled and slot 1 removed,
        // slot 2 moves to 1 and slot 3 moves to 2, leaving slot 3 empty and hidden.
        if (fileName1 == null)
        {
            if (fileName2 != null)
            {
                fileName1 = fileName2;
                pathPhoto1 = pathPhoto2;

                ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
                imageView.setImageBitmap(Tools.GetBitMap(pathPhoto1,Constants.optionSize));
                rel_result_photo1.setVisibility(View.VISIBLE);

                fileName2 = null;
                pathPhoto2 = null;
                rel_result_photo2.setVisibility(View.GONE);

                // Slot 3 moves up only after slot 2 has been freed by the move above.
                if (fileName3 != null)
                {
                    fileName2 = fileName3;
                    pathPhoto2 = pathPhoto3;

                    imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
                    imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2,Constants.optionSize));
                    rel_result_photo2.setVisibility(View.VISIBLE);

                    fileName3 = null;
                    pathPhoto3 = null;
                    rel_result_photo3.setVisibility(View.GONE);
                }
            }
        }
        else if (fileName2 == null)
        {
            // Here slot 1 is filled and slot 2 was cleared, so only slot 3 can need to move.
            if (fileName3 != null)
            {
                fileName2 = fileName3;
                pathPhoto2 = pathPhoto3;

                ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
                imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSize));
                rel_result_photo2.setVisibility(View.VISIBLE);

                fileName3 = null;
                pathPhoto3 = null;
                rel_result_photo3.setVisibility(View.GONE);
            }
        }
    }
    // Need handler for callbacks to the date picker
    private DatePickerDialog.OnDateSetListener  pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // Stores the chosen date, then refreshes the label; the fields also seed the
                // picker when it is next opened.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };


    // Updates the date in the TextView
    private void updateDisplay() {
        String pMonthString;

        // The month is shifted to one based and padded to two digits: pMonth 2 gives "03" and
        // pMonth 10 gives "11". The day is not padded.
        if ((pMonth +1) < 10)
            pMonthString = "0" + (pMonth + 1);
        else
            pMonthString = "" + (pMonth + 1);

        // Written as day/month/year followed by a space. CheckForm trims this text, and AddAds
        // sends it unchanged as all three ad dates.
        txt_date.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(pDay).append("/")
                        .append(pMonthString).append("/")
                        .append(pYear).append(" "));
    }

    /**
     * Checking device has camera hardware or not
     * */
    private boolean isDeviceSupportCamera() {
        // Reports whether the package manager lists the FEATURE_CAMERA system feature.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Activity-managed dialog. The platform calls this once per id and reuses the dialog, so later
     * openings keep the date last chosen in the picker itself.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this,
                        pDateSetListener,
                        pYear, pMonth, pDay);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Receiving activity result method will be called after closing the camera
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below matches one request code and fills one slot or the position; results
        // that are cancelled or have no data leave state unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the path comes straight from the returned Uri, and the preview is decoded
        // from the file with Tools.GetBitMap.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 &&
            resultCode == RESULT_OK && data != null && data.getData() != null) {

            // successfully captured the image
            // display it in image view

            Uri fileUri = data.getData();

            pathPhoto1 = fileUri.getPath();

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);

            imageView.setImageBitmap(Tools.GetBitMap(pathPhoto1,Constants.optionSize));

            // The file name is the last "/" segment of the path; for example a path ending in
            // "/IMG_1.jpg" gives "IMG_1.jpg".
            String [] test = pathPhoto1.split("/");
            fileName1 = test[test.length - 1];

            // display preview
            rel_result_photo1.setVisibility(View.VISIBLE);
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 &&
                resultCode == RESULT_OK && data != null && data.getData() != null) {

            // successfully captured the image
            // display it in image view

            Uri fileUri = data.getData();

            pathPhoto2 = fileUri.getPath();

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);

            imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2,Constants.optionSize));

            String [] test = pathPhoto2.split("/");
            fileName2 = test[test.length - 1];

            // display preview
            rel_result_photo2.setVisibility(View.VISIBLE);
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 &&
                resultCode == RESULT_OK && data != null && data.getData() != null) {

            // successfully captured the image
            // display it in image view

            Uri fileUri = data.getData();

            pathPhoto3 = fileUri.getPath();

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);

            imageView.setImageBitmap(Tools.GetBitMap(pathPhoto3,Constants.optionSize));

            String [] test = pathPhoto3.split("/");
            fileName3 = test[test.length - 1];
            // display preview
            rel_result_photo3.setVisibility(View.VISIBLE);
        }

        // Stores the address and coordinate strings the map screen returned and shows the address
        // in the position field, which CheckForm then sees as filled.
        if (requestCode == POSITION_REQUEST && resultCode == RESULT_OK) {
            addresseString = data.getStringExtra("ADDRESSE");
            latString = data.getStringExtra("LATITUDE");
            longString = data.getStringExtra("LONGITUDE");

            txt_position.setText(addresseString);
        }
        // Gallery result: the content Uri is resolved to a file path, and the preview is a
        // MediaStore thumbnail rather than a decode of the file.
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO1 &&
                resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            Bitmap bitmap = null;

            pathPhoto1 = Tools.getPath(getApplicationContext(), uri);

            try {

                // A failure is only logged; the preview then shows a null bitmap, but the slot is
                // still filled below.
                bitmap = getThumbnail(getContentResolver(), pathPhoto1);
            } catch (Exception e) {
                e.printStackTrace();
            }


            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);

            imageView.setImageBitmap(bitmap);



            String [] test = pathPhoto1.split("/");
            fileName1 = test[test.length - 1];

            rel_result_photo1.setVisibility(View.VISIBLE);

        }
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO2 &&
                resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            Bitmap bitmap = null;
            pathPhoto2 = Tools.getPath(getApplicationContext(), uri);
            try {

                bitmap = getThumbnail(getContentResolver(), pathPhoto2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
            imageView.setImageBitmap(bitmap);


            String [] test = pathPhoto2.split("/");
            fileName2 = test[test.length - 1];

            rel_result_photo2.setVisibility(View.VISIBLE);
        }
        if (requestCode == PICK_IMAGE_REQUEST_PHOTO3 &&
                resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            Bitmap bitmap = null;
            pathPhoto3 = Tools.getPath(getApplicationContext(), uri);
            try {

                bitmap = getThumbnail(getContentResolver(), pathPhoto3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);

            imageView.setImageBitmap(bitmap);



            String [] test = pathPhoto3.split("/");
            fileName3 = test[test.length - 1];

            rel_result_photo3.setVisibility(View.VISIBLE);
        }



    }
    /**
     * Finds the MediaStore row whose DATA column equals the path, then returns its micro thumbnail
     * by that row id. With no matching row it returns null.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[] {path}, null);
        // Only the first matching row is used; the cursor is closed before the thumbnail is
        // fetched.
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            ca.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
        }

        ca.close();
        return null;
    }
    /**
     * Reads the DATA column of the first row for the Uri. loadInBackground runs on the calling
     * thread here, so the query blocks.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Collects every failed rule into one message and shows a single error dialog; returns true
     * only when none failed.
     */
    private boolean CheckForm() {
        boolean validForm = false;

        StringBuilder strMessage = new StringBuilder();
        String strTitle = getString(R.string.error);
        // Set to 1 by any failed rule, so one failure is enough to block the post.
        int check = 0;

        if (mySpinner.getSelectedItemPosition() == 0) {
            strMessage.append(getString(R.string.dialogChooseCategory)).append("\n");
            check = 1;
        }

        if (edit_title.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogChooseTitle)).append("\n");
            check = 1;
        }

        if (txt_position.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogChoosePosition)).append("\n");
            check = 1;
        }
        if (txt_date.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogeChooseDate)).append("\n");
            check = 1;
        }

        if (edit_description.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogChooseDescription)).append("\n");
            check = 1;
        }

        if (edit_pseudo.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogChooseName)).append("\n");
            check = 1;
        }

        // Format and empty checks are separate, so an empty email can add more than one message
        // depending on Tools.isEmailValid.
        if (!Tools.isEmailValid(edit_email.getText().toString().trim())) {
            strMessage.append(getString(R.string.dialogEmailNotValide));
            strMessage.append("\n");
            check = 1;
        }


        if (edit_email.getText().toString().trim().length() == 0) {
            strMessage.append(getString(R.string.dialogChooseEmail));
            strMessage.append("\n");
            check = 1;

        } else {
            // Confirmation must match after trimming, and the compare is case sensitive, though
            // AddAds lowercases the email it sends.
            if (!edit_email.getText().toString().trim().equals(edit_confirmEmail.getText().toString().trim())) {
                strMessage.append(getString(R.string.dialogEmailDifferent));

                check =1;
            }
        }

        if (check == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(WriteFindAds.this, R.style.myDialog));
            alertDialogBuilder.setTitle(strTitle);
            alertDialogBuilder.setMessage(strMessage.toString())
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            validForm = false;
        }else
        {

            validForm = true;
        }

        return validForm;
    }

    /**
     * Called only after CheckForm passes. The text fields go Base64 encoded through Tools; the
     * email is only lowercased and trimmed.
     */
    private void AddAds()
    {
        Ads ads = new Ads();
        ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));

        ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
        ads.setAddress(Tools.Base64Encode(addresseString.trim()));
        ads.setIdPhone(MyApps.phoneId);
        // The spinner position indexes the same list given to the adapter, so the placeholder can
        // never be chosen once CheckForm has passed.
        ads.setIdCategory(MyApps.categoryList.get(mySpinner.getSelectedItemPosition()).getIdCategory());
        // Coordinates arrive as strings from the map screen and are parsed here; a non-numeric
        // value throws NumberFormatException.
        ads.setLatitude(Double.parseDouble(latString));
        ads.setLongitude(Double.parseDouble(longString));

          User user = new User();
            user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString().trim()));
            user.setMail(edit_email.getText().toString().toLowerCase().trim());

            ads.setUser(user);


        // Timestamp of day, month, year, hours, minutes and seconds with no separators, shared by
        // all three server file names of this post.
        DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        // Get the date today using Calendar object.
        String date = df.format(Calendar.getInstance().getTime());

        // The gallery id is 1 when slot 1 holds a photo and 0 otherwise; since slots are
        // contiguous, that also tells whether any photo exists.
        int checkGallery = 0;
        if(fileName1 != null)
        {
            // The encoded pseudo, the timestamp and the local name joined by "_"; for a local
            // "IMG_1.jpg" it ends in "_IMG_1.jpg".
            distantFileName1 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName1;

            checkGallery = 1;

        }

        // Names from an earlier try go, so that a removed photo is not referenced.
        distantFileName2 = distantFileName3 = null;
        if (fileName2 != null)
        {
            distantFileName2 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName2;

        }
        if(fileName3 != null)
        {
            distantFileName3 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName3;
        }

        common.dal.Gallery gallery = new common.dal.Gallery();
        gallery.setIdGallery(checkGallery);

            gallery.setImage(distantFileName1);
            gallery.setImage2(distantFileName2);
            gallery.setImage3(distantFileName3);

        ads.setGallery(gallery);

        // The date chosen in txt_date is sent as the effect, creation and modification date alike.
        ads.setEffectDate(txt_date.getText().toString());
        ads.setCreationDate(txt_date.getText().toString());
        ads.setModificationDate(txt_date.getText().toString());

        ads.setBinValue(4);


        JSONObject jsonObject = new JSONObject();

        try {
            // The ad JSON is nested inside the data string, with action "Ads", in the form sent by
            // CommonTask.
            jsonObject.put("cas", "2");
            jsonObject.put("ads", ads.ToJson());

              // LinkedHashMap keeps the action and data pairs in insertion order.
              Map<String, String> nameValuePairs = new LinkedHashMap<>();
                nameValuePairs.put("action", "Ads");
                nameValuePairs.put("data", jsonObject.toString());

            CommonTask mytest = new CommonTask(
                    new I_CommonTask() {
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

                            // The ad is created before any photo is sent. With a first photo, the
                            // upload chain runs and ends in the information dialog; with none, the
                            // dialog shows at once.
                            if (fileName1 != null)  {
                                uploadImage(pathPhoto1, distantFileName1, 1);
                            }
                            else
                            {
                                InformationDialog();
                                prgDialog.dismiss();
                            }
                        }
                        },
                    getString(R.string.url), nameValuePairs,this, "GetAds");
            // A JSONException while building the body skips this call, so nothing is sent and no
            // dialog appears.
            mytest.execute();


        } catch (JSONException e) {

        }

        }

    /**
     * Success dialog after posting; share sends a plain-text recommendation through the system
     * chooser, and close also finishes the activity.
     */
    public void InformationDialog() {
        final Dialog informationDialog = new Dialog(this, R.style.FullHeightDialog);
        informationDialog.setContentView(R.layout.information);

        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);

        txt_information.setText(getString(R.string.successFindPost));

        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "WIM");

                    // The message is the recommendation string followed by the store string.
                    String sAux = getString(R.string.recommand);
                    sAux += getString(R.string.playstore);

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
                // Dismissing before finish keeps the dialog from outliving its activity window.
                informationDialog.dismiss();
                finish();
            }
        });

        informationDialog.show();
    }

    /**
     * One step of the chain. It records the slot in indexPhoto and the server name in params, then
     * encodes the file in the background; an empty path only shows a toast and ends the chain.
     */
    public void uploadImage(String imgPath, String fileName, int index) {

        params.put("filename", fileName);


        indexPhoto = index;
        if (!(imgPath == null || imgPath.isEmpty())) {
            // Set Progress Dialog Text
            prgDialog.setMessage("Compression de l'image " + indexPhoto);
            // Show Progress Dialog
            prgDialog.show();
            // Convert image to String using Base64
            encodeImagetoString(imgPath);
            // When Image is not selected from Gallery
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "You must select image from gallery before you try to upload",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes, compresses and Base64 encodes the file off the main thread, then on the main thread
     * adds it to params and starts the POST.
     */
    public void encodeImagetoString(final String imgPath) {
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder subsamples by Constants.optionSize, so the encoded image is smaller
                // than the file.
                options.inSampleSize = Constants.optionSize;

                // Stored in a field shared with onPostExecute, along with encodedString.
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                // A file that is not a readable picture gives no bitmap and stops the upload.
                if (bitmap == null) return null;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Must compress the Image to reduce image size to make upload easy
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

                // Base64.DEFAULT breaks the output into lines of 76 characters.
                byte[] byte_arr = stream.toByteArray();
                // Encode Image to String
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // A null result means decoding failed; the progress dialog hides and the chain
                // stops with no further upload or dialog.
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
     * Only delegates to makeHTTPCall.
     */
    public void triggerImageUpload() {
        makeHTTPCall();
    }

    // Make Http call to upload Image to the server
    public void makeHTTPCall() {
        // Multipart POST of params, which holds the current "filename" and "image", to the upload
        // URL resource.
        prgDialog.setMessage("Transfert de l'image " + indexPhoto + "...");
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(getString(R.string.imageUploadUrl),
                params, new AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(String response) {

                        // The slot just sent chooses the next: slot 1 goes on to 2 and slot 2 to 3
                        // when filled, otherwise the chain ends in the information dialog.
                        switch (indexPhoto) {
                            case 1:
                                if (fileName2 != null)
                                    uploadImage(pathPhoto2, distantFileName2, 2);
                                else
                                {
                                    prgDialog.hide();


                                    InformationDialog();
                                }

                                break;

                            case 2:
                                if (fileName3 != null)
                                    uploadImage(pathPhoto3, distantFileName3, 3);
                                else
                                {
                                    prgDialog.hide();


                                    InformationDialog();
                                }
                                break;

                            // Slot 3 is the last one, so the chain always ends here.
                            default:
                                prgDialog.hide();

                                InformationDialog();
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
                        // When Http response code is '404'
                        if (statusCode == 404) {
                            // Any failure hides the progress and shows a toast chosen by status
                            // code; later slots are not sent and the information dialog does not
                            // appear.
                            Toast.makeText(getApplicationContext(),
                                    "Requested resource not found",
                                    Toast.LENGTH_LONG).show();

                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(),
                                    "Something went wrong at server end",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow closes the screen through the overridden finish, so it gets the
        // same slide animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Every close path, whether up arrow, information dialog or system finish, plays the
     * right-slide transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
