/*
 * Shows and edits the signed-in user's profile, stored under users/<Constaints.USERID> in Firebase
 * Realtime Database, with avatar and signature images kept in Firebase Storage. onCreate binds the
 * views through initView and attaches a value listener whose first snapshot fills the form and
 * sets the contact field. That field gates the uploads and supplies the storage folder code. The
 * Update button validates the form and writes the plain fields with updateChildren. Avatar images
 * come from the gallery (through the crop screen) or the camera and arrive in onActivityResult.
 * Signatures come from a drawing dialog. Both are saved to MediaStore, uploaded, and their
 * download URL is written back to the user node, which fires the listener again.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.fragments.DatePickerFragment;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Location;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;
import info.com.dev.hkmobile.chatonline.utils.Constaints;
import info.com.dev.hkmobile.chatonline.viewcustoms.Signature;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The class-level RequiresApi(M) marks every member as needing API 23, so lint only accepts
 * callers that already guard for it.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class ViewFriendInfoProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Result codes for startActivityForResult. They differ from one another, so each branch of
     * onActivityResult can match its own launch. REQUEST_CAMERA belongs to the separate
     * permission-request namespace used by requestPermissions and onRequestPermissionsResult.
     */
    private final int GALLERY_REQUEST = 1;
    private final int SELECT_MAP_REQUEST = 2;
    private final int CAMERA_REQUEST_CODE = 3;
    private static final int REQUEST_CAMERA = 0;
    private ImageView imgAvatar;
    private ImageView imgSignature;
    private EditText etName, etPhone, etEmail, etLocation, etAddress, etBirthday;
    private RadioButton radioMale, radioFemale;
    private Button btnReset, btnResign, btnSelectAvatar, btnUpdate, btnSelectMap;
    private Button btnSelectBirthday;
    /**
     * Reassigned on every run of the profile listener, so after a new signature is uploaded and
     * its URL written back, Reset reloads the new one.
     */
    private String encodeSignature;
    private Toolbar toolbar;
    private DatabaseReference mDatabase;
    private StorageReference mStorage;
    /**
     * mTempImageUri is the picked, cropped or captured image before resizing. mImageUri is the
     * MediaStore copy of the 60x60 preview bitmap, which is the file actually uploaded.
     */
    private Uri mImageUri;
    private Uri mTempImageUri;
    private Bitmap imageBitmap;
    /**
     * Stays null until a snapshot with children is parsed. Its null-ness marks the first load in
     * onDataChange, and both upload paths skip the upload while it is null because the storage
     * path needs contact.getCode().
     */
    private Contact contact;
    private ProgressDialog progressDialog;
    private DBSharedPreferences dbSharedPreferences;
    private ImageButton imgCamera;
    /**
     * Kept so onDestroy can detach exactly this listener from mDatabase.
     */
    private ValueEventListener profileListener;

    /**
     * Receives the date chosen in DatePickerFragment, wired up in showDatePicker.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // Writes month/day/year without zero padding. For example, year 1993, monthOfYear 10
            // and dayOfMonth 10 give "11/10/1993", because monthOfYear is zero-based.
            etBirthday.setText(String.valueOf((monthOfYear + 1)) + "/" + String.valueOf(dayOfMonth) + "/"
                    + String.valueOf(year));
        }
    };


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the listener is attached, since the callbacks dismiss
        // progressDialog and write into the views it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_friend_info_profile);
        initView();
        // Every read and write in this activity goes through this node, so the profile always
        // belongs to Constaints.USERID.
        mDatabase = FirebaseDatabase.getInstance().getReference()
                .child("users").child(Constaints.USERID);
        mStorage = FirebaseStorage.getInstance().getReference();
        // addValueEventListener keeps listening until onDestroy removes it. This runs for the first
        // load and again after every write made here (profile, avatar URL, signature URL); only the
        // first load fills the form fields, so later runs keep unsaved edits.
        profileListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Dismissed on every callback; the dialog was shown once in initView.
                    progressDialog.dismiss();
                    // A snapshot without children leaves the form blank and contact null, so the
                    // avatar and signature uploads do nothing.
                    if (dataSnapshot.hasChildren()) {
                        // Computed before contact is reassigned on the next line; after that,
                        // contact is never null again.
                        boolean firstLoad = contact == null;
                        // Get user value
                        contact = dataSnapshot.getValue(Contact.class);
                        String name = contact.getName();
                        String phone = contact.getPhone();
                        String email = contact.getEmail();
                        String userName = email.substring(0, email.indexOf("@"));
                        String birthday = contact.getBirthday();
                        // A profile without a location throws a NullPointerException on the next
                        // line, which the catch handles the same way.
                        Location location = contact.getLocation();
                        String latitude = location.getLatitude();
                        String longtitude = location.getLongtitude();
                        String address = contact.getAddress();
                        String linkAvatar = contact.getImages();
                        // Only a non-empty URL is loaded, with account_circle shown while it
                        // downloads. Otherwise imgAvatar keeps whatever it already shows.
                        if (linkAvatar != null && !linkAvatar.equals("")) {
                            Picasso.with(getApplicationContext()).load(linkAvatar).placeholder(R.drawable.account_circle).into(imgAvatar);

                        }

                        boolean gender = contact.isGender();

                        if (firstLoad) {
                            // true maps to male, matching updatePerson, which stores false only
                            // when the female button is checked.
                            if (gender) {
                                radioMale.setChecked(true);
                            } else
                                radioFemale.setChecked(true);
                        }
                        encodeSignature = contact.getSingature();
                        // set text
                        if (firstLoad) {
                            etName.setText(name);
                            etPhone.setText(phone);
                            etEmail.setText(userName);
                            etBirthday.setText(birthday);
                            etLocation.setText(latitude + "," + longtitude);
                            etAddress.setText(address);
                        }
                        // The signature is reloaded on every run, so a newly uploaded one replaces
                        // the preview drawn by showDialogSign.
                        Picasso.with(getApplicationContext())
                                .load(encodeSignature)
                                .resize(120, 120).into(imgSignature, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Picasso has just placed a bitmap-backed drawable in the view. It
                                // is wrapped so it can be drawn round, and the radius is half the
                                // larger side: 60 for the 120x120 resize.
                                Bitmap imageBitmap = ((BitmapDrawable) imgSignature.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                                imgSignature.setImageDrawable(imageDrawable);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }
                } catch (Exception e) {
                    // Any parsing failure, such as a missing email or location, only closes the
                    // progress dialog. Fields already set before the failure keep their values.
                    progressDialog.dismiss();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example when access is denied, also just closes the
                // dialog, leaving the form empty and contact null.
                progressDialog.dismiss();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops later writes or remote changes from calling back into this
        // destroyed activity's views.
        mDatabase.removeEventListener(profileListener);
        super.onDestroy();
    }

    /**
     * Reverses encodeBase64: Base64 text back to a Bitmap.
     */
    public Bitmap decodeBase64(String input) {
        // Base64.DEFAULT is the flag encodeBase64 writes with. decodeByteArray returns null when
        // the bytes are not an image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initView() {
        // progressDialog is shown here and closed by the profile listener's onDataChange or
        // onCancelled.
        dbSharedPreferences = new DBSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading data...");
        progressDialog.show();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above installs the toolbar, so getSupportActionBar is set. The up
        // arrow it enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etBirthday = (EditText) findViewById(R.id.et_birthday);
        etAddress = (EditText) findViewById(R.id.et_address);
        etLocation = (EditText) findViewById(R.id.et_location);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        radioMale = (RadioButton) findViewById(R.id.radio_male);
        imgSignature = (ImageView) findViewById(R.id.img_signature);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgCamera = (ImageButton) findViewById(R.id.img_camera);
        btnResign = (Button) findViewById(R.id.btn_resign);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnSelectBirthday = (Button) findViewById(R.id.btn_select_date);
        btnSelectAvatar = (Button) findViewById(R.id.btn_select_avatar);
        btnSelectMap = (Button) findViewById(R.id.btn_select_map);
        etLocation = (EditText) findViewById(R.id.et_location);
        // Every clickable view shares this activity's onClick, which dispatches on the view id.
        btnReset.setOnClickListener(this);
        btnResign.setOnClickListener(this);
        btnSelectBirthday.setOnClickListener(this);
        btnSelectAvatar.setOnClickListener(this);
        btnSelectMap.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        // The email field only shows the user name part and updatePerson never reads it, so its
        // keyboard is disabled.
        hideSoftKeyboard(etEmail);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow closes the screen. Returning true for every item means no item falls
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_camera:
                showCamera();
                break;
            case R.id.btn_select_avatar:
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_REQUEST);
                break;
            case R.id.btn_select_map:
                // The picked place comes back under SELECT_MAP_REQUEST, in the extras
                // EXTRA_LATITUDE, EXTRA_LONGTITUDE and EXTRA_ADDRESS.
                Intent intent = new Intent(getApplicationContext(), SelectManuallyMap.class);
                startActivityForResult(intent, SELECT_MAP_REQUEST);
                break;
            case R.id.btn_resign:

                showDialogSign();
                break;
            case R.id.btn_reset:
                // encodeSignature stays null until a loaded profile sets it, so Reset does nothing
                // before the first load.
                // It holds the stored signature's download URL, loaded as in onDataChange.
                if (encodeSignature != null) {
                    // This load has no Callback, unlike the one in onDataChange, so the restored
                    // signature is shown unrounded.
                    Picasso.with(getApplicationContext()).load(encodeSignature).resize(120, 120).into(imgSignature);
                }
                break;
            case R.id.btn_select_date:
                showDatePicker();
                break;
            case R.id.btn_update:
                updatePerson();
                break;
        }

    }

    /**
     * Checks connectivity, then validates name and phone, then writes only the listed keys with
     * updateChildren. Other children of the user node, such as email, images, singature and code,
     * are left as they are. Each failed check shows a Toast and focuses the offending field
     * without writing anything.
     */
    public void updatePerson() {
        DetectorNetwork detectorNetwork = new DetectorNetwork(getApplicationContext());
        if (!detectorNetwork.isOnline(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Please check connect to internet or wifi", Toast.LENGTH_LONG).show();
        } else {
            // Names are stored lower-cased in the device locale; for example, "Ann Lee" is saved
            // as "ann lee".
            String name = etName.getText().toString().trim().toLowerCase(Locale.getDefault());
            String phone = etPhone.getText().toString().trim();
            if (name.equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter a name", Toast.LENGTH_LONG).show();
                etName.requestFocus();
            } else if (phone.equals("") || phone.length() < 5) {
                Toast.makeText(getApplicationContext(), "Please enter a valid" +
                        " phone number", Toast.LENGTH_LONG).show();
                etPhone.requestFocus();
            } else {

                // final so the completion callback can read it. It shadows the field, so within
                // this method contact is this new object, not the loaded profile.
                final Contact contact = new Contact();
                contact.setName(name);
                contact.setPhone(phone);
                String birthDay = etBirthday.getText().toString().trim();
                contact.setBirthday(birthDay);
                // Gender is false only when female is checked. Male, or neither button checked,
                // stores true.
                if (radioFemale.isChecked()) {
                    contact.setGender(false);
                } else
                    contact.setGender(true);
                String location = etLocation.getText().toString().trim();
                String latitude = "0.0";
                String longtitude = "0.0";
                // The text is split at its first comma: "10.77,106.69" gives "10.77" and "106.69".
                // Without a comma, indexOf returns -1 and the first substring throws, so both
                // values stay "0.0". An empty field also keeps "0.0","0.0". The parts are stored
                // as typed, with no numeric check.
                if (location != null && !location.equals("")) {
                    try {
                        latitude = location.substring(0, location.indexOf(","));
                        longtitude = location.substring(location.indexOf(",") + 1, location.length());

                    } catch (Exception e) {

                    }

                }
                String address = etAddress.getText().toString().trim();
                contact.setAddress(address);
                final Location newLocation = new Location();
                newLocation.setLatitude(latitude);
                newLocation.setLongtitude(longtitude);
                contact.setLocation(newLocation);
                // Set on this local Contact only. newUserData below does not include it, so the
                // stored created_at is not changed.
                contact.setCreated_at(new Date().toString());
                // Update user data
                Map<String, Object> newUserData = new HashMap<String, Object>();
                newUserData.put("address", contact.getAddress());
                newUserData.put("birthday", contact.getBirthday());
                newUserData.put("gender", contact.isGender());
                newUserData.put("name", contact.getName());
                newUserData.put("phone", contact.getPhone());
                // Written as a nested map, so the location child is replaced by exactly these two
                // keys.
                HashMap<String, String> locationData = new HashMap<>();
                locationData.put("latitude", newLocation.getLatitude());
                locationData.put("longtitude", newLocation.getLongtitude());
                newUserData.put("location", locationData);
                mDatabase.updateChildren(newUserData, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // On failure the form stays open with its contents, so the user can retry.
                        if (databaseError != null) {
                            Toast.makeText(getApplicationContext(), "Update failed, please try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewFriendInfoProfileActivity.this);
                        builder.setTitle("Update");
                        // Confirming the success dialog closes the activity.
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        if (contact.getImages() != null) {
                            dbSharedPreferences.setImageContact(contact.getImages());
                        }

                        builder.setMessage("You updated successfully");
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            }
        }
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 90. The output uses
     * Base64.DEFAULT, the same flag decodeBase64 reads with.
     */
    public String encodeBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private void showDatePicker() {
        // The dialog always opens on the same fixed date, whatever etBirthday currently holds.
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set up default date into dialog
         */
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based: the picker receives November as month 10 and ondate adds
        // one back when formatting.
        calendar.set(1993, Calendar.NOVEMBER, 10);
        // Passed under the keys year, month and day. The month value is the zero-based one taken
        // from the Calendar.
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        // The chosen date returns through ondate, which writes it into etBirthday.
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Opens a non-cancellable dialog with a Signature drawing view. OK saves the drawing and
     * uploads it to <code>/signatures/<USERID>, then writes its download URL to the singature
     * child. The dialog closes on Cancel, or on OK only after a successful upload.
     */
    public void showDialogSign() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_signature);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dialog's content view is only inflated once show() has run, so these lookups have to
        // come after it.
        Button btnCancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
        Button btnClear = (Button) alertDialog.findViewById(R.id.btn_clear);
        Button btnOk = (Button) alertDialog.findViewById(R.id.btn_ok);
        // With both off, back presses and outside taps cannot close it; only the three buttons
        // act.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        final Signature signature = (Signature) alertDialog.findViewById(R.id.txtSignatured);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                signature.clear();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Cancellation is blocked so the user cannot leave while the upload is still
                // running.
                final ProgressDialog pDialog = new ProgressDialog(ViewFriendInfoProfileActivity.this);
                pDialog.setMessage("Uploading signature...");
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // The drawing is written to MediaStore under the title USERID. The returned
                // content URI serves both the local preview and the upload.
                Bitmap bm = signature.getBitmapSign();
                Uri uri = getImageUri(getApplicationContext(), Constaints.USERID, bm);
                // The preview is shown rounded at 100x100 right away, before the upload has
                // finished.
                Picasso.with(getApplicationContext()).load(uri).resize(100, 100).into(imgSignature, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap imageBitmap = ((BitmapDrawable) imgSignature.getDrawable()).getBitmap();
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                        imageDrawable.setCircular(true);
                        imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                        imgSignature.setImageDrawable(imageDrawable);
                    }

                    @Override
                    public void onError() {

                    }
                });
                // With no loaded profile there is no storage folder code, so only the progress
                // dialog closes and the signing dialog stays open.
                if (contact != null) {
                    // The file name is always USERID, so each new signature uploads to the same
                    // storage path as the last one.
                    StorageReference signStoreReference = mStorage.child(contact.getCode()).child("signatures").child(Constaints.USERID);
                    signStoreReference.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Both dialogs close only on success. On failure the signing dialog
                            // stays open so the user can press OK again.
                            pDialog.dismiss();
                            alertDialog.dismiss();
                            Map<String, Object> newUserData = new HashMap<>();
                            String linkImageUri = "" + taskSnapshot.getDownloadUrl();
                            if (linkImageUri != null) {
                                // The key is spelled "singature" to match the property Firebase
                                // maps from Contact.getSingature. Writing it fires the profile
                                // listener, which reloads imgSignature and updates
                                // encodeSignature.
                                newUserData.put("singature", linkImageUri);
                                mDatabase.updateChildren(newUserData, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        Toast.makeText(getApplicationContext(), databaseError == null ? "Your signature changed successfully" : "Your signature could not be saved", Toast.LENGTH_LONG).show();

                                    }
                                });

                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Your signature could not be saved", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * TYPE_NULL keeps the keyboard from opening when the field gains focus, and
     * hideSoftInputFromWindow closes one that is already open.
     */
    protected void hideSoftKeyboard(EditText input) {
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Each request code is checked in its own if. A gallery pick does not upload directly: it
     * starts CropImage, whose result comes back through this method under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE. The camera branch and the crop branch then follow the same
     * steps: resize, save, upload, write the URL.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            // Guidelines are on and the aspect ratio is forced to 1:1, so every gallery avatar is
            // cropped square.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(this);
        }
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail Bitmap,
            // under the "data" extra.
            Bitmap mImageBitmap = (Bitmap) data.getExtras().get("data");
            String name = etName.getText().toString().trim();
            // This temporary MediaStore copy is titled with the name typed into etName, which may
            // be empty.
            mTempImageUri = getImageUri(getApplicationContext(), name, mImageBitmap);
            // centerInside with resize(60, 60) scales to fit within 60x60 and keeps the aspect
            // ratio; for example, a 160x120 thumbnail becomes 60x45.
            Picasso.with(getApplicationContext()).load(mTempImageUri).centerInside()
                    .resize(60, 60).placeholder(R.drawable.account_circle).into(imgAvatar, new Callback() {
                @Override
                public void onSuccess() {
                    // The bitmap Picasso produced is read back from the view and saved to
                    // MediaStore again under USERID. This copy of at most 60x60 is what gets
                    // uploaded.
                    imageBitmap = ((BitmapDrawable) imgAvatar.getDrawable()).getBitmap();
                    imgAvatar.setImageBitmap(imageBitmap);
                    mImageUri = getImageUri(getApplicationContext(), Constaints.USERID, imageBitmap);
                    final ProgressDialog pDialog = new ProgressDialog(ViewFriendInfoProfileActivity.this);
                    pDialog.setMessage("Uploading avatar...");
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                    // While contact is null there is no storage folder code, so the preview stays
                    // but nothing is uploaded.
                    if (contact != null) {
                        // The file name is always USERID, so a new avatar goes to the same storage
                        // path as the previous one.
                        StorageReference imgStoreReference = mStorage.child(contact.getCode()).child("avatars").child(Constaints.USERID);
                        imgStoreReference.putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                pDialog.dismiss();
                                Map<String, Object> newUserData = new HashMap<>();
                                String linkImageUri = "" + taskSnapshot.getDownloadUrl();
                                if (linkImageUri != null) {
                                    // The "images" child is read back as contact.getImages().
                                    // Writing it fires the profile listener, which reloads
                                    // imgAvatar from the new URL.
                                    newUserData.put("images", linkImageUri);
                                    mDatabase.updateChildren(newUserData, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            Toast.makeText(getApplicationContext(), databaseError == null ? "Your avatar changed successfully" : "Your avatar could not be saved", Toast.LENGTH_LONG).show();
                                            // contact here is the loaded profile field. Its images
                                            // value is handed to
                                            // dbSharedPreferences.setImageContact when non-null.
                                            if (contact.getImages() != null) {
                                                dbSharedPreferences.setImageContact(contact.getImages());
                                            }
                                        }
                                    });
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                pDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Your avatar could not be saved", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onError() {
                    // If the resized image cannot be loaded, the placeholder is shown and nothing
                    // is uploaded.
                    imgAvatar.setImageResource(R.drawable.account_circle);
                }
            });
        }

        if (requestCode == SELECT_MAP_REQUEST && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String latitude = bundle.getString("EXTRA_LATITUDE");
            String longtitude = bundle.getString("EXTRA_LONGTITUDE");
            String address = bundle.getString("EXTRA_ADDRESS");
            // Written as "lat,lng" so updatePerson can split it at the first comma. If an extra is
            // missing, getString returns null and the text reads "null,null".
            etLocation.setText(latitude + "," + longtitude);
            etAddress.setText(address);

        }
        // Reached after the gallery branch above starts CropImage. The result code then decides
        // between upload and an error Toast.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // result.getUri() is the cropped file. The steps below repeat the camera branch:
                // 60x60 preview, MediaStore copy, upload to avatars, then write the "images" URL.
                mTempImageUri = result.getUri();
                Picasso.with(getApplicationContext()).load(mTempImageUri).centerInside()
                        .resize(60, 60).placeholder(R.drawable.account_circle).into(imgAvatar, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageBitmap = ((BitmapDrawable) imgAvatar.getDrawable()).getBitmap();
                        imgAvatar.setImageBitmap(imageBitmap);
                        mImageUri = getImageUri(getApplicationContext(), Constaints.USERID, imageBitmap);
                        final ProgressDialog pDialog = new ProgressDialog(ViewFriendInfoProfileActivity.this);
                        pDialog.setMessage("Uploading avatar...");
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                        if (contact != null) {
                            StorageReference imgStoreReference = mStorage.child(contact.getCode()).child("avatars").child(Constaints.USERID);
                            imgStoreReference.putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    pDialog.dismiss();
                                    Map<String, Object> newUserData = new HashMap<>();
                                    String linkImageUri = "" + taskSnapshot.getDownloadUrl();
                                    if (linkImageUri != null) {
                                        newUserData.put("images", linkImageUri);
                                        mDatabase.updateChildren(newUserData, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                Toast.makeText(getApplicationContext(), databaseError == null ? "Your avatar changed successfully" : "Your avatar could not be saved", Toast.LENGTH_LONG).show();
                                                if (contact.getImages() != null) {
                                                    dbSharedPreferences.setImageContact(contact.getImages());
                                                }
                                            }
                                        });
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    pDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Your avatar could not be saved", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError() {
                        imgAvatar.setImageResource(R.drawable.account_circle);
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // Cropping errors only show a Toast, and the avatar is left unchanged.
                Toast.makeText(getApplicationContext(), "Crop failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Writes the bitmap into the device's MediaStore image collection under the given title, so
     * each call adds a new gallery entry, and returns its content URI. insertImage returns null
     * when the insert fails, and Uri.parse(null) throws a NullPointerException.
     */
    public Uri getImageUri(Context inContext, String title, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, title, null);
        return Uri.parse(path);
    }

    /**
     * Without the CAMERA permission it starts the request flow instead. When the permission is
     * granted, onRequestPermissionsResult calls this method again.
     */
    public void showCamera() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for REQUEST_CAMERA reopens the camera. A denial, or an empty result array
        // from an interrupted request, does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }

    private void requestCameraPermission() {
        // When Android reports that the user has already refused once, a dialog explains the
        // reason first. Its OK button asks again and Cancel drops the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Camera permission is needed to show the camera");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ViewFriendInfoProfileActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            });
            builder.setNegativeButton("Cancel", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Here the permission is requested and the capture intent is started straight away,
            // without waiting for the answer. Any exception from starting it is ignored.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA);
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } catch (Exception e) {

            }


        }
    }


}
