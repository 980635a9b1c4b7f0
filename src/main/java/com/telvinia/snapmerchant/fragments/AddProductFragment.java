/*
 * Lets a merchant enter a new product, pick its category, sub-category and unit from spinners,
 * attach an optional photo, and send it to the store's backend. Category data arrives once from a
 * web call and is parsed into lists that back the spinner adapters in place; spinner selections
 * then set the category, sub-category and unit fields that the submit path reads. On submit the
 * inputs are validated, and if a photo was picked it is uploaded first, with the add-product
 * request sent from the upload callback. The server's status string then picks the result dialog,
 * and only a success moves the user on.
 */
package com.telvinia.snapmerchant.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.api.retrofit.API;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.GSONCategorySubCategory;
import com.telvinia.snapmerchant.bean.SubCategory;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for both buttons and the selection listener for all three spinners,
 * so each callback dispatches on the view id.
 */
public class AddProductFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Form inputs for the product fields; validateProduct reads and trims them on every submit.
     */
    EditText productNameEditText, productBarcodeEditText, productSpEditText,productMrpEditText;
    Spinner productCategorySpinner, productSubCategorySpinner, productUomSpinner;
    Button productImageUploadButton;
    AppCompatButton submitButton;
    ImageView productImageView;
    /**
     * Each adapter is bound to one of the String lists below, so those lists must be cleared and
     * refilled in place rather than replaced for the spinners to see changes.
     */
    ArrayAdapter<String> categoriesAdapter, subCategoriesAdapter, uomAdapter;
    /**
     * Parsed category tree from the server, in the same order as categoriesList, so a category
     * spinner position indexes straight into it.
     */
    List<GSONCategorySubCategory> productCategoriesList = new ArrayList<>();
    /**
     * Sub-categories of the currently selected category, aligned by index with subCategoriesList
     * and the sub-category spinner.
     */
    ArrayList<SubCategory> productSubCategoriesList = new ArrayList<>();
    ArrayList<String> categoriesList = new ArrayList<>();
    ArrayList<String> subCategoriesList = new ArrayList<>();
    /**
     * Fixed unit choices; the selected one is stored in uom and sent as the product's "unit".
     */
    ArrayList<String> uomList = new ArrayList<>(Arrays.asList("PC", "KG", "L"));
    TextView productNameTV, productBarcodeTextView, productCategoryTextView, productSubCategoryTextView, productImageTextView, productSpTextView,productMrpTextView;
    /**
     * Values captured at submit time (name, barcode, prices) or by spinner selection (category,
     * sub-category, unit), later read when the request body is built.
     */
    String productName, productBarcode, category, productSubCategory, uom, productSalePrice,productMrp;
    /**
     * token comes from preferences and goes with every backend call; categoryId and
     * productSubCategoryId follow the spinner selections.
     */
    String token, categoryId, productSubCategoryId;
    Context context;
    SharedPreferences sharedPreferences;
    String storeTypeID, storeID;
    /**
     * Read from preferences with a default of 0; the image upload falls back to the parsed storeID
     * when it is still 0.
     */
    Long sbStoreId;
    ProgressDialog progressDialog;
    JSONArray jsonArray;

    /**
     * Shares the value 1 with LOAD_IMAGE.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the camera, used both for the permission request and for the capture
     * activity, and matched as case 0 in onRequestPermissionsResult.
     */
    private static int Caputre_IMAGE = 0;

    // When request for loading image from GALLERY is sent for permission
    private static int LOAD_IMAGE = 1;
    /**
     * Set to a Base64 copy of the picked image's JPEG bytes by both image paths, together with
     * bl_image.
     */
    public String productImageByte = null;
    boolean bl_image = false;

    /**
     * Null until an image upload reports SUCCESS, then the full image URL; a null value is sent to
     * the server as "NA".
     */
    String productImage = null;

    /**
     * The 180x180 scaled bitmap from the last gallery pick or camera capture; once it is set,
     * every later submit uploads it before adding the product.
     */
    Bitmap bitmapImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product, container, false);
        // Views must be bound before adapters and listeners are attached, and context must be set
        // before preferences are read and adapters built, since both use it.
        initial(view);
        jsonArray = new JSONArray();
        context = getActivity();
        getPreferenceValue();
        addListeners();

        //Intialize default value
        categoriesList.add("Select Categories");
        // Placeholders keep the spinners non-empty until categories arrive; setProductCategories
        // clears both lists once real data is parsed.
        subCategoriesList.add("Select SubCategories");
        setSpinnerAdapters();
        // The adapters must already exist here, because the asynchronous response notifies them
        // after it refills their lists.
        getProductCategories();
        return view;
    }

    private void initial(View view) {
        productNameTV = (TextView) view.findViewById(R.id.productNameTV);
        productNameEditText = (EditText) view.findViewById(R.id.productNameEditText);
        productBarcodeTextView = (TextView) view.findViewById(R.id.productBarcodeTextView);
        productBarcodeEditText = (EditText) view.findViewById(R.id.productBarcodeEditText);
        productCategoryTextView = (TextView) view.findViewById(R.id.productCategoryTextView);
        productCategorySpinner = (Spinner) view.findViewById(R.id.productCategorySpinner);
        productSubCategoryTextView = (TextView) view.findViewById(R.id.productSubCategoryTextView);
        productSubCategorySpinner = (Spinner) view.findViewById(R.id.productSubCategorySpinner);
        productUomSpinner = (Spinner) view.findViewById(R.id.productUomSpinner);
        productImageTextView = (TextView) view.findViewById(R.id.productImageTextView);
        productImageView = (ImageView) view.findViewById(R.id.productImageView);
        productImageUploadButton = (Button) view.findViewById(R.id.productImageUploadButton);
        productImageUploadButton.setOnClickListener(this);
        submitButton = (AppCompatButton) view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        productSpTextView = (TextView) view.findViewById(R.id.productSpTextView);
        productSpEditText = (EditText) view.findViewById(R.id.productSpEditText);
        productMrpTextView = (TextView) view.findViewById(R.id.productMrpTextView);
        productMrpEditText = (EditText) view.findViewById(R.id.productMrpEditText);
    }

    public void getProductCategories() {
        API retrofit = RetroClient.getRetroClient();
        // The call returns the raw JSON body as a String; parsing happens in setProductCategories
        // on the response callback.
        Call<String> call = retrofit.getAllCategoryService(token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body gives a retry toast; any parsing exception is only logged, so
                    // the spinners keep their placeholders.
                    if (response.body() != null) {
                        setProductCategories(response.body());
                    } else {
                        Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the error is only logged and the placeholder entries stay in
                // the spinners.
                t.printStackTrace();
            }
        });
    }

    /**
     * Parses the JSON array into the category tree with Gson, then rebuilds the category names and
     * the first category's sub-category names so the spinners start in a consistent state.
     */
    private void setProductCategories(String categoriesJsonArray) {
        Type listType = new TypeToken<ArrayList<GSONCategorySubCategory>>() {
        }.getType();
        Gson gson = new Gson();
        productCategoriesList = gson.fromJson(categoriesJsonArray, listType);
        // A null or empty parse result leaves the placeholders and the old lists untouched.
        if (productCategoriesList != null && !productCategoriesList.isEmpty()) {
            categoriesList.clear();
            subCategoriesList.clear();
            for (GSONCategorySubCategory categorySubCategory : productCategoriesList) {
                categoriesList.add(categorySubCategory.getCategoryDescription());
            }


            // The spinner starts at position 0, so the first category's sub-categories are loaded
            // up front and its first sub-category id is taken as the default.
            productSubCategoriesList = productCategoriesList.get(0).getSubCategories();
            if (productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
                for (SubCategory subCategory : productSubCategoriesList) {
                    subCategoriesList.add(subCategory.getSubCategoryDescription());
                }
                productSubCategoryId = productSubCategoriesList.get(0).getSubCategoryId();
                subCategoriesAdapter.notifyDataSetChanged();
            }
            categoriesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each adapter wraps the field list object itself, which is why the lists are later mutated
     * and followed by notifyDataSetChanged instead of being reassigned.
     */
    private void setSpinnerAdapters() {
        categoriesAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, categoriesList);
        categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productCategorySpinner.setAdapter(categoriesAdapter);

        subCategoriesAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, subCategoriesList);
        subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSubCategorySpinner.setAdapter(subCategoriesAdapter);

        uomAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, uomList);
        uomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productUomSpinner.setAdapter(uomAdapter);
    }

    private void addListeners() {
        productCategorySpinner.setOnItemSelectedListener(this);
        productSubCategorySpinner.setOnItemSelectedListener(this);
        productUomSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Reads the login-time values this screen needs; an absent storeId gives an empty string.
     */
    private void getPreferenceValue() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        storeTypeID = sharedPreferences.getString("storeTypeID", null);
        storeID = sharedPreferences.getString("storeId", "");
        // Strips square brackets from the stored id, so a stored value of "[42]" becomes "42"
        // before it is parsed as a number.
        storeID = storeID.replaceAll("\\[", "").replaceAll("\\]", "");
        sbStoreId = sharedPreferences.getLong("sbStoreId", 0);
        token = sharedPreferences.getString("token", "");
    }

    /**
     * Reuses the same dialog if one is already showing (dismissing then reshowing it), otherwise
     * creates a new one, so back-to-back calls leave a single non-cancelable spinner on screen.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("Please Wait..");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the add-product response body to a dialog: "SUCCESS" and "BARCODE_EXISTS" are matched
     * ignoring case, and anything else is shown as a failure.
     */
    private void showAlertSuccess(final String status) {
        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        String message, title;
        if (status.equalsIgnoreCase("SUCCESS")) {
            message = "Product added successfully";
            title = "Confirmation";
        } else if (status.equalsIgnoreCase("BARCODE_EXISTS")) {
            message = "Barcode already exists";
            title = "Warning";
        } else {
            message = "Failed";
            title = "Error";
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);


        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Only the success dialog navigates away, replacing this screen with the product
                // list; warnings and errors leave the form filled in for correction.
                if (title.equalsIgnoreCase("Confirmation")) {
                    ProductsGroupFragment productsGroupFragment = new ProductsGroupFragment();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, productsGroupFragment).commit();
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Category and sub-category positions index straight into the parsed lists, which relies
        // on the name lists having been built in the same order.
        switch (parent.getId()) {
            case R.id.productCategorySpinner:
                // Before categories load, the only entry is the placeholder and
                // productCategoriesList is empty, so a selection of it is ignored here.
                if (productCategoriesList != null && !productCategoriesList.isEmpty()) {
                    GSONCategorySubCategory categorySubCategory = productCategoriesList.get(position);
                    category = categorySubCategory.getCategoryDescription();
                    categoryId = categorySubCategory.getCategoryId();
                    // Changing the category rebuilds the sub-category spinner and resets the
                    // chosen sub-category to the new category's first entry, so a stale
                    // sub-category from another category is never kept.
                    productSubCategoriesList = productCategoriesList.get(position).getSubCategories();
                    if (productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
                        subCategoriesList.clear();
                        for (SubCategory subCategory : productSubCategoriesList) {
                            subCategoriesList.add(subCategory.getSubCategoryDescription());
                        }
                        productSubCategory = productSubCategoriesList.get(0).getSubCategoryDescription();
                        productSubCategoryId = productSubCategoriesList.get(0).getSubCategoryId();
                        subCategoriesAdapter.notifyDataSetChanged();
                    } else {
                        // A category without sub-categories: none to show or send
                        subCategoriesList.clear();
                        productSubCategory = null;
                        productSubCategoryId = "";
                        subCategoriesAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.productSubCategorySpinner:
                // Guards against selections made while the list is empty, for example while only
                // the placeholder is shown.
                if(productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
                    SubCategory subCategory = productSubCategoriesList.get(position);
                    productSubCategory = subCategory.getSubCategoryDescription();
                    productSubCategoryId = subCategory.getSubCategoryId();
                }
                break;
            case R.id.productUomSpinner:
                if(!uomList.isEmpty()) {
                    uom = uomList.get(position);
                }
                break;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*--------------Upload Image Start------------------
    --------------------------------------------------*/

    public void loadImageFromGallery() {
        // Without READ_EXTERNAL_STORAGE this only asks for permission and returns; the picker is
        // then opened from onRequestPermissionsResult if the first requested permission is
        // granted. Below Android M nothing is requested.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request user permission to load image from gallery

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOAD_IMAGE);
            }
            return;
        } else {

            // Starting Intent to pick image from gallery

            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // LOAD_IMAGE is also the code checked in onActivityResult to route the result to the
            // gallery branch.
            startActivityForResult(intent, LOAD_IMAGE);
        }
    }

    public void captureImage() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before the camera opens;
        // otherwise permissions are requested and the capture is started from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request user permission to capture image with the camera

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Caputre_IMAGE);
            }
            return;
        } else {
            // Starting Intent to capture image with the camera
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, Caputre_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Case labels 0 and 1 are the values of Caputre_IMAGE and LOAD_IMAGE; changing those
        // fields means changing these labels too.
        switch (requestCode) {
            case 0:
                // Only the first result is checked, which is CAMERA in the camera request and
                // READ_EXTERNAL_STORAGE in the gallery request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, Caputre_IMAGE);
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, LOAD_IMAGE);
                }
                break;
        }
    }


    /*override a method that comes with intents to get an image back to use in app*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        try {
            // The gallery branch needs both RESULT_OK and a returned intent; the camera branch
            // below checks the result code itself so that it can report cancel and failure
            // separately.
            if (requestCode == LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != intent) {
                Uri selectedImage = intent.getData();

                /*get a string link to the image*/
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Looks up the picked image's file path through the DATA column, then decodes the
                // file directly from that path.
                Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                /*load the image into a bitmap, show it, then encode a scaled copy into bytes */
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                // The view shows the full decoded image, while only a scaled copy is kept for
                // upload.
                productImageView.setImageBitmap(bitmap);
                // Scaling ignores aspect ratio, so a 4000x3000 photo becomes a 180x180 square;
                // this copy is what validateProduct uploads.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 180, 180, false);
                bitmapImage = scaled;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byte_arr = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output.
                productImageByte = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                bl_image = true;

            } else if (requestCode == Caputre_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // With no output file given to the capture intent, the camera app returns
                        // a small thumbnail bitmap in the "data" extra.
                        Bitmap captureBitmap = (Bitmap) intent.getExtras().get("data");

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 100;
                        // Scaled to the same 180x180 size as the gallery path, and this copy is
                        // both shown and kept for upload.
                        Bitmap scaled = Bitmap.createScaledBitmap(captureBitmap, 180, 180, false);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] byte_arr = byteArrayOutputStream.toByteArray();
                        productImageByte = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                        bl_image = true;
                        productImageView.setImageBitmap(scaled);
                        bitmapImage = scaled;
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(context, "User cancelled image capture", Toast.LENGTH_SHORT).show();
                } else {
                    // Image capture failed, advise user
                    Toast.makeText(context, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // For example, a picked gallery image without a readable file gives no bitmap to scale
            Toast.makeText(context, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
        }

    }
    /*-----------------Upload Image End-----------------
    ----------------------------------------------------*/

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id decides between validating the form and
        // offering an image source.
        switch (view.getId()) {
            case R.id.submitButton:
                validateProduct();
                break;

            case R.id.productImageUploadButton:
                // The positive button starts the camera path and the negative button starts the
                // gallery path, and each does its own permission check.
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Upload product image from!");
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Camera",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                captureImage();
                            }
                        });
                alertDialog.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadImageFromGallery();
                    }
                });
                android.app.AlertDialog alert11 = alertDialog.create();
                alert11.show();
                break;
        }
    }

    /**
     * Collects and checks every field, setting an error on each bad one rather than stopping at
     * the first, and sends only when all checks pass.
     */
    private void validateProduct() {
        boolean status = true;
        productName = productNameEditText.getText().toString().trim();
        // The listed symbols are removed from the name before the pattern check, so "Milk (1L)" is
        // submitted as "Milk 1L", and only an apostrophe can trigger the name's special-character
        // error.
        productName = productName.replaceAll("[)(=+!@#$%^&*~_-]", "");
        productBarcode = productBarcodeEditText.getText().toString().trim();
        // A lone "." (a decimal field lets it through) is no price, so it counts as empty
        productSalePrice = productSpEditText.getText().toString().trim().replaceAll("^\\.$", "");
        productMrp = productMrpEditText.getText().toString().trim().replaceAll("^\\.$", "");

        Pattern pt = Pattern.compile("[)(=+!@#$%^&*~_-]");
        Matcher m = pt.matcher(productName);
        Matcher barCodePattern = pt.matcher(productBarcode);

        if (productName.isEmpty()) {
            productNameEditText.setError("Enter product name");
            status = false;
        }
        if (m.find() || productName.contains("'")) {
            productNameEditText.setError("Special characters not allowed");
            status = false;
        }
        if (productBarcode.isEmpty()) {
            productBarcodeEditText.setError("Enter product barcode");
            status = false;
        }
        // Unlike the name, the barcode is not stripped, so "AB-12" is rejected with a
        // special-character error.
        if (barCodePattern.find() || productBarcode.contains("'")) {
            productBarcodeEditText.setError("Special characters not allowed");
            status = false;
        }
        if (productSalePrice.isEmpty()) {
            productSpEditText.setError("Enter product sale price");
            status = false;
        }
        if (productMrp.isEmpty()) {
            productMrpEditText.setError("Enter product mrp");
            status = false;
        }
        // The price comparison runs only when both prices are present; equal prices pass, while an
        // MRP of 100 with a sale price of 120 is rejected.
        if(!productMrp.isEmpty() && !productSalePrice.isEmpty()){

            double mrp = Double.parseDouble(productMrp);
            double salePrice = Double.parseDouble(productSalePrice);

            if(mrp<salePrice)
            {
                Toast.makeText(getActivity(), "Sale price should less than mrp", Toast.LENGTH_LONG).show();
                status = false;
            }

        }
        if (status) {
            // With an image the add-product call is made from the upload callback, so the returned
            // image URL can be included; without one it is sent at once and the image URL goes as
            // "NA".
            if(bitmapImage != null) {
                productImageSync(productBarcode, bitmapImage);
            }else{
                callAddProductWebService( productName,  productBarcode, productSalePrice,productMrp);
            }
        }
    }

    /**
     * this method syncs product image from store i.e mobile and hits the api to save
     * @param barCode
     * @param bitmap
     */
    private void productImageSync( String barCode,Bitmap bitmap) {
        // The bitmap is written to a cache file named after the barcode, then sent as a multipart
        // part with the form field "files" and the barcode as its filename.
        if(bitmap != null){
            try {
                String imageName = barCode+".jpg";
                File imageFile = new File(context.getCacheDir(), imageName);
                imageFile.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Re-encodes the already scaled bitmap at JPEG quality 70 for the upload file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

                MultipartBody.Part uploadImageMPB = MultipartBody.Part.createFormData("files", barCode, RequestBody.create(MediaType.parse("image/*"), imageFile));
                callSyncImageWebService(uploadImageMPB);
            }catch (Exception e){
                // Any failure writing the file or building the part is only logged, so neither the
                // upload nor the product is sent.
                e.printStackTrace();
            }
        }
    }

    private void callSyncImageWebService(MultipartBody.Part uploadImageMPB) {

        // A stored sbStoreId of 0 means none was saved, so the bracket-stripped storeID is parsed
        // to a number in its place.
        if(sbStoreId == 0){
            sbStoreId = Long.valueOf(storeID);
        }
        if (MerchantAppUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog();
            // Uses a separate client built on the image-sync base URL from resources, not the main
            // API client.
            API retrofit = RetroClient.getImageSyncRetroClient(getResources().getString(R.string.image_sync_url));
            Call<ResponseBody> call = retrofit.syncImage(sbStoreId, uploadImageMPB);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    closeDialog();
                {
                        // Expects a JSON array whose first object carries "status" and, on
                        // SUCCESS, a relative "imageUrl" that is appended to the image host prefix
                        // from resources.
                        if (response != null && response.body() != null) {

                            try {
                                // The body stream is read once into a string here; the JSON is
                                // parsed from that string.
                                String json = response.body().string();
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("SUCCESS")) {
                                        String imageUrl = jsonObject.getString("imageUrl");
                                        productImage = getResources().getString(R.string.image_host_url)+ imageUrl;
                                    }
                                    // The product is added even if the upload status was not
                                    // SUCCESS, in which case productImage keeps whatever value it
                                    // already had. An empty array or a parse error stops here
                                    // without adding it.
                                    callAddProductWebService( productName,  productBarcode, productSalePrice,productMrp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On upload failure the dialog is closed and no add-product call follows.
                    closeDialog();
                }
            });
        } else {
            MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
        }
    }

    /**
     * Sends the product as a JSON body along with the token; the parameters carry the submit-time
     * values, while category, unit and ids come from the spinner-selected fields.
     */
    private void callAddProductWebService(String productName, String productBarcode, String productSalePrice, String productMrp) {

        if (MerchantAppUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog();
            API retrofit = RetroClient.getRetroClient();
            // A null productImage, meaning no successful upload, is sent as the literal "NA".
            Call<String> call = retrofit.addProductService(token, addProductParams(storeID, productName, category, productBarcode, productSubCategory, productImage==null?"NA":productImage, uom, productSalePrice, productMrp, categoryId, productSubCategoryId));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    closeDialog();
                    {
                        // The plain-text body is the status shown by showAlertSuccess; an
                        // unsuccessful HTTP response or an empty body only closes the progress
                        // dialog.
                        if (response.isSuccessful() && response.body() != null) {
                            String res = response.body();
                            showAlertSuccess(res);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    closeDialog();
                }
            });
        } else {
            MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
        }
    }

    /**
     * Builds the JSON the add-product endpoint takes: the name fills both title and description,
     * and prices and the store id are sent as numbers, not strings.
     */
    private RequestBody addProductParams(String storeId,String productTitle, String category, String productBarcode, String productSubCategory, String productImage, String uom, String productSalePrice,String mrp, String categoryId, String productSubCategoryId) {

       JSONObject jsonObject = new JSONObject();
        try{
            // If storeId is not a number, parseLong throws, the catch logs it, and the body is
            // sent with no fields, since storeId is the first one put.
            jsonObject.put("storeId",Long.parseLong(storeId));
            jsonObject.put("title",productTitle);
            jsonObject.put("description",productTitle);
            jsonObject.put("subcategoryId",productSubCategoryId);
            jsonObject.put("barcode",productBarcode);
            jsonObject.put("unit",uom);
            jsonObject.put("imgUrl",productImage);
            // validateProduct has already turned a lone "." into an empty price and rejected empty
            // prices, so these parse the trimmed text of the price fields.
            jsonObject.put("sellPrice",Double.parseDouble(productSalePrice));
            jsonObject.put("mrp",Double.parseDouble(mrp));
            jsonObject.put("articleId","");
            jsonObject.put("isGdb",false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

}
