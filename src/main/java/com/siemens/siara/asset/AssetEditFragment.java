/*
 * Drives a form that creates or edits one asset: name, location, position, device type, model,
 * dates, status and photo attachments. onCreate loads the asset by DAO id or starts empty, then
 * lets saved instance state override the working fields. onCreateView binds those fields to
 * widgets, and the listener classes in this package write into the package-private fields and
 * start pickers whose results come back to onActivityResult under request codes 1 to 3. Saving
 * validates first, and only onValidationSucceeded writes the asset, then its new attachments, and
 * notifies the host activity. Photos wait in newAttachments until saved, or until cancelEditing
 * deletes their files.
 */
package com.siemens.siara.asset;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siemens.imc.map.projection.GeoPoint;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.activities.BaseActivity;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.logging.ResourceUtils;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.AssetDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link com.siemens.siara.asset.AssetEditFragment#newInstance(Long assetDaoId)} factory method to create an instance of
 * this fragment.
 */
public class AssetEditFragment extends Fragment implements com.mobsandgeeks.saripaar.Validator.ValidationListener {
    /**
     * Set in onAttach only when the host activity implements OnAssetEditListener; onValidationSucceeded() refuses to
     * save while it is null.
     */
    private OnAssetEditListener listener;

    private com.mobsandgeeks.saripaar.Validator validator;

    /**
     * Checked first (order 1); an empty name stops the save and shows the referenced message on
     * this field.
     */
    @com.mobsandgeeks.saripaar.annotation.Required(order = 1, messageResId = R.string.asset_wrong_device_name)
    private EditText deviceNameEdit;

    /**
     * Checked second; for a new asset it is prefilled with the location that was last saved.
     */
    @com.mobsandgeeks.saripaar.annotation.Required(order = 2, messageResId = R.string.asset_wrong_location_name)
    private EditText locationEdit;

    private EditText gpsEdit;

    private Spinner typeSpinner;

    /**
     * Package-private so that DeviceTypeSelectionListener can clear it when the type changes.
     */
    EditText modelEdit;

    private EditText serialEdit;

    EditText commissioningDateEdit;

    EditText maintenanceDateEdit;

    private EditText doneByEdit;

    private EditText worksTypeEdit;

    private Spinner statusSpinner;

    private Gallery gallery;

    /**
     * Absolute path of the file the camera writes to. It is set by createImageFile and kept across
     * recreation so that onActivityResult can import or delete that file.
     */
    String newPhotoPath;

    private Asset asset;

    /**
     * Choices handed to the model picker; updateModelValues rebuilds them whenever deviceType
     * changes.
     */
    String[] modelValues;

    /**
     * Stored device type string, or null when the spinner's first entry is selected.
     */
    String deviceType;

    String model;

    /**
     * Latitude and longitude are both null until a position is picked; the GPS text shows only
     * when both are set.
     */
    private Double latitude;

    private Double longitude;

    Date commissioningDate;

    Date maintenanceDate;

    private String status;

    /**
     * Null for a new asset; it is saved in instance state so that a recreated fragment reloads the
     * same record.
     */
    private Long assetDaoId;

    /**
     * Attachments already stored for the asset, or an empty list for a new one; the gallery shows
     * them before newAttachments.
     */
    private List<Attachment> attachments;

    /**
     * Attachments added in this session and not yet stored; onValidationSucceeded() writes them, cancelEditing deletes
     * their files.
     */
    private List<Attachment> newAttachments;

    boolean datePickerOpen = false;

    /**
     * Shared loader instance that GalleryAdapter uses to display attachment images.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Used by the picker touch listeners so the soft keyboard does not stay open over the activity
     * they start; a null input manager is ignored.
     */
    void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Formats the date with the device's date format setting; a null date clears the field.
     */
    void setDateText(EditText dateEdit, Date date) {
        if (date != null) {
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(getActivity());
            String value = dateFormat.format(date);
            dateEdit.setText(value);
        } else {
            dateEdit.setText(null);
        }
    }

