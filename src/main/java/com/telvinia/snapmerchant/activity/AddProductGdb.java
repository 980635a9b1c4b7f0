/*
 * Activity for adding a product to the merchant's store from product data passed in the launching
 * intent. It fills the form from the intent and loads the category tree, which pre-selects the
 * category and subcategory matching the intent's subcategory id. The user can attach a camera or
 * gallery image, and submitting validates the name and prices. A product with an image first
 * uploads it and posts the product once the upload answers; otherwise the product is posted
 * directly. The final request reads shared fields set along the way (uom, productImage,
 * productSubCategoryId, storeID), so spinner callbacks and the upload response decide what is
 * sent.
 */
package com.telvinia.snapmerchant.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.GSONCategorySubCategory;
import com.telvinia.snapmerchant.bean.SubCategory;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
 * Serves as the selection listener for all three spinners and the click listener for the image and
 * submit buttons, telling them apart by view id.
 */
public class AddProductGdb extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	TextView productNameTV, productBarcodeTextView, productCategoryTextView, productSubCategoryTextView, productImageTextView;
	TextView productSpTextView, productMrpTextView;
	EditText productNameEditText, productBarcodeEditText;
	Spinner productCategorySpinner, productSubCategorySpinner, productUomSpinner;
	ImageView productImageView;
	Button productImageUploadButton;
	ImageView backButton;
	EditText productSpEditText, productMrpEditText;

	AppCompatButton submitButton;

	/**
	 * These request codes (0 and 1) are used both for permission requests and for activity
	 * results, and onRequestPermissionsResult matches them as the literals 0 and 1.
	 */
	private static int Caputre_IMAGE = 0;
	private static int LOAD_IMAGE = 1;
	private static int RESULT_LOAD_IMAGE = 1;

	Context context;
	/**
	 * Parsed category tree. The category spinner's position indexes into it because categoriesList
	 * is filled in the same order.
	 */
	List<GSONCategorySubCategory> productCategoriesList = new ArrayList<>();
	/**
	 * Subcategory objects of the current category, kept parallel to subCategoriesList so a
	 * subcategory spinner position maps to an id.
	 */
	ArrayList<SubCategory> productSubCategoriesList = new ArrayList<>();
	ArrayList<String> categoriesList = new ArrayList<>();
	ArrayList<String> subCategoriesList = new ArrayList<>();
	/**
	 * Holds every value getIntentData can produce (PC, KG, L), so its spinner lookup always finds
	 * a position; GM and ML can only be picked by the user.
	 */
	ArrayList<String> uomList = new ArrayList<>(Arrays.asList("PC", "KG", "L", "GM", "ML"));

	ArrayAdapter<String> categoriesAdapter, subCategoriesAdapter, uomAdapter;
	ProgressDialog progressDialog;
	SharedPreferences sharedPreferences;

	/**
	 * productImage ends up as the product's imgUrl, and null is sent as "NA".
	 */
	String productName, uom, productBarcode, productImage = null;
	public String productImageByte = null;
	String productSalePrice, productMrp;
	String storeTypeID,storeID, category, productSubCategory, productSubCategoryId,token;
	Long sbStoreId;
	/**
	 * The 180x180 scaled image from camera or gallery. A non-null value makes submit upload it
	 * before posting the product.
	 */
	Bitmap bitmapImage;
	JSONArray jsonArray;
	boolean bl_image = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product);

		initial();
		jsonArray = new JSONArray();
		context = this;

		getPreferenceValue();
		addListeners();
		// Placeholders shown until the category response replaces them.
		categoriesList.add("Select Categories");
		subCategoriesList.add("Select SubCategories");
		setSpinnerAdapters();
		getProductCategories();
		getIntentData();
	}

	private void initial() {
		productNameTV = (TextView)findViewById(R.id.productNameTV);
		productNameEditText = (EditText)findViewById(R.id.productNameEditText);
		productBarcodeTextView = (TextView)findViewById(R.id.productBarcodeTextView);
		productBarcodeEditText = (EditText)findViewById(R.id.productBarcodeEditText);
		// The barcode can't be typed in, so it always comes from the intent.
		productBarcodeEditText.setFocusable(false);
		productCategoryTextView = (TextView)findViewById(R.id.productCategoryTextView);
		productCategorySpinner = (Spinner)findViewById(R.id.productCategorySpinner);
		productSubCategoryTextView = (TextView)findViewById(R.id.productSubCategoryTextView);
		productSubCategorySpinner = (Spinner)findViewById(R.id.productSubCategorySpinner);
		productUomSpinner = (Spinner)findViewById(R.id.productUomSpinner);
		productImageTextView = (TextView)findViewById(R.id.productImageTextView);
		productImageView = (ImageView)findViewById(R.id.productImageView);
		productImageUploadButton = (Button)findViewById(R.id.productImageUploadButton);
		productImageUploadButton.setOnClickListener(this);
		submitButton = (AppCompatButton)findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);

		productSpTextView = (TextView)findViewById(R.id.productSpTextView);
		productSpEditText = (EditText)findViewById(R.id.productSpEditText);
		productMrpTextView = (TextView)findViewById(R.id.productMrpTextView);
		productMrpEditText = (EditText)findViewById(R.id.productMrpEditText);

		backButton = (ImageView)findViewById(R.id.toolbar_navigation);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getIntentData() {
		// The "data" extra must be a HashMap holding String values under name, subCategoryId,
		// mrp, barcode, uom and image, and may hold price.
		HashMap productData = (HashMap)getIntent().getSerializableExtra("data");

		// A missing key gives null here; a null uom would fail at the equalsIgnoreCase below.
		productName = (String)productData.get("name");
		productSubCategoryId = (String)productData.get("subCategoryId");
		productSalePrice = (String)productData.get("price");
		productMrp = (String)productData.get("mrp");
		// The global search sends no price: the sale price then starts at the MRP
		if (productSalePrice == null)
			productSalePrice = (String)productData.get("mrp");
		productBarcode = (String)productData.get("barcode");
		uom = (String)productData.get("uom");
		// Units are folded into the three spinner values: "g" or "KG" become KG, "ml" or "L"
		// become L, and anything else, such as "BOX", becomes PC.
		if(uom.equalsIgnoreCase("G") || uom.equalsIgnoreCase(("KG")))
			uom="KG";
		else if(uom.equalsIgnoreCase("ML") || uom.equalsIgnoreCase(("L")))
			uom="L";
		else
			uom="PC";
		productImage = (String)productData.get("image");


		try{
			Thread.sleep(1000);
		}
		catch(InterruptedException ie){
			ie.printStackTrace();
		}


		//Set data here
		productNameEditText.setText(productName);
		productBarcodeEditText.setText(productBarcode);
		productSpEditText.setText(productSalePrice);
		productMrpEditText.setText(productMrp);

		// Selecting the position fires onItemSelected, which sets uom again from uomList.
		int spinnerPosition = ((ArrayAdapter)productUomSpinner.getAdapter()).getPosition(uom);
		productUomSpinner.setSelection(spinnerPosition);

		// Only a URL starting with http is shown; any other value is cleared so the product is
		// posted with "NA".
		if(productImage != null && productImage.startsWith("http")){
			Picasso.with(this)
					.load(productImage)
					.error(R.drawable.icon_no_product)
					.into(productImageView);
		}else {
			productImage = null;
		}
	}

	private void setSpinnerAdapters(){
		//Set Category spinner
		categoriesAdapter = new ArrayAdapter<>(context,R.layout.spinner_item,categoriesList);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productCategorySpinner.setAdapter(categoriesAdapter);
		//Set SubCategory spinner
		subCategoriesAdapter = new ArrayAdapter<>(context,R.layout.spinner_item,subCategoriesList);
		subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productSubCategorySpinner.setAdapter(subCategoriesAdapter);
		//Set Uom spinner
		uomAdapter = new ArrayAdapter<>(context,R.layout.spinner_item,uomList);
		uomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productUomSpinner.setAdapter(uomAdapter);
	}

	private void addListeners() {
		productCategorySpinner.setOnItemSelectedListener(this);
		productSubCategorySpinner.setOnItemSelectedListener(this);
		productUomSpinner.setOnItemSelectedListener(this);
	}

	private void getPreferenceValue() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		storeTypeID = sharedPreferences.getString("storeTypeID", null);
		storeID = sharedPreferences.getString("storeId", "");
		// Square brackets are stripped, so "[42]" becomes "42", which the Long parsing in
		// callSyncImageWebService and addProductParams needs.
		storeID = storeID.replaceAll("\\[", "").replaceAll("\\]", "");
		// A value of 0 means no id is stored, and callSyncImageWebService then falls back to
		// storeID.
		sbStoreId = sharedPreferences.getLong("sbStoreId", 0);
		token = sharedPreferences.getString("token", "");
	}

	/**
	 * Fetches all categories with their subcategories, refills the category spinner, and when some
	 * subcategory's id equals productSubCategoryId, selects that category and subcategory. With no
	 * network a toast is shown and the spinners keep their placeholders.
	 */
	private void getProductCategories() {
		if(ConnectivityInfo.isConnectivityAvailable(this)) {
			showProgressDialog();
			Call<String> call = RetroClient.getRetroClient().getAllCategoryService(token);
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					closeDialog();
					if(response.body() != null) {
						// Clearing drops the "Select Categories" placeholder.
						categoriesList.clear();
						Gson gson = new GsonBuilder().create();
						// The response body is a JSON array of categories, each carrying its
						// subcategories.
						productCategoriesList = Arrays.asList(gson.fromJson(response.body(), GSONCategorySubCategory[].class));
						boolean categoryFlag = false;
						if(!productCategoriesList.isEmpty()){
							categoriesList.clear();
							for(GSONCategorySubCategory category : productCategoriesList){
								categoriesList.add(category.getCategoryDescription());
								ArrayList<SubCategory> tempPcList = new ArrayList<>();
								tempPcList = category.getSubCategories();
								// If several subcategories match, the last one decides the
								// selection.
								for (SubCategory subCategory : tempPcList) {
									// The subcategory matching the intent's id brings its siblings
									// into the spinner, in the order of productSubCategoriesList,
									// which later selections index into.
									if(subCategory.getSubCategoryId().equalsIgnoreCase(productSubCategoryId))
									{
										subCategoriesList.clear();
										for (SubCategory sibling : tempPcList) {
											subCategoriesList.add(sibling.getSubCategoryDescription());
										}
										AddProductGdb.this.category = category.getCategoryDescription();
										productSubCategory = subCategory.getSubCategoryDescription();
										productSubCategoryId = subCategory.getSubCategoryId();
										productSubCategoriesList.clear();
										productSubCategoriesList.addAll(tempPcList);
										categoryFlag = true;
									}
								}
							}
							if(categoryFlag){
								// After the loop, category here is the activity field set in the
								// match branch, not the loop variable.
								int spinnerPosition = ((ArrayAdapter)productCategorySpinner.getAdapter()).getPosition(category);
								//set the default according to value
								productCategorySpinner.setSelection(spinnerPosition);
								categoriesAdapter.notifyDataSetChanged();

								// The matched category's subcategories replace the placeholder.
								ArrayAdapter myAdap = (ArrayAdapter) productSubCategorySpinner.getAdapter();
								// The subcategory is looked up by description in the list of its
								// siblings rebuilt above.
								int subCategoryPosition = myAdap.getPosition(productSubCategory);
								//set the default according to value
								productSubCategorySpinner.setSelection(subCategoryPosition);
								myAdap.notifyDataSetChanged();
							}

						}
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					closeDialog();
				}
			});
		}
		else {
			MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
		}
	}

	/**
	 * Reuses the existing dialog instance; one that is already showing is dismissed and shown
	 * again, so only one dialog is ever visible. Exceptions are only printed.
	 */
	private void showProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else
				progressDialog = new ProgressDialog(AddProductGdb.this);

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
	 * Maps the server's text reply: "success" and "BARCODE_EXISTS" (any case) give a Confirmation
	 * whose OK opens HomeNavigationActivity on tab 1 through its static fields. Any other reply
	 * gives an Error whose OK only closes the dialog.
	 */
	private void showAlertSuccess(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setCancelable(false);
		final String title;
		final String msg;
		if (message.equalsIgnoreCase("success")) {
			title = "Confirmation";
			msg = "Product added successfully";
		} else if(message.equalsIgnoreCase("BARCODE_EXISTS")) {
			title = "Confirmation";
			msg = "Product barcode already exists";
		} else {
			title = "Error";
			msg = "Failed";
		}
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (title.equalsIgnoreCase("Confirmation")) {
					Intent i = new Intent(AddProductGdb.this, HomeNavigationActivity.class);
					HomeNavigationActivity.currentMenu = 1;
					HomeNavigationActivity.selectedTabPosition = "1";
					i.putExtra("bEditProductActivity", true);
					startActivity(i);
				}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case R.id.productCategorySpinner:
				// Before the category response this list is empty, so selecting the placeholder
				// changes nothing.
				if(productCategoriesList != null && !productCategoriesList.isEmpty()) {
					category = productCategoriesList.get(position).getCategoryDescription();
					// From here on, subcategory positions refer to this category's own list.
					productSubCategoriesList = productCategoriesList.get(position).getSubCategories();
					if (productSubCategoriesList != null) {
						if(!productSubCategoriesList.isEmpty()) {
							subCategoriesList.clear();
							for (SubCategory subCategory : productSubCategoriesList) {
								subCategoriesList.add(subCategory.getSubCategoryDescription());
							}
							ArrayAdapter myAdap = (ArrayAdapter) productSubCategorySpinner.getAdapter();
							// Keeps the earlier subcategory selected when the new category's list
							// contains the same description; otherwise this category's first is
							// selected. Either way the id is this category's.
							int spinnerPosition = Math.max(myAdap.getPosition(productSubCategory), 0);
							productSubCategory = productSubCategoriesList.get(spinnerPosition).getSubCategoryDescription();
							productSubCategoryId = productSubCategoriesList.get(spinnerPosition).getSubCategoryId();
							//set the default according to value
							productSubCategorySpinner.setSelection(spinnerPosition);
							subCategoriesAdapter.notifyDataSetChanged();
						}
					}
					// This also covers a null list from the category, so the posted subcategoryId
					// becomes "".
					if (productSubCategoriesList == null || productSubCategoriesList.isEmpty()) {
						// A category without subcategories: none to show or send
						subCategoriesList.clear();
						productSubCategory = null;
						productSubCategoryId = "";
						subCategoriesAdapter.notifyDataSetChanged();
					}
				}
				break;

			case R.id.productSubCategorySpinner:
				// Relies on subCategoriesList and productSubCategoriesList being in the same
				// order.
				if(productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
					productSubCategory = productSubCategoriesList.get(position).getSubCategoryDescription();
					productSubCategoryId = productSubCategoriesList.get(position).getSubCategoryId();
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

	/**
	 * Asks for storage permission with the same code as the picker; the picker then opens from
	 * onRequestPermissionsResult. Below API 23 nothing is requested while permission is missing.
	 */
	public void loadImageFromGallery() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},LOAD_IMAGE);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, LOAD_IMAGE);
		}
	}

	/**
	 * Camera and write permission are both checked, but only the first grant result (CAMERA) is
	 * tested after the request.
	 */
	public void captureImage() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, Caputre_IMAGE);
			}
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, Caputre_IMAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case 0: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, Caputre_IMAGE);
				}
				return;
			}

			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, LOAD_IMAGE);
				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {
				Uri selectedImage = data.getData();
				// The DATA column gives the file path behind the content Uri, which decodeFile
				// needs.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = context.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				final Bitmap bitmapImage = BitmapFactory.decodeFile(picturePath);

				productImageView.setImageBitmap(bitmapImage);
				// The image is scaled to exactly 180x180 without keeping the aspect ratio, so a
				// 400x300 photo is stretched to a square.
				Bitmap outBitmap = Bitmap.createScaledBitmap(bitmapImage, 180, 180, false);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				// Base64.DEFAULT inserts line breaks. The submit path uses
				// this.bitmapImage, not this string.
				productImageByte = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
				bl_image = true;
				// The local bitmapImage above hides the field, so this.bitmapImage is needed to
				// store the scaled copy.
				this.bitmapImage = outBitmap;
			} else if (requestCode == Caputre_IMAGE) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// With no output Uri in the capture intent, the camera returns only a
						// thumbnail in the "data" extra.
						Bitmap bmp = (Bitmap) data.getExtras().get("data");
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inSampleSize = 100;

						Bitmap outBitmap = Bitmap.createScaledBitmap(bmp, 180, 180, false);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

						productImageByte = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
						bl_image = true;

						productImageView.setImageBitmap(outBitmap);
						this.bitmapImage = outBitmap;
					}
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(context, "User cancelled image capture", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// For example, a picked gallery image without a readable file gives no bitmap to scale
			Toast.makeText(context, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.productImageUploadButton:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Upload product image from!");
				builder.setCancelable(true);
				builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						captureImage();
					}
				});
				builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						loadImageFromGallery();
					}
				});
				AlertDialog alert11 = builder.create();
				alert11.show();
				break;

			case R.id.submitButton:
				validateProduct();
				break;
		}
	}

	/**
	 * Reads and checks the form, marking every failing field before deciding, then either uploads
	 * the image first or posts the product right away.
	 */
	private void validateProduct() {
		boolean validated = true;
		productName = productNameEditText.getText().toString().trim();
		// A lone "." (a decimal field lets it through) is no price, so it counts as empty
		productSalePrice = productSpEditText.getText().toString().trim().replaceAll("^\\.$", "");
		productMrp = productMrpEditText.getText().toString().trim().replaceAll("^\\.$", "");

		// The characters are removed before the pattern check, so that check cannot match and only
		// an apostrophe raises the special-character error; for example, "Tea (500g)!" becomes
		// "Tea 500g".
		productName = productName.replaceAll("[)(=+!@#$%^&*~_-]", "");

		String specialCharactersString = "[)(=+!@#$%^&*~_-]";

		Pattern specialCharactersPattern = Pattern.compile(specialCharactersString);

		Matcher matcher = specialCharactersPattern.matcher(productName);

		if(productName.isEmpty()) {
			productNameEditText.setError("Enter product name");
			validated = false;
		}
		if(matcher.find() || productName.contains("'")) {
			productNameEditText.setError("Special characters not allowed");
			validated = false;
		}
		if(productSalePrice.isEmpty()) {
			productSpEditText.setError("Enter product sale price");
			validated = false;
		}

		if(productMrp.isEmpty()) {
			productMrpEditText.setError("Enter product mrp");
			validated = false;
		}

		// Both prices must be present to compare: MRP 50 with a sale price of 55 is rejected,
		// while equal prices pass.
		if (!productMrp.isEmpty() && !productSalePrice.isEmpty() && Double.parseDouble(productMrp) < Double.parseDouble(productSalePrice)){
			Toast.makeText(getApplicationContext(), "Sale price should less than mrp", Toast.LENGTH_LONG).show();
			validated = false;
		}

		if(validated) {
			// The product is then posted from the upload's response, so its imgUrl can be the new
			// image's URL.
			if(bitmapImage != null){
				productImageSync(productBarcode, bitmapImage);
			}else {
				callUpdateProductWebService(productName, productBarcode, productSalePrice, productMrp);
			}
		}
	}

	/**
	 * Writes the image as a JPEG of quality 70 to <barcode>.jpg in the cache directory, replacing
	 * any earlier file of that name, and sends it as the multipart part "files" named by the
	 * barcode. An exception is only printed, and then no request is sent.
	 */
	private void productImageSync(String barcode, Bitmap bitmap){
		if(bitmap !=null){
			try {
				String imgFileName = barcode + ".jpg";
				File cDir = context.getCacheDir();
				File imageFile = new File(cDir, imgFileName);
				imageFile.createNewFile();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG /*FileType*/, 70 /*Ratio*/, bos);
				byte[] bitmapdata = bos.toByteArray();

				FileOutputStream fos = new FileOutputStream(imageFile);
				fos.write(bitmapdata);
				fos.flush();
				fos.close();
				MultipartBody.Part bodyImage = MultipartBody.Part.createFormData("files",
						barcode, RequestBody.create(MediaType.parse("image/*"), imageFile));
				callSyncImageWebService(bodyImage);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void callSyncImageWebService(MultipartBody.Part bodyImage) {
		// A stored sbStoreId of 0 is replaced by the numeric storeID string, such as "42"; a
		// non-numeric storeID throws here.
		if (sbStoreId == 0)
			sbStoreId = Long.valueOf(storeID);

		if (MerchantAppUtils.isNetworkAvailable(this)) {
			showProgressDialog();
			Call<ResponseBody> responseCall = RetroClient.getImageSyncRetroClient(getResources().getString(R.string.image_sync_url)).syncImage(sbStoreId, bodyImage);
			responseCall.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					closeDialog();
					if (response != null && response.body() != null) {
						try {
							JSONArray imageStatus = new JSONArray(response.body().string());
							// An empty status array ends the flow without posting the product.
							if (imageStatus.length() > 0) {
								JSONObject status = imageStatus.getJSONObject(0);
								// When the status is not SUCCESS, the product is still posted,
								// with productImage still the intent's URL or null.
								if (status.getString("status").equalsIgnoreCase("SUCCESS")) {
									String imageURL = status.getString("imageUrl");
									// The server returns a path, and the configured image host is
									// put in front of it.
									productImage = getResources().getString(R.string.image_host_url) + imageURL;
								}
								callUpdateProductWebService(productName, productBarcode, productSalePrice, productMrp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					closeDialog();
				}
			});
		} else {
			MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
		}
	}

	/**
	 * Posts the product. Name, barcode and prices come as arguments, while storeID, uom,
	 * productImage and productSubCategoryId are read from the fields as they stand at the time of
	 * the call.
	 */
	private void callUpdateProductWebService(String name, String barcode, String sp, String mrp) {
		if(MerchantAppUtils.isNetworkAvailable(this)) {
			showProgressDialog();
			Call<String> call = RetroClient.getRetroClient().addProductService(token, addProductParams(
					storeID, name, barcode, productImage == null ? "NA" : productImage, uom, sp, mrp, productSubCategoryId));
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					closeDialog();
					// An unsuccessful response or a failed call only closes the dialog; the user
					// gets no message.
					if(response.isSuccessful() && response.body() != null) {
						String status = response.body();
						showAlertSuccess(status);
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
	 * Builds the JSON body for adding a product. A parse failure stops filling at that key and the
	 * partly filled object is sent; storeId is put first, so a non-numeric storeId sends {}.
	 */
	private RequestBody addProductParams(String storeId, String pName, String skuBarcode, String imagePath, String sUom,
	                                              String sellingPrice, String maxRetailPrice, String subcategoryId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("storeId", Long.parseLong(storeId));
			obj.put("title", pName);
			// The product name serves as both title and description.
			obj.put("description", pName);
			obj.put("subcategoryId", subcategoryId);
			obj.put("barcode", skuBarcode);
			obj.put("unit", sUom);
			obj.put("imgUrl", imagePath);
			// Prices are sent as numbers, for example "49.5" becomes 49.5.
			obj.put("sellPrice", Double.parseDouble(sellingPrice));
			obj.put("mrp", Double.parseDouble(maxRetailPrice));
			obj.put("articleId", "");
			obj.put("isGdb", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
		return body;
	}
}
