/*
 * Shows a form for editing an existing product, fills it from the "data" map passed in the
 * launching intent, and sends the edited product back to the server. Categories come from a server
 * request. Each category selection rebuilds the subcategory spinner from that category's own list,
 * so spinner positions and list indices stay aligned. The user may replace the picture from the
 * camera or the gallery. On submit the input is checked, a newly picked picture is uploaded first
 * and its returned URL stored, and then the update request goes out with a JSON body. The server's
 * reply text decides whether a success or an error dialog follows.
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
import com.telvinia.snapmerchant.api.retrofit.API;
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

public class EditProductActivity extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Request code for both the gallery permission request and the gallery pick; onActivityResult
	 * and onRequestPermissionsResult tell the flows apart by it.
	 */
	private static int LOAD_IMAGE = 1;
	/**
	 * Never assigned, so it holds Java's default of 0, which keeps camera requests apart from the
	 * gallery's code 1.
	 */
	private static int Caputre_IMAGE;
	private static int RESULT_LOAD_IMAGE = 1;
	Context context;

	TextView productNameTV;
	EditText productNameEditText;
	TextView productBarcodeTextView;
	EditText productBarcodeEditText;
	TextView productCategoryTextView;
	Spinner productCategorySpinner;
	TextView productSubCategoryTextView;
	Spinner productSubCategorySpinner;
	Spinner productUomSpinner;
	TextView productImageTextView;
	ImageView productImageView;
	Button productImageUploadButton;
	AppCompatButton submitButton;

	TextView productSpTextView;
	EditText productSpEditText;
	TextView productMrpTextView;
	EditText productMrpEditText;

	/**
	 * Current values for the form and the request; the spinner listeners and validateProduct
	 * overwrite them as the user edits.
	 */
	String productName, productBarcode, category, productSubCategory, uom, productSalePrice, productMrp;
	String categoryId, productSubCategoryId;
	int itemPosition;
	/**
	 * Stays null until a camera or gallery picture has been decoded and scaled; validateProduct
	 * uploads an image only when this is set.
	 */
	Bitmap bitmapImage;
	/**
	 * Either a remote URL from the intent or the image service, or null; a null value is sent as
	 * "NA" in the update.
	 */
	String productImage=null;

	ArrayAdapter<String> categoriesAdapter;
	ArrayAdapter<String> subCategoriesAdapter;
	ArrayAdapter<String> uomAdapter;

	/**
	 * Parsed server categories; index i here matches index i of categoriesList, so a spinner
	 * position picks the right entry.
	 */
	List<GSONCategorySubCategory> productCategoriesList = new ArrayList<>();
	ArrayList<SubCategory> productSubCategoriesList = new ArrayList<>();
	ArrayList<String> categoriesList = new ArrayList<>();
	ArrayList<String> subCategoriesList = new ArrayList<>();
	/**
	 * Fixed set of units; the intent's "uom" is looked up here to preselect the spinner.
	 */
	ArrayList<String> uomList = new ArrayList<>(Arrays.asList("PC", "KG", "L", "GM", "ML"));

	JSONArray jsonArray;

	/**
	 * Base64 of the 180x180 JPEG made in onActivityResult; the upload path re-encodes bitmapImage
	 * and does not read this.
	 */
	public String productImageByte = null;
	boolean bl_image = false;

	SharedPreferences sharedPreferences;
	String storeTypeID, storeID, token;
	/**
	 * Read from preferences with 0 as the default; callSyncImageWebService falls back to the
	 * parsed storeID when it is 0.
	 */
	Long sbStoreId;

	ProgressDialog progressDialog;

	ImageView backButton;

	Long productId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product);

		// Views must be bound first, because the later steps set adapters, listeners and text on
		// them.
		initial();

		jsonArray = new JSONArray();

		// Set before reading preferences and building adapters, since both use this context.
		context = EditProductActivity.this;
		getPreferenceValue();
		addListeners();
		// Placeholders shown until the category response replaces them; productCategoriesList is
		// still empty then, so selecting them does nothing.
		categoriesList.add("Select Categories");
		subCategoriesList.add("Select SubCategories");
		setSpinnerAdapters();
		getProductCategories();

		// Runs after the adapters exist because it reads the unit spinner's adapter; the category
		// request's callback compares against the categoryId set here.
		getIntentData();
	}

	private void initial() {
		productNameTV = findViewById(R.id.productNameTV);
		productNameEditText = findViewById(R.id.productNameEditText);
		productBarcodeTextView = findViewById(R.id.productBarcodeTextView);
		productBarcodeEditText = findViewById(R.id.productBarcodeEditText);
		// The barcode cannot be typed into; the barcode that is sent is the one from the intent,
		// not re-read from this field.
		productBarcodeEditText.setFocusable(false);
		productCategoryTextView = findViewById(R.id.productCategoryTextView);
		productCategorySpinner = findViewById(R.id.productCategorySpinner);
		productSubCategoryTextView = findViewById(R.id.productSubCategoryTextView);
		productSubCategorySpinner = findViewById(R.id.productSubCategorySpinner);
		productUomSpinner = findViewById(R.id.productUomSpinner);
		productImageTextView = findViewById(R.id.productImageTextView);
		productImageView = findViewById(R.id.productImageView);
		productImageUploadButton = findViewById(R.id.productImageUploadButton);
		productImageUploadButton.setOnClickListener(this);
		submitButton = findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);

		productSpTextView = findViewById(R.id.productSpTextView);
		productSpEditText = findViewById(R.id.productSpEditText);
		productMrpTextView = findViewById(R.id.productMrpTextView);
		productMrpEditText = findViewById(R.id.productMrpEditText);

		backButton = findViewById(R.id.toolbar_navigation);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each map entry is cast to a fixed type, so a missing "position" fails on unboxing, and a
	 * value of another type fails on its cast.
	 */
	private void getIntentData() {
		HashMap<String, Object> map = (HashMap) getIntent().getSerializableExtra("data");

		productId = (Long) map.get("id");
		productName = (String) map.get("name");
		categoryId = (String) map.get("categoryId");
		productSubCategoryId = (String) map.get("subCategoryId");
		productSalePrice = (String) map.get("price");
		productMrp = (String) map.get("mrp");
		productBarcode = (String) map.get("barcode");
		uom = (String) map.get("uom");
		itemPosition = (Integer) map.get("position");
		productImage = (String) map.get("image");

		// Blocks the calling thread for one second before the fields are filled.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		productNameEditText.setText(productName);
		productBarcodeEditText.setText(productBarcode);
		productSpEditText.setText(productSalePrice);
		productMrpEditText.setText(productMrp);
		ArrayAdapter<String> uomAdapter = (ArrayAdapter<String>) productUomSpinner.getAdapter();
		// Finds the intent's unit in uomList; for example "KG" gives position 1.
		int uomPosition = uomAdapter.getPosition(uom);
		productUomSpinner.setSelection(uomPosition);


		// Only http or https URLs are shown through Picasso, with a fallback drawable on load
		// errors; any other value is cleared so the update sends "NA" unless a new picture is
		// uploaded.
		if(productImage!=null&&productImage.startsWith("http")){
			Picasso.with(this)
					.load(productImage)
					.error(R.drawable.icon_no_product)
					.into(productImageView);
		}else{
			productImage = null;
		}
	}

	/**
	 * All three adapters wrap the field lists directly, so later edits to those lists show after
	 * notifyDataSetChanged.
	 */
	private void setSpinnerAdapters() {
		categoriesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, categoriesList);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productCategorySpinner.setAdapter(categoriesAdapter);

		subCategoriesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, subCategoriesList);
		subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productSubCategorySpinner.setAdapter(subCategoriesAdapter);

		uomAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, uomList);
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
		// Strips square brackets from the stored id, for example "[42]" becomes "42", so it can be
		// parsed as a long later.
		storeID = storeID.replaceAll("\\[", "").replaceAll("\\]", "");
		sbStoreId = sharedPreferences.getLong("sbStoreId", 0);
		token = sharedPreferences.getString("token", "");
	}

	/**
	 * Needs a connection up front; with none, a toast is shown and the spinner keeps its
	 * placeholder.
	 */
	private void getProductCategories() {
		if (ConnectivityInfo.isConnectivityAvailable(EditProductActivity.this)) {
			API retroClient = RetroClient.getRetroClient();
			Call<String> call = retroClient.getAllCategoryService(token);
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					if (response.body() != null) {
						// Clearing removes the placeholder, so after this every spinner position
						// matches an entry of productCategoriesList.
						categoriesList.clear();
						Gson gson = new GsonBuilder().create();
						productCategoriesList = Arrays.asList(gson.fromJson(response.body(), GSONCategorySubCategory[].class));
						if (!productCategoriesList.isEmpty()) {
							categoriesList.clear();
							for (GSONCategorySubCategory gsonCategorySubCategory : productCategoriesList) {
								categoriesList.add(gsonCategorySubCategory.getCategoryDescription());
								// Remembers the description of the category whose id matches the
								// product's, compared case-insensitively, so it can be preselected
								// below.
								if (gsonCategorySubCategory.getCategoryId().equalsIgnoreCase(categoryId)) {
									category = gsonCategorySubCategory.getCategoryDescription();
								}
							}
							ArrayAdapter<String> categoryAdapter = (ArrayAdapter<String>) productCategorySpinner.getAdapter();
							int categoryPosition = categoryAdapter.getPosition(category);
							// Selecting the position fires onItemSelected, which fills the
							// subcategory spinner for this category.
							productCategorySpinner.setSelection(categoryPosition);
							categoriesAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
				}
			});
		} else {
			MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
		}
	}

	/**
	 * A dialog that is already showing is dismissed and reused; otherwise a new one is made, so at
	 * most this one instance is shown by these calls.
	 */
	private void showProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			} else {
				progressDialog = new ProgressDialog(this);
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
	 * Any reply other than "success", in any letter case, gives the error dialog.
	 */
	private void showAlertSuccess(final String status) {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
		alertDialog.setCancelable(false);

		String title, message;
		if (status.equalsIgnoreCase("success")) {
			title = "Confirmation";
			message = "Product updated successfully";
		} else {
			title = "Error";
			message = "Failed";
		}

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only on success does OK open the home screen. The static menu and tab fields are
				// set before the start so that screen can read them.
				if (title.equalsIgnoreCase("Confirmation")) {
					Intent intent = new Intent(EditProductActivity.this, HomeNavigationActivity.class);
					intent.putExtra("bEditProductActivity", true);
					HomeNavigationActivity.currentMenu = 1;
					HomeNavigationActivity.selectedTabPosition = "1";

					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves three spinners, and the view id tells them apart.
		switch (parent.getId()) {
			case R.id.productCategorySpinner: {
				// Skipped while the placeholder list is shown, because no parsed category exists
				// for position 0 then.
				if (productCategoriesList != null && !productCategoriesList.isEmpty()) {
					GSONCategorySubCategory category = productCategoriesList.get(position);
					this.category = category.getCategoryDescription();
					this.categoryId = category.getCategoryId();

					productSubCategoriesList = productCategoriesList.get(position).getSubCategories();
					if (productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
						subCategoriesList.clear();

						for (SubCategory subCategory : productSubCategoriesList) {
							subCategoriesList.add(subCategory.getSubCategoryDescription());

							// Keeps the product's current subcategory if it belongs to this
							// category; for example an intent id of "S3" matching the third entry
							// selects position 2.
							if (subCategory.getSubCategoryId().equalsIgnoreCase(productSubCategoryId)) {
								productSubCategory = subCategory.getSubCategoryDescription();
								productSubCategoryId = subCategory.getSubCategoryId();
							}
						}

						// An empty id, as left by a category without subcategories, falls back to
						// the first subcategory.
						if(productSubCategoryId.equalsIgnoreCase("")){
							productSubCategory = productSubCategoriesList.get(0).getSubCategoryDescription();
							productSubCategoryId = productSubCategoriesList.get(0).getSubCategoryId();
						}

						ArrayAdapter<String> subCategoryAdapter = (ArrayAdapter<String>) productSubCategorySpinner.getAdapter();
						// A subcategory of the category picked before gives way to this category's first
						int subCategoryPosition = Math.max(subCategoryAdapter.getPosition(productSubCategory), 0);
						// Re-reads the id and description from the chosen position, so the values
						// sent always match what the spinner shows.
						productSubCategory = productSubCategoriesList.get(subCategoryPosition).getSubCategoryDescription();
						productSubCategoryId = productSubCategoriesList.get(subCategoryPosition).getSubCategoryId();
						productSubCategorySpinner.setSelection(subCategoryPosition);
						subCategoriesAdapter.notifyDataSetChanged();
					} else {
						// A category without subcategories: none to show or send
						subCategoriesList.clear();
						productSubCategory = null;
						productSubCategoryId = "";
						subCategoriesAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case R.id.productSubCategorySpinner: {
				if (productSubCategoriesList != null && !productSubCategoriesList.isEmpty()) {
					// Positions index productSubCategoriesList, which is rebuilt in step with
					// subCategoriesList on each category change.
					SubCategory subCategory = productSubCategoriesList.get(position);
					productSubCategory = subCategory.getSubCategoryDescription();
					productSubCategoryId = subCategory.getSubCategoryId();
				}
				break;
			}
			case R.id.productUomSpinner: {
				if (!uomList.isEmpty()) {
					// The position indexes the fixed unit list; for example position 4 gives "ML".
					uom = uomList.get(position);
				}
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Without read permission, API 23 and above request read and write access, and the pick
	 * resumes in onRequestPermissionsResult; below API 23 nothing happens.
	 */
	public void loadImageFromGallery() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOAD_IMAGE);
			}
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), LOAD_IMAGE);
		}
	}

	/**
	 * Both camera and write permission must already be granted to launch capture directly;
	 * otherwise API 23 and above request both.
	 */
	public void captureImage() {
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Caputre_IMAGE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Caputre_IMAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is checked, which is the camera for a capture request and read
		// access for a gallery request.
		if (requestCode == Caputre_IMAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Caputre_IMAGE);
			}
		} else if (requestCode == LOAD_IMAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), LOAD_IMAGE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The gallery branch is tried first; a capture result carries code 0 and falls through
			// to the next branch.
			if (requestCode == LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column, then decodes that file.
				Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				// The full decoded picture is displayed, while the 180x180 copy below is what gets
				// uploaded.
				productImageView.setImageBitmap(bitmap);
				final int imageSize = 180;
				// Scales to a fixed 180x180 square without keeping the aspect ratio; for example a
				// 1200x800 photo is squeezed to 180x180.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				productImageByte = Base64.encodeToString(byteArray, Base64.DEFAULT);
				// Marks that a new image exists; bitmapImage, set next, is what submission checks.
				bl_image = true;

				bitmapImage = scaledBitmap;
			} else if (requestCode == Caputre_IMAGE) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The capture intent returns its picture as the "data" extra bitmap, which
						// is then scaled like a gallery picture.
						Bitmap mphoto = (Bitmap) data.getExtras().get("data");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 100;
						final int imageSize = 180;
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(mphoto, imageSize, imageSize, false);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
						byte[] byteArray = byteArrayOutputStream.toByteArray();
						productImageByte = Base64.encodeToString(byteArray, Base64.DEFAULT);
						bl_image = true;

						productImageView.setImageBitmap(scaledBitmap);
						bitmapImage = scaledBitmap;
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
				// Lets the user pick the source: the positive button opens the camera and the
				// negative button opens the gallery.
				AlertDialog.Builder imageDialog = new AlertDialog.Builder(EditProductActivity.this);
				imageDialog.setMessage("Upload product image from!");
				imageDialog.setCancelable(true);
				imageDialog.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						captureImage();
					}
				});

				imageDialog.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadImageFromGallery();
					}
				});

				AlertDialog alertDialog = imageDialog.create();
				alertDialog.show();
				break;
			case R.id.submitButton:
				validateProduct();
				break;
		}
	}

	/**
	 * Every check runs even after one fails, so all bad fields show their errors at once.
	 */
	private void validateProduct() {
		boolean validated = true;

		productName = productNameEditText.getText().toString().trim();
		// Strips these symbols from the name, for example "Soap#1" becomes "Soap1", so a name made
		// only of symbols then counts as empty.
		productName = productName.replaceAll("[)(=+!@#$%^&*~_-]", "");
		// A lone "." (a decimal field lets it through) is no price, so it counts as empty
		productSalePrice = productSpEditText.getText().toString().trim().replaceAll("^\\.$", "");
		productMrp = productMrpEditText.getText().toString().trim().replaceAll("^\\.$", "");

		String specialRex = "[)(=+!@#$%^&*~_-]";
		Matcher matcher = Pattern.compile(specialRex).matcher(productName);

		if (productName.isEmpty()) {
			productNameEditText.setError("Enter product name");
			validated = false;
		}

		// The name has already lost the listed symbols, so only an apostrophe sets this error; for
		// example "Tom's" is rejected.
		if (matcher.find() || productName.contains("'")) {
			productNameEditText.setError("Special characters not allowed");
			validated = false;
		}
		if (productSalePrice.isEmpty()) {
			productSpEditText.setError("Enter product sale price");
			validated = false;
		}

		if (productMrp.isEmpty()) {
			productMrpEditText.setError("Enter product mrp");
			validated = false;
		}

		// Runs only when both prices are present; for example MRP 50 and sale price 60 fails,
		// while equal prices pass.
		if (!productMrp.isEmpty() && !productSalePrice.isEmpty() && Double.parseDouble(productMrp) < Double.parseDouble(productSalePrice)) {
			Toast.makeText(getApplicationContext(), "Sale price should less than mrp", Toast.LENGTH_LONG).show();
			validated = false;
		}

		if (validated) {
			// With a new picture, the image upload goes first and its callback sends the update;
			// otherwise the update is sent directly with the current productImage.
			if(bitmapImage!=null){
				productImageSync(productBarcode, bitmapImage);
			}else{
				callUpdateProductWebService(productName, productBarcode, productSalePrice, productMrp);
			}
		}
	}

	/**
	 * Writes the bitmap to a cache file named after the barcode and wraps it as a multipart part;
	 * any failure here or in the call below is only logged, and nothing is sent.
	 */
	private void productImageSync(final String barcode, final Bitmap image) {
		if (image != null) {
			try {
				String photoName = barcode + ".jpg";
				File file = new File(context.getCacheDir(), photoName);
				file.createNewFile();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Re-compresses the 180x180 bitmap at JPEG quality 70 for the upload.
				image.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				byte[] bitmapData = bos.toByteArray();

				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bitmapData);
				fos.flush();
				fos.close();

				// The form field is "files" and the file name is the bare barcode.
				MultipartBody.Part partFile = MultipartBody.Part.createFormData("files", barcode,
						RequestBody.create(MediaType.parse("image/*"), file));

				callSyncImageWebService(partFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void callSyncImageWebService(MultipartBody.Part partFile) {
		// When no sbStoreId was stored, the bracket-stripped storeId is parsed instead; an empty
		// one throws, and that is caught in productImageSync.
		if (sbStoreId == 0) {
			sbStoreId = Long.valueOf(storeID);
		}

		if (MerchantAppUtils.isNetworkAvailable(EditProductActivity.this)) {
			showProgressDialog();

			// Uses a separate client whose base URL comes from a string resource.
			API retroClient = RetroClient.getImageSyncRetroClient(getResources().getString(R.string.image_sync_url));
			Call<ResponseBody> call = retroClient.syncImage(sbStoreId, partFile);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					closeDialog();
					if (response != null && response.body() != null) {
						try {
							String res = response.body().string();
							JSONArray jr = new JSONArray(res);
							// Expects a JSON array and reads only its first object; an empty array
							// or a parse error sends no update.
							if (jr.length() > 0) {
								JSONObject jb = jr.getJSONObject(0);
								String status = jb.getString("status");

								// On success the returned relative path is joined to the image
								// host, for example host plus "/p/123.jpg".
								if (status.equalsIgnoreCase("SUCCESS")) {
									String imageUrl = jb.getString("imageUrl");
									EditProductActivity.this.productImage = getResources().getString(R.string.image_host_url) + imageUrl;
								}

								// The update runs whatever the status was, so an upload that fails
								// keeps the previous productImage, or "NA".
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
	 * The parameters shadow the fields of the same names. Category, subcategory and uom are taken
	 * from the fields that the spinners keep current.
	 */
	private void callUpdateProductWebService(String productName, String productBarcode, String productSalePrice, String productMrp) {
		if (MerchantAppUtils.isNetworkAvailable(EditProductActivity.this)) {
			showProgressDialog();

			API retroClient = RetroClient.getRetroClient();
			// The product id goes both in the request path and in the JSON body.
			Call<String> call = retroClient.editProductService(token, String.valueOf(productId), updateProductParams(storeID,
					productName, category, productBarcode, productSubCategory, productImage==null?"NA":productImage, productSalePrice, productMrp, categoryId, productSubCategoryId, productId));
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					closeDialog();
					// Only a successful HTTP reply with a body shows a dialog; any other outcome
					// just closes the progress dialog.
					if (response.isSuccessful() && response.body() != null) {
						String result = response.body();
						showAlertSuccess(result);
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
	 * Builds the JSON body for the update. Keys are added in order, so a parse failure stops there
	 * while the keys already added are still sent; for example an empty storeId sends "{}".
	 */
	private RequestBody updateProductParams(String productStoreId, String productName, String productCategoryName, String productBarcode, String productSubCategoryName,
											String productImage, String productSalePrice, String productMrp, String categoryId, String subCategoryId, Long id) {
		JSONObject evt = new JSONObject();
		try {
			evt.put("storeId", Long.parseLong(productStoreId));
			evt.put("title", productName);
			evt.put("subcategoryId", subCategoryId);
			evt.put("barcode", productBarcode);
			// The unit comes from the uom field, set from the intent and updated by the unit
			// spinner.
			evt.put("unit", uom);
			evt.put("imgUrl", productImage);
			evt.put("onSale", "N");
			// Prices go out as numbers, for example "45.50" becomes 45.5.
			evt.put("sellPrice", Double.parseDouble(productSalePrice));
			evt.put("mrp", Double.parseDouble(productMrp));
			evt.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (evt.toString()));
		return body;
	}
}