    /**
     * Null-safe string equality: (null, null) gives true, ("A", null) and (null, "A") give false,
     * and otherwise String.equals decides.
     */
    boolean valuesEqual(String currentValue, String newValue) {
        if (currentValue == null && newValue == null)
            return true;

        if ((currentValue != null && newValue == null) || (currentValue == null && newValue != null))
            return false;

        return currentValue.equals(newValue);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param assetDaoId the DAO identifier of the asset to be edited.
     *                   For a new asset this can be null.
     *
     * @return A new instance of fragment AssetEditFragment.
     */
    public static AssetEditFragment newInstance(Long assetDaoId) {
        // With a null id no arguments are set, which onCreate reads as a new asset.
        AssetEditFragment fragment = new AssetEditFragment();
        if (assetDaoId != null) {
            Bundle args = new Bundle();
            args.putLong("ASSET_DAO_ID", assetDaoId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public AssetEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // -1 marks "no id", so an argument holding -1 is treated as a new asset.
            long daoId = getArguments().getLong("ASSET_DAO_ID", -1);
            if (daoId != -1)
                assetDaoId = daoId;
        }

        // A new asset starts with an empty stored-attachment list so that GalleryAdapter can count
        // it.
        if (assetDaoId != null)
            loadAsset(assetDaoId);
        else
            attachments = new ArrayList<>();

        // Must exist before the restore loop below, because addAttachment appends to it.
        newAttachments = new ArrayList<>();

        if (savedInstanceState != null) {

            // If the asset was already loaded from the arguments it is not queried again.
            // Otherwise it is loaded here, and the new-attachment list is reset and then refilled
            // from ATTACHMENT_FILES.
            if (savedInstanceState.containsKey("ASSET_DAO_ID")) {
                assetDaoId = savedInstanceState.getLong("ASSET_DAO_ID");
                if (asset == null) {
                    loadAsset(assetDaoId);
                    newAttachments = new ArrayList<>();
                }
            }

            // Values saved by onSaveInstanceState replace those just read from the asset, so
            // unsaved picks survive recreation. Keys exist only for non-null values, so an absent
            // key keeps the loaded value.
            newPhotoPath = savedInstanceState.getString("new_photo_path", null);
            deviceType = savedInstanceState.getString("TYPE", null);
            model = savedInstanceState.getString("MODEL", null);
            if (savedInstanceState.containsKey("LATITUDE"))
                latitude = savedInstanceState.getDouble("LATITUDE");
            if (savedInstanceState.containsKey("LONGITUDE"))
                longitude = savedInstanceState.getDouble("LONGITUDE");
            if (savedInstanceState.containsKey("COMMISSIONING_DATE"))
                commissioningDate = new Date(savedInstanceState.getLong("COMMISSIONING_DATE"));
            if (savedInstanceState.containsKey("MAINTENANCE_DATE"))
                maintenanceDate = new Date(savedInstanceState.getLong("MAINTENANCE_DATE"));
            status = savedInstanceState.getString("STATUS", null);
            // Only the file names of unsaved attachments are restored. addAttachment rebuilds each
            // record and skips any name whose file is missing or empty in the pictures directory.
            if (savedInstanceState.containsKey("ATTACHMENT_FILES")) {
                String[] files = savedInstanceState.getStringArray("ATTACHMENT_FILES");
                for (String file : files) {
                    addAttachment(file);
                }
            }
        }

        validator = new com.mobsandgeeks.saripaar.Validator(this);
        validator.setValidationListener(this);
        // Lets onCreateOptionsMenu add the save action to the menu.
        setHasOptionsMenu(true);
    }

    private void loadAsset(Long daoId) {

        // Fails with an exception when no asset has this DAO id.
        asset = DataManager.getInstance().getDaoSession().getAssetDao().queryBuilder().where(AssetDao.Properties
                .DaoId.eq(daoId)).uniqueOrThrow();
        // Copies the asset's values into the working fields that the pickers change and
        // onValidationSucceeded writes back.
        deviceType = asset.getDeviceType();
        model = asset.getModel();
        latitude = asset.getLatitude();
        longitude = asset.getLongitude();
        commissioningDate = asset.getCommissioningDate();
        maintenanceDate = asset.getMaintenanceDate();
        status = asset.getStatus();
        attachments = asset.getAttachmentList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written, so onCreate can detect a missing value with
        // containsKey.
        if (newPhotoPath != null)
            outState.putString("new_photo_path", newPhotoPath);

        if (assetDaoId != null)
            outState.putLong("ASSET_DAO_ID", assetDaoId);

        if (deviceType != null)
            outState.putString("TYPE", deviceType);

        if (model != null)
            outState.putString("MODEL", model);

        if (latitude != null)
            outState.putDouble("LATITUDE", latitude);

        if (longitude != null)
            outState.putDouble("LONGITUDE", longitude);

        if (commissioningDate != null)
            outState.putLong("COMMISSIONING_DATE", commissioningDate.getTime());

        if (maintenanceDate != null)
            outState.putLong("MAINTENANCE_DATE", maintenanceDate.getTime());

        if (status != null)
            outState.putString("STATUS", status);

        // Stored attachments reload with the asset, so only the file names of new ones need
        // saving.
        if (newAttachments.size() > 0) {
            String[] files = new String[newAttachments.size()];
            for (int i = 0; i < newAttachments.size(); i++) {
                files[i] = newAttachments.get(i).getLocalFileName();
            }
            outState.putStringArray("ATTACHMENT_FILES", files);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asset_edit, container, false);

        deviceNameEdit = (EditText) view.findViewById(R.id.asset_details_name_edit);
        deviceNameEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        locationEdit = (EditText) view.findViewById(R.id.asset_details_location_edit);
        locationEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        gpsEdit = (EditText) view.findViewById(R.id.asset_details_gps_edit);
        gpsEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        // Fills the GPS field from the latitude and longitude that onCreate loaded or restored.
        updateGpsText();
        gpsEdit.setOnTouchListener(new GpsPickerTouchListener(this));

        typeSpinner = (Spinner) view.findViewById(R.id.asset_details_type_edit);
        typeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.siemens_spinner,
                getResources().getStringArray(R.array.asset_device_type_values)));
        typeSpinner.setOnItemSelectedListener(new DeviceTypeSelectionListener(this));
        // The spinner reports its selection to DeviceTypeSelectionListener, which clears the model
        // when the selected value differs from deviceType. A type that is not in the array falls
        // back to entry 0, which is read as null and so clears the model.
        updateDeviceTypeSelection();

        // Built before the model field gets its touch listener, which passes modelValues to the
        // picker.
        updateModelValues();
        modelEdit = (EditText) view.findViewById(R.id.asset_details_model_edit);
        modelEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        modelEdit.setOnTouchListener(new ModelSelectionTouchListener(this));
        updateModelText();

        serialEdit = (EditText) view.findViewById(R.id.asset_details_serial_edit);
        serialEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        commissioningDateEdit = (EditText) view.findViewById(R.id.asset_details_commissioning_date_edit);
        commissioningDateEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        CommissioningDateSetListener commissioningDateSetListener = new CommissioningDateSetListener(this);
        commissioningDateEdit.setOnTouchListener(new CommissioningDateTouchListener(this, commissioningDateSetListener));

        maintenanceDateEdit = (EditText) view.findViewById(R.id.asset_details_maintenance_date_edit);
        maintenanceDateEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));
        MaintenanceDateSetListener maintenanceDateSetListener = new MaintenanceDateSetListener(this);
        maintenanceDateEdit.setOnTouchListener(new MaintenanceDateTouchListener(this, maintenanceDateSetListener));

        doneByEdit = (EditText) view.findViewById(R.id.asset_details_done_by_edit);
        doneByEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));

        worksTypeEdit = (EditText) view.findViewById(R.id.asset_details_type_of_works_edit);
        worksTypeEdit.setTypeface(FontCache.getRomanTypeface(getActivity()));

        statusSpinner = (Spinner) view.findViewById(R.id.asset_details_status_edit);
        statusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.siemens_spinner,
                getResources().getStringArray(R.array.asset_status_names)));
        // getStatusIndex searches asset_status_values while the spinner shows asset_status_names,
        // so both arrays must list statuses at the same positions. An unknown or null status
        // selects entry 0, which saves as null.
        int position = getStatusIndex(status);
        if (position != -1)
            statusSpinner.setSelection(position);
        else {
            statusSpinner.setSelection(0);
        }

        Button takePictureButton = (Button) view.findViewById(R.id.asset_details_take_picture_button);
        // On a device without a camera the button is hidden.
        if (!getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA))
            takePictureButton.setVisibility(View.GONE);
        takePictureButton.setOnClickListener(new TakePictureClickListener(this));

        setupGallery(view);
        // For an existing asset the stored texts fill the fields; a new asset only gets the
        // location that was last saved.
        if (asset != null) {
            deviceNameEdit.setText(asset.getDeviceName());
            locationEdit.setText(asset.getLocationName());
            serialEdit.setText(asset.getSerialNumber());
            setDateText(commissioningDateEdit, asset.getCommissioningDate());
            setDateText(maintenanceDateEdit, asset.getMaintenanceDate());
            doneByEdit.setText(asset.getDoneBy());
            worksTypeEdit.setText(asset.getTypeOfWorks());
        } else {
            SharedPreferences preferences = SiaraApplication.getInstance().getPreferences();
            locationEdit.setText(preferences.getString("LAST_USED_LOCATION", null));
        }

        return view;
    }

    private void setupGallery(View parentView) {
        gallery = (Gallery) parentView.findViewById(R.id.asset_details_gallery_edit);
        // Called again after a photo import, so that a fresh adapter picks up the longer
        // newAttachments list.
        gallery.setAdapter(new GalleryAdapter());
        gallery.setOnItemClickListener(new NoOpItemClickListener(this));
    }

    /**
     * Creates an empty JPEG file in the external pictures directory for the camera to write into.
     * createTempFile puts a unique number between the "JPEG_<timestamp>_" prefix and ".jpg", so
     * two shots in the same second still get different names.
     */
    final File createImageFile() throws IOException {
        File imageFile = null;

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = SiaraApplication.getInstance().getExternalPicturesDir();
        imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imageFile.deleteOnExit();

        // onActivityResult reads this path to import the photo or delete the file.
        newPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Copies the camera file into the app's pictures directory under the same name, removes the
     * original, and registers the copy through addAttachment. A null path or an empty file adds
     * nothing.
     */
    private void importPictureFile(String newPhotoPath) throws IOException {
        if (newPhotoPath == null) {
            Logger.error("siara", "The file path to the image is null.");
            return;
        }

        Logger.debug("siara", "Add attachment from " + newPhotoPath);
        File imageFile = new File(newPhotoPath);

        if (imageFile.length() == 0) {
            Logger.error("siara", "New picture is empty, size = 0");
            return;
        }

        File imagesDir = SiaraApplication.getInstance().getPicturesDir();
        File destFile = new File(imagesDir, imageFile.getName());
        Logger.debug("siara", "Copying file from %s to %s",
                imageFile.getAbsolutePath(), destFile.getAbsolutePath());
        // The source channel is opened before the try block; the finally block closes both
        // channels even when the copy throws.
        FileChannel src = new FileInputStream(imageFile).getChannel();
        FileChannel dst = null;
        try {
            dst = new FileOutputStream(destFile).getChannel();
            src.transferTo(0, src.size(), dst);
        } finally {
            if (src != null) {
                src.close();
            }

            if (dst != null) {
                dst.close();
            }
        }

        Logger.debug("siara", "Deleting public picture file.");
        // If the original cannot be deleted now, its deletion is deferred to VM exit.
        if (!imageFile.delete()) {
            imageFile.deleteOnExit();
        }

        addAttachment(destFile.getName());
    }

    /**
     * Looks the file up by name in the pictures directory, so it serves both fresh imports and
     * names restored from instance state.
     */
    private void addAttachment(String fileName) {
        if (fileName == null) {
            Logger.error("siara", "The file name of the image is null.");
            return;
        }

        File imagesDir = SiaraApplication.getInstance().getPicturesDir();
        File imageFile = new File(imagesDir, fileName);
        Logger.debug("siara", "Add attachment from %s", imageFile.getAbsolutePath());

        // File.length() is also 0 for a missing file, so missing and empty files are both skipped.
        if (imageFile.length() == 0) {
            Logger.error("siara", "New picture is empty, size = 0");
            return;
        }

        Attachment attachment = new Attachment();
        attachment.setLocalFileName(imageFile.getName());
        attachment.setContentType("image/jpg");
        attachment.setName(imageFile.getName());
        attachment.setSize(imageFile.length());
        attachment.setCreationDate(new Date());
        attachment.setModificationDate(new Date());
        // Marked modified so that onValidationSucceeded() inserts it; it has no DAO id until then.
        attachment.setModified(true);
        newAttachments.add(attachment);
    }

    private void updateGpsText() {
        String gpsText = null;
        if (latitude != null && longitude != null) {
            // Example: 48.1 and 11.5 give "48.100000/11.500000" in a locale that uses a dot as
            // decimal separator. With only one coordinate set, the field is cleared.
            gpsText = String.format("%f/%f", latitude, longitude);
        }
        gpsEdit.setText(gpsText);
    }

    /**
     * Selects deviceType in the spinner by its position in the value array, or entry 0 (no type)
     * when it is absent.
     */
    private void updateDeviceTypeSelection() {
        int position = indexOf(deviceType, getResources().getStringArray(R.array.asset_device_type_values));
        if (position != -1)
            typeSpinner.setSelection(position);
        else {
            typeSpinner.setSelection(0);
        }
    }

    private void updateModelText() {
        modelEdit.setText(ResourceUtils.getResourceString(getActivity(), model));
    }

    /**
     * Request codes match those used by the touch listeners: 1 is the model picker, 2 the GPS
     * picker, and 3 the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: // model selection
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen entry under "selectedValue".
                    model = data.getStringExtra("selectedValue");
                    updateModelText();

                    // also update the device type if it has not been selected yet or if it is "Other"
                    // find the device type from the model
                    if (deviceType == null || deviceType.equals("Other")) {
                        // Example: picking a model from the medium-voltage list while the type is
                        // null sets the type to entry 2 of the device type array. An unknown model
                        // or "Other" yields null.
                        deviceType = deviceTypeForModel(model);
                        updateDeviceTypeSelection();
                    }
                }
                break;

            case 2: // gps picker
                if (resultCode == Activity.RESULT_OK) {
                    // A result without coordinates keeps the current position.
                    GeoPoint location = (GeoPoint) data.getSerializableExtra("picked_gps_coordinates");
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        updateGpsText();
                    }
                }
                break;

            case 3: // take picture
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The gallery is rebuilt only after a successful import; an IO failure is
                        // logged and the form stays unchanged.
                        importPictureFile(newPhotoPath);
                        setupGallery(getView());
                    } catch (IOException e) {
                        Logger.logExceptionWithMessage("siara", e, "Cannot add new attachment");
                    }
                } else {
                    // On cancel the camera's target file is removed, or deleted at VM exit if
                    // removal fails.
                    Logger.debug("siara", "Take picture canceled. Will delete temp file.");
                    File imageFile = new File(newPhotoPath);
                    if (imageFile.exists()) {
                        if (!imageFile.delete()) {
                            imageFile.deleteOnExit();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves listener null, and saving then throws in onValidationSucceeded.
        if (activity instanceof OnAssetEditListener) {
            listener = (OnAssetEditListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.asset_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Returns true only for the save item, leaving other items to the activity.
        boolean applied = false;
        if (menuItem.getItemId() == R.id.action_asset_edit_save) {
            saveAsset();
            applied = true;
        }
        return applied;
    }

    /**
     * Hides the keyboard first; the form values are written in onValidationSucceeded().
     */
    private void saveAsset() {
        ((BaseActivity) getActivity()).hideSoftKeyboardForView(getView());
        validator.validate();
    }

    /**
     * Only removes the files of new attachments that never got a DAO id. Nothing is written to the
     * database, and the in-memory lists stay as they are.
     */
    public void cancelEditing() {
        Logger.debug("siara", "Canceling asset editing.");
        // delete the new attachments
        for (Attachment attachment : newAttachments) {
            if (attachment.getDaoId() == null && attachment.getLocalFileName() != null) {
                File attachmentFile = attachment.getFile();
                Logger.debug("siara", "Deleting temporary attachment file at %s",
                        attachmentFile.getAbsolutePath());
                if (attachmentFile.exists()) {
                    if (!attachmentFile.delete()) {
                        attachmentFile.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to be notified when the edited asset has been saved.
     */
    public interface OnAssetEditListener {

        public void onAssetSaved(Asset asset);
    }

    @Override
    public void onValidationSucceeded() {
        // Checked before any field is copied, so a host without the listener causes no partial
        // save.
        if (listener == null) {
            Logger.error("siara", "No OnAssetEditListener available.");
            throw new RuntimeException("No OnAssetEditListener available.");
        }

        if (asset == null) {
            // A new asset belongs to the current user.
            asset = new Asset();
            asset.setUserId(SiaraApplication.getInstance().getCurrentUser().getId());
        }
        asset.setDeviceName(deviceNameEdit.getText().toString());
        asset.setLocationName(locationEdit.getText().toString());
        // save the last used location to recommend it the next time the user adds a device
        SiaraApplication.getInstance().getPreferences().edit().
                putString("LAST_USED_LOCATION", asset.getLocationName()).apply();
        asset.setLatitude(latitude);
        asset.setLongitude(longitude);

        String[] deviceTypeValues = getResources().getStringArray(R.array.asset_device_type_values);
        int selectedPosition = typeSpinner.getSelectedItemPosition();
        // Entry 0 of the type spinner stores null; for example, position 3 stores entry 3 of
        // asset_device_type_values.
        String selVal = selectedPosition == 0 ? null : deviceTypeValues[selectedPosition];
        asset.setDeviceType(selVal);
        // Model, position and dates come from the working fields set by the pickers, not from the
        // text widgets.
        asset.setModel(model);
        asset.setSerialNumber(serialEdit.getText().toString());
        asset.setCommissioningDate(commissioningDate);
        asset.setMaintenanceDate(maintenanceDate);
        asset.setDoneBy(doneByEdit.getText().toString());
        asset.setTypeOfWorks(worksTypeEdit.getText().toString());

        String[] statusValues = getResources().getStringArray(R.array.asset_status_values);
        selectedPosition = statusSpinner.getSelectedItemPosition();
        // Position 0 stores null; other positions read asset_status_values, which must line up
        // with the names shown.
        if (selectedPosition == 0)
            asset.setStatus(null);
        else
            asset.setStatus(statusValues[selectedPosition]);

        asset.setModified(true);
        asset.setModificationDate(new Date());

        // The asset is inserted or updated before the loop below, so that a new asset has a DAO id
        // to give its attachments.
        if (asset.getDaoId() == null) {
            asset.setCreationDate(new Date());
            DataManager.getInstance().getDaoSession().getAssetDao().insert(asset);
        } else {
            asset.getDao().update(asset);
        }

        for (Attachment attachment : newAttachments) {
            attachment.setAssetDaoId(asset.getDaoId());
            // Attachments from addAttachment are marked modified and have no DAO id, so they are
            // inserted; modified ones that already have an id are updated.
            if (attachment.isModified() && attachment.getDaoId() == null) {
                DataManager.getInstance().getDaoSession().getAttachmentDao().insert(attachment);
            } else if (attachment.isModified()) {
                DataManager.getInstance().getDaoSession().getAttachmentDao().update(attachment);
            }
        }

        // Called only after the asset and all its attachment rows are written.
        listener.onAssetSaved(asset);
    }

    @Override
    public void onValidationFailed(View view, com.mobsandgeeks.saripaar.Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        // A failing text field gets an inline error and focus; any other view gets a toast.
        if (view instanceof android.widget.EditText) {
            view.requestFocus();
            ((android.widget.EditText) view).setError(message);
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists stored attachments first, then new ones. Example: 2 stored and 1 new give a count of
     * 3, and position 2 maps to newAttachments.get(0).
     */
    class GalleryAdapter extends BaseAdapter {

        private GalleryAdapter() {
        }

        @Override
        public int getCount() {
            return attachments.size() + newAttachments.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < attachments.size())
                return attachments.get(position);
            else
                return newAttachments.get(position - attachments.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; otherwise it inflates the gallery item layout.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_gallery_image, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_item_image);
            final ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.gallery_item_progress);
            spinner.setVisibility(View.GONE);

            Attachment attachment = (Attachment) getItem(position);

            // Each state without an image (loading, empty URI or failure) shows the secondary
            // background colour. The attachment goes to the downloader as its extra, and RGB_565
            // uses 2 bytes per pixel instead of the 4 of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.app_secondary_bg_color)
                    .showImageForEmptyUri(R.color.app_secondary_bg_color)
                    .showImageOnFail(R.color.app_secondary_bg_color)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .extraForDownloader(attachment)
                    .build();

            imageLoader.displayImage(attachment.getDownloadURL(), imageView, options, new ProgressImageLoadingListener(this,
                    spinner));

            return convertView;
        }
    }

    /**
     * Returns the position of status in asset_status_values, or -1 when status is null or not
     * found.
     */
    private int getStatusIndex(String status) {
        if (status != null) {
            String[] statusNames = getResources().getStringArray(R.array.asset_status_values);
            for (int i = 0; i < statusNames.length; i++) {
                if (statusNames[i].equals(status))
                    return i;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Exact-match search that returns -1 for a null value or when nothing matches.
     */
    private int indexOf(String value, String[] stringArray) {
        if (value != null) {
            for (int i = 0; i < stringArray.length; i++) {
                if (stringArray[i].equals(value))
                    return i;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Narrows the model choices to the list for the selected type; null, "Other" or any other
     * unmatched type get the combined list.
     */
    final void updateModelValues() {
        if (deviceType == null) {
            loadAllModelValues();
        } else {
            if (deviceType.equals("High Voltage"))
                modelValues = getResources().getStringArray(R.array.asset_model_high_voltage_values);
            else if (deviceType.equals("Medium Voltage"))
                modelValues = getResources().getStringArray(R.array.asset_model_medium_voltage_values);
            else if (deviceType.equals("Low Voltage"))
                modelValues = getResources().getStringArray(R.array.asset_model_low_voltage_values);
            else if (deviceType.equals("Transformers"))
                modelValues = getResources().getStringArray(R.array.asset_model_transformers_values);
            else { // "Other" type
                loadAllModelValues();
            }
        }
    }

    /**
     * Concatenates the four model lists in the fixed order high voltage, medium voltage, low
     * voltage, transformers. List.remove drops one occurrence per call, so the three calls below
     * take out three "Other" entries.
     */
    private void loadAllModelValues() {
        ArrayList<String> values = new ArrayList<>();
        values.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_high_voltage_values)));
        values.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_medium_voltage_values)));
        values.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_low_voltage_values)));
        values.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_transformers_values)));
        // remove the three "Other" entries
        values.remove("Other");
        values.remove("Other");
        values.remove("Other");
        modelValues = values.toArray(new String[values.size()]);
    }

    /**
     * Checks the model lists in the order high voltage, medium voltage, low voltage, transformers,
     * and returns the first matching family from device type entries 1 to 4. This relies on that
     * array listing the families in the same order; null, "Other" or no match give null.
     */
    private String deviceTypeForModel(String model) {
        if (model == null || model.equals("Other"))
            return null;

        String[] deviceTypeValues = getResources().getStringArray(R.array.asset_device_type_values);
        ArrayList<String> modelValues = new ArrayList<>();
        modelValues.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_high_voltage_values)));
        if (modelValues.contains(model))
            return deviceTypeValues[1];

        modelValues.clear();
        modelValues.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_medium_voltage_values)));
        if (modelValues.contains(model))
            return deviceTypeValues[2];

        modelValues.clear();
        modelValues.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_low_voltage_values)));
        if (modelValues.contains(model))
            return deviceTypeValues[3];

        modelValues.clear();
        modelValues.addAll(Arrays.asList(getResources().getStringArray(R.array.asset_model_transformers_values)));
        if (modelValues.contains(model))
            return deviceTypeValues[4];

        return null;
    }

}
