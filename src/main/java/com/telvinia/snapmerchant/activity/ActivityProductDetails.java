/*
 * Shows one store product passed in through intent extras and lets the merchant edit its MRP and
 * sale price, switch a dated deal on or off with a deal price and an optional push notification,
 * and toggle whether the product is active. onCreate fills the views from the extras and keeps the
 * starting values (salePrice, mrpPrice, dealServer*, productActiveEnabled, notificationEnabled) as
 * a baseline, so a later submit can report "No Changes to Update." The submit button goes to
 * saveProductOnDealDetails or saveSalePriceDetails depending on the deal checkbox. Each validates
 * the form and, if it passes, posts a JSON body through RetroClient, then finishes the activity
 * when the reply is "success". Dates are picked in a CalendarView dialog from showCalendar, which
 * writes dd-MM-yyyy text into the field chosen by a flag. The active switch posts its state as
 * soon as it changes.
 */
package com.telvinia.snapmerchant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.util.Utility;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, intent values and baselines are all fields, so the listeners and the asynchronous
 * Retrofit callbacks read and write the same state as onCreate.
 */
public class ActivityProductDetails extends Activity {
	private Context ctx;
	ImageView productImg, img_sales_start_date, img_sales_end_date, backButton, sale_start_date, sale_end_date;
	TextView tv_productName, tv_productUnits, category, subcategory;
	Switch productActive,pushButton;
	CheckBox deal;
	LinearLayout salePriceLayout, dealLayout,dealStartDateLayout,dealEndDateLayout, dealPriceLayout, notification_layout;
	Button submit;
	EditText tv_productPrice, sale_price_edit, sale_startDate, sale_endDate, et_salePrice,ed_sales_startdate,ed_sales_enddate;
	Long id;
	String token;
	ProgressDialog progressDialog;
	SharedPreferences sharedPreference;
	String storeId;
	DisplayImageOptions options;
	boolean productActiveValue;
	String salePrice;
	String mrpPrice;
	String categoryName, subcategoryName, saleStartDate, saleEndDate;
	/**
	 * onSale, dealPrice, sale_satartdate and sale_enddate are filled by saveProductOnDealDetails
	 * and then read by webServiceForAddDealDetails and productWithDeal, so the validation must run
	 * before the request is built; currentDate holds today as dd-MM-yyyy.
	 */
	String  onSale,dealPrice,currentDate,sale_satartdate,sale_enddate,dateInString;
	String storeName;
	String ProductName;
	boolean isDealAvailable;
	int storeProductID;
	int year;
	int month;
	int day;

	/**
	 * Holds the most recent normalized date text; onCreate, the date picker listener and the
	 * calendar dialog all overwrite it.
	 */
	String dat_format;
	/**
	 * These ids double as dateflag values.
	 */
	static final int SALES_START_DATE_DIALOG_ID = 1111;
	static final int SALES_END_DATE_DIALOG_ID = 2222;
	static final int DEAL_START_DATE_DIALOG_ID = 3333;
	static final int DEAL_END_DATE_DIALOG_ID = 4444;
	/**
	 * Set when a day is tapped in the calendar dialog; the close button reads it to decide whether
	 * to fill in today, then resets it.
	 */
	boolean bl_setDate = false;
	/**
	 * Writes the chosen day as "dd-MMM-yyyy " into whichever of the four date fields dateflag
	 * selects, and also stores the numeric dd-MM-yyyy form in dat_format.
	 */
	@SuppressLint("SimpleDateFormat")
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
		{
			year=selectedYear;
			month=selectedMonth;
			day=selectedDay;
			Calendar cal=Calendar.getInstance();
			cal.set(year,month,day);
			Date selectedDateinDateFormat=new Date(cal.getTimeInMillis());
			// No Locale is passed, so the month abbreviation follows the device default locale.
			String monthName = new SimpleDateFormat("MMM").format(selectedDateinDateFormat);
			String dateOfMonth=new SimpleDateFormat("dd").format(selectedDateinDateFormat);

			if (dateflag == SALES_START_DATE_DIALOG_ID){

				sale_startDate.setText(dateOfMonth+"-"+monthName+"-"+year+" ");
			}
			if (dateflag == SALES_END_DATE_DIALOG_ID){
				sale_endDate.setText(dateOfMonth+"-"+monthName+"-"+year+" ");
			}

			if (dateflag == DEAL_START_DATE_DIALOG_ID){

				ed_sales_startdate.setText(dateOfMonth+"-"+monthName+"-"+year+" ");
			}
			if (dateflag == DEAL_END_DATE_DIALOG_ID){
				ed_sales_enddate.setText(dateOfMonth+"-"+monthName+"-"+year+" ");
			}


			// DatePicker months are zero-based, so one is added before the numeric date is built.
			selectedMonth = selectedMonth+1;
			dat_format = dateOfMonth+"-"+selectedMonth+"-"+year+" ";
			// DateFormatNew zero-pads the text, so a built string such as "5-3-yyyy " becomes
			// "05-03-yyyy".
			dat_format = DateFormatNew(dat_format);

		}
	};
	/**
	 * Chooses which date field a DatePickerDialog result goes to; onCreateDialog sets it.
	 * showCalendar takes a parameter of the same name, which hides this field, so the calendar
	 * dialog never changes it.
	 */
	int dateflag=0;
	/**
	 * Deal price and dates as they were when the deal section was last filled, from the intent or
	 * from checking the box; saveProductOnDealDetails compares the form against them.
	 */
	String dealServerPrice, dealServerStartDate, dealServerEndDate;
	/**
	 * Baselines for the push switch and the active switch, set by getNotificationState and
	 * changeProductAvailable and compared against the switches on submit.
	 */
	boolean notificationEnabled=false,productActiveEnabled=false;
	/**
	 * Raw "offerFlag" extra; getNotificationState treats only the exact text "Yes" as enabled.
	 */
	String notificationValue="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {                                       //ON CREATE CALLED WHEN PAGE LOADED
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.product_details);
		
		sharedPreference = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Keeps the soft keyboard closed when the screen opens, even though price fields can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Image loader options: the loading drawable is shown while loading, for an empty URI and
		// on failure, with rounded corners of radius 20, cached in memory and on disk.
		options = new DisplayImageOptions.Builder().
		showImageOnLoading(R.drawable.img_loading).
		showImageForEmptyUri(R.drawable.img_loading).
		showImageOnFail(R.drawable.img_loading).
		cacheInMemory(true).
		cacheOnDisk(true).
		considerExifParams(true).
		displayer(new RoundedBitmapDisplayer(20)).
		build();

		ctx = this;
		// storeId and token are read from the app's default preferences, which replace the
		// "MyPref" instance assigned above.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		storeId = sharedPreference.getString("storeId", "");
		// Strips square brackets from the stored id, so a value saved as "[42]" becomes "42".
		storeId = storeId.replaceAll("\\[", "").replaceAll("\\]", "");
		token = sharedPreference.getString("token", "");

		  // ASSIGN ID
		backButton = (ImageView) findViewById(R.id.toolbar_navigation);
		productImg = (ImageView) findViewById(R.id.productImg);
		tv_productName = (TextView) findViewById(R.id.tv_productName); // TextView productName
		tv_productUnits = (TextView) findViewById(R.id.tv_productUnits); // TextView productUnit
		tv_productPrice = (EditText) findViewById(R.id.tv_productPrice); // EditText productPrice
		productActive = (Switch) findViewById(R.id.productActive);

		deal = (CheckBox) findViewById(R.id.deal);
		pushButton=(Switch) findViewById(R.id.pushButton);

		et_salePrice = (EditText) findViewById(R.id.et_salePrice);

		salePriceLayout = (LinearLayout) findViewById(R.id.salePriceLayout);
		dealLayout = (LinearLayout) findViewById(R.id.dealLayout);
		dealPriceLayout = (LinearLayout) findViewById(R.id.dealPriceLayout);
		dealStartDateLayout=(LinearLayout)findViewById(R.id.dealStartDateLayout);
		dealEndDateLayout=(LinearLayout)findViewById(R.id.dealEndDateLayout);
		notification_layout = (LinearLayout) findViewById(R.id.notification_layout);


		sale_start_date=(ImageView)findViewById(R.id.img_sale_start_datePicker);
		sale_end_date=(ImageView)findViewById(R.id.img_sale_end_datePicker);
		sale_startDate=(EditText)findViewById(R.id.ed_sale_startdate);
		sale_endDate=(EditText)findViewById(R.id.ed_sale_enddate);


		sale_price_edit = (EditText) findViewById(R.id.sale_price_edit);

		img_sales_start_date=(ImageView)findViewById(R.id.img_start_datePicker);
		img_sales_end_date=(ImageView)findViewById(R.id.img_end_datePicker);
		ed_sales_startdate=(EditText)findViewById(R.id.ed_startdate);
		ed_sales_enddate=(EditText)findViewById(R.id.ed_enddate);

		submit = (Button) findViewById(R.id.submit); // Button submit
		category = (TextView) findViewById(R.id.category); // TextView category
		subcategory = (TextView) findViewById(R.id.subcategory); // TextView subcategory

		tv_productName.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
		tv_productName.setTypeface(SnapOrderMerchant.tf_segoeui_regular);

		// Image
		Picasso.with(ctx).load(getIntent().getExtras().getString("iconName")).error(R.drawable.icon_no_product).into(productImg);
		ProductName = getIntent().getExtras().getString("productName");
		storeProductID = getIntent().getExtras().getInt("storeProductId");
		tv_productName.setText(getIntent().getExtras().getString("productName")); // Setting Product Name
		tv_productUnits.setText(getIntent().getExtras().getString("productUnit")); // Setting Product Unit
		
		// Active state as sent by the caller; changeProductAvailable puts the switch back to this
		// value.
		productActiveValue=getIntent().getExtras().getBoolean("isActive");

		Double productprice = getIntent().getExtras().getDouble("mrpPrice");
		categoryName = getIntent().getExtras().getString("category");
		subcategoryName = getIntent().getExtras().getString("subcategory");
		storeName = getIntent().getExtras().getString("storename");
		notificationValue=getIntent().getExtras().getString("offerFlag");
		category.setText(categoryName); // Setting Category Name
		subcategory.setText(subcategoryName); // Setting Subcategory Name
		// A zero MRP is shown as plain "0"; any other value goes through
		// Utility.convertRoundValue.
		if (productprice == 0.0){
			tv_productPrice.setText(String.valueOf(0));
		}else {
			tv_productPrice.setText(String.valueOf(Utility.convertRoundValue(productprice))); // Setting MRP
		}

		// When "onSale" is "Y" the deal section is shown and filled from the extras. Any other
		// non-null value hides the deal price and date rows. A missing extra leaves the layout's
		// default visibility.
		if(getIntent()!=null){
			String saleAvail = getIntent().getExtras().getString("onSale");
			if(saleAvail!=null){
				if(saleAvail.equals("Y")){
					isDealAvailable=true;
					notification_layout.setVisibility(View.VISIBLE);
					salePriceLayout.setVisibility(View.VISIBLE);
					deal.setVisibility(View.VISIBLE);
					// The deal checkbox listener is registered later in onCreate, so checking the
					// box here does not clear the deal fields the way a user tap would.
					deal.setChecked(true);
					dealPriceLayout.setVisibility(View.VISIBLE);
					dealStartDateLayout.setVisibility(View.VISIBLE);
					dealEndDateLayout.setVisibility(View.VISIBLE);
					Double price = getIntent().getExtras().getDouble("dealPrice");
					if (price == 0.0){
						et_salePrice.setText(String.valueOf(0));
					}else {
						et_salePrice.setText(String.valueOf(Utility.convertRoundValue(price))); // Setting Deal Price
					}
					// Records what the server holds for the deal, so an unedited submit is
					// recognized as no change.
					dealServerPrice=et_salePrice.getText().toString().trim();
					// Moves the cursor to the end of the filled text in each price field.
					tv_productPrice.setSelection(tv_productPrice.getText().length());
					et_salePrice.setSelection(et_salePrice.getText().length());

					ed_sales_startdate.setText(getIntent().getExtras().getString("SaleStartDate"));
					ed_sales_enddate.setText(getIntent().getExtras().getString("SaleEndDate"));

					dealServerStartDate=ed_sales_startdate.getText().toString().trim();
					dealServerEndDate=ed_sales_enddate.getText().toString().trim();


				}
				else {
					isDealAvailable=false;
					notification_layout.setVisibility(View.GONE);
					salePriceLayout.setVisibility(View.VISIBLE);
					deal.setVisibility(View.VISIBLE);
					deal.setChecked(false);
					dealPriceLayout.setVisibility(View.GONE);
					dealStartDateLayout.setVisibility(View.GONE);
					dealEndDateLayout.setVisibility(View.GONE);
				}
			}

		}

		// Must run after the onSale block, because it shows the notification row based on whether
		// the deal price row is visible. It also runs before addListeners, so setting the switch
		// here does not trigger the availability web call.
		changeProductAvailable();
		Double salePrice = getIntent().getExtras().getDouble("salePrice");

		sale_price_edit.setText(String.valueOf(Utility.convertRoundValue(salePrice))); // Setting Sale_Price
		tv_productPrice.setSelection(tv_productPrice.getText().length());
		sale_price_edit.setSelection(sale_price_edit.getText().length());

		// The baselines are the same strings written into the edit fields, so an untouched field
		// compares equal on submit.
		this.salePrice=String.valueOf(Utility.convertRoundValue(salePrice));
		mrpPrice=String.valueOf(Utility.convertRoundValue(productprice));

		// Product id used both in the request path and as "productId" in every JSON body.
		id = getIntent().getExtras().getLong("Id");


		// SUBMIT
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The deal checkbox decides which validation runs. Any exception from either path,
				// such as a NumberFormatException from parsing a price, is only logged, and
				// nothing is sent.
				if (deal.isChecked()){
					try {
						saveProductOnDealDetails();
					} catch (Exception e) {
						AppLog.handleException("Snaporder_Merchant", e);
					}
				}else
				{
					try {
						saveSalePriceDetails();
					} catch (Exception e) {
						AppLog.handleException("Snaporder_Merchant", e);
					}
				}

			}
		});

		// Today's date seeds the picker position and currentDate, the lower bound for a deal start
		// date.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence the +1; DateFormatNew then zero-pads day and month.
		dat_format = day+"-"+(month+1)+"-"+year+" ";
		dat_format = DateFormatNew(dat_format);
		currentDate = dat_format;


		// Unchecking hides the deal rows and turns the push switch off. Checking clears the deal
		// price and end date, sets the start date to today, turns push on and shows the
		// notification row. It then recaptures dealServer* from this fresh form, so after a toggle
		// the no-change check compares against the blank deal rather than the server's deal.
		deal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (!deal.isChecked()){
					pushButton.setChecked(false);
					notification_layout.setVisibility(View.GONE);
					salePriceLayout.setVisibility(View.VISIBLE);
					deal.setVisibility(View.VISIBLE);
					deal.setChecked(false);
					dealPriceLayout.setVisibility(View.GONE);
					dealStartDateLayout.setVisibility(View.GONE);
					dealEndDateLayout.setVisibility(View.GONE);
				}else
				{
					et_salePrice.setText("");
					ed_sales_startdate.setText(currentDate);
					ed_sales_enddate.setText("");
					if (!productActive.isChecked()) {
						notification_layout.setVisibility(View.VISIBLE);
					}else if(productActive.isChecked()){
						notification_layout.setVisibility(View.VISIBLE);

					}else{
						notification_layout.setVisibility(View.GONE);

					}
					pushButton.setChecked(true);
					salePriceLayout.setVisibility(View.VISIBLE);
					deal.setVisibility(View.VISIBLE);
					deal.setChecked(true);
					dealPriceLayout.setVisibility(View.VISIBLE);
					dealStartDateLayout.setVisibility(View.VISIBLE);
					dealEndDateLayout.setVisibility(View.VISIBLE);

					dealServerPrice=et_salePrice.getText().toString().trim();
					dealServerStartDate=ed_sales_startdate.getText().toString().trim();
					dealServerEndDate=ed_sales_enddate.getText().toString().trim();
				}
			}
		});



		// A deal start date missing from the intent defaults to today.
		if(ed_sales_startdate.getText().toString().trim().length() == 0){
			ed_sales_startdate.setText(dat_format);
		}

		// The sale start field is set to today each time the screen is created.
		sale_startDate.setText(dat_format);

		if(dateflag == SALES_START_DATE_DIALOG_ID){
			sale_startDate.setText(dat_format);
		}
		if(dateflag == SALES_END_DATE_DIALOG_ID){
			sale_endDate.setText(dat_format);
		}
		if(dateflag == DEAL_START_DATE_DIALOG_ID){
			ed_sales_startdate.setText(dat_format);
		}
		if (dateflag == DEAL_END_DATE_DIALOG_ID){
			ed_sales_enddate.setText(dat_format);
		}
		// Listeners are attached only after the views hold their initial values, so filling them
		// does not fire the calendar or availability handlers.
		addListeners();
		// Sets the push switch and its baseline from the "offerFlag" extra, after the deal setup
		// above has run.
		getNotificationState();
		
	}

	/**
	 * Each of the four calendar icons opens showCalendar with the flag for its own field; the
	 * toolbar icon closes the screen.
	 */
	private void addListeners() {
		sale_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar(SALES_START_DATE_DIALOG_ID);
			}
		});
		sale_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar(SALES_END_DATE_DIALOG_ID);
			}
		});

		img_sales_start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar(DEAL_START_DATE_DIALOG_ID);
			}
		});

		img_sales_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar(DEAL_END_DATE_DIALOG_ID);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Any change of the active switch posts the new state at once, separately from the submit
		// button.
		productActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeProductAvailability();
			}
		});
	}


	// / Show Date Picker
	@Override
	protected Dialog onCreateDialog(int id) {


		// Each dialog id also becomes dateflag, so pickerListener writes into the matching field.
		// The picker opens at the year, month and day fields; an unknown id yields no dialog.
		if (id == DEAL_START_DATE_DIALOG_ID){
			dateflag=DEAL_START_DATE_DIALOG_ID;
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}

		if (id == DEAL_END_DATE_DIALOG_ID){
			dateflag=DEAL_END_DATE_DIALOG_ID;
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}

		if (id == SALES_START_DATE_DIALOG_ID){
			dateflag=SALES_START_DATE_DIALOG_ID;
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}

		if (id == SALES_END_DATE_DIALOG_ID){
			dateflag=SALES_END_DATE_DIALOG_ID;
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}
		return null;
	}


	@SuppressLint("SimpleDateFormat")
	private String DateFormatNew(String cur_Time){
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
		Date d1 = null;
		try {
			d1 = sdf.parse(cur_Time);
		} catch (ParseException e) {
			AppLog.handleException("Snaporder_Merchant", e);
		}

		return sdf.format(d1);
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private void showCalendar(final int dateflag) {  // SHOW CALENDAR UI TO SELECT A START-DATE END-DATE


		// Relaxes the calling thread's StrictMode policy to permit all operations before building
		// the dialog.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Popup for showing Calendar View
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.calendar_view);		
		
		// For the two deal fields, the calendar starts on the date already in the field. Empty
		// text, and the two sale fields, leave it on its default date.
		String sale_satartdate1 = ed_sales_startdate.getText().toString().trim();
		String sale_enddates1 = ed_sales_enddate.getText().toString().trim();

		Button btnClose = (Button) dialog.findViewById(R.id.button1);
		CalendarView calendarView = (CalendarView) dialog.findViewById(R.id.calendar);

		if (dateflag == SALES_START_DATE_DIALOG_ID){
			dateInString = sale_startDate.getText().toString();
		}

		if (dateflag == SALES_END_DATE_DIALOG_ID){
			dateInString = sale_endDate.getText().toString();
		}

		if(dateflag == DEAL_START_DATE_DIALOG_ID){
			if(sale_satartdate1.length() > 0){
				calendarView.setDate(Utility.convertStringIntoLongDate(sale_satartdate1, "dd-MM-yyyy"), true, true);
			}
			dateInString = ed_sales_startdate.getText().toString();
		}
		if (dateflag == DEAL_END_DATE_DIALOG_ID){
			dateInString = ed_sales_enddate.getText().toString();
			if(sale_enddates1.length() > 0){
				calendarView.setDate(Utility.convertStringIntoLongDate(sale_enddates1, "dd-MM-yyyy"), true, true);
			}
		}
		// Reads the CalendarView's private month-name TextView through reflection to colour it
		// red. If the field does not exist on the running platform, the exception is logged and
		// the calendar keeps its default colour.
		try{
			// To change the color of month name in Calendar UI to RED
			Field mMonthName = calendarView.getClass().getDeclaredField("mMonthName");
			mMonthName.setAccessible(true);
			TextView mMonthNameTextView = (TextView) mMonthName.get(calendarView);
			mMonthNameTextView.setTextColor(Color.RED);

		}catch(Exception e){
			AppLog.handleException("Snaporder_Merchant", e);
		}

		calendarView
				.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
					@Override
					public void onSelectedDayChange(CalendarView view,
													int year, int month, int dayOfMonth) {

						// Marks that a day was chosen during this dialog, so the close button
						// keeps it instead of putting today back.
						bl_setDate = true;

						// The listener's month is zero-based like Calendar.MONTH, so one is added
						// before normalizing.
						dat_format = dayOfMonth + "-" + (month + 1) + "-"
								+ year + " ";

						dat_format = DateFormatNew(dat_format);

						if (dateflag == SALES_START_DATE_DIALOG_ID) {
							sale_startDate.setText(dat_format);
						}
						if (dateflag == SALES_END_DATE_DIALOG_ID) {
							sale_endDate.setText(dat_format);
						}
						if (dateflag == DEAL_START_DATE_DIALOG_ID) {
							ed_sales_startdate.setText(dat_format);
						}
						if (dateflag == DEAL_END_DATE_DIALOG_ID) {
							ed_sales_enddate.setText(dat_format);
						}

					}
				});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a day tap, closing writes today's date into the target field and also
				// resets the shared year, month and day fields to today.
				if (bl_setDate == false) {
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);

					int dates = day;
					int months = month+1;

					dat_format = dates+"-"+(months)+"-"+year+" ";
					dat_format = DateFormatNew(dat_format);

					if (dateflag == SALES_START_DATE_DIALOG_ID){
						sale_startDate.setText(dat_format);
					}
					if(dateflag == SALES_END_DATE_DIALOG_ID){
						sale_endDate.setText(dat_format);
					}
					if(dateflag == DEAL_START_DATE_DIALOG_ID){
						ed_sales_startdate.setText(dat_format);
					}
					if (dateflag == DEAL_END_DATE_DIALOG_ID){
						ed_sales_enddate.setText(dat_format);
					}
				}
				else{
					// Resets the shared flag so the next dialog starts without a tap recorded.
					bl_setDate = false;
				}

				dialog.dismiss();

			}
		});
		dialog.show();

	}

	// / Validate and save deal details
	private void saveProductOnDealDetails() {

		// Checks run in a fixed order and stop at the first failure: deal price, end date, start
		// not before today, end after start, empty MRP or sale price, a leading "." in any price,
		// no change, then the numeric price rules. Only when validation ends true is the deal
		// request sent.
		if (MerchantAppUtils.isNetworkAvailable(ctx)) {
            et_salePrice.setError(null);
            ed_sales_enddate.setError(null);

			// These fields must be set before callDealProductWebservice, which parses them into
			// the server date format.
			sale_satartdate = ed_sales_startdate.getText().toString().trim();
			sale_enddate = ed_sales_enddate.getText().toString().trim();


			//RECEIVE ALL DATA FROM INTERFACE
			String salePrice = sale_price_edit.getText().toString().trim();
			String mrpPrice = tv_productPrice.getText().toString().trim();
			boolean onPushButton = pushButton.isChecked();
			boolean onProductActive = productActive.isChecked();

			Log.e("push",onPushButton+ "noty "+notificationEnabled);
			boolean validation = false;

			if(deal.isChecked()){
				onSale = "Y";
			}else {
				onSale = "N";
			}

			dealPrice=et_salePrice.getText().toString().trim();
			if (dealPrice.length() == 0&&TextUtils.isEmpty(dealPrice)) {

				et_salePrice.requestFocus();
				et_salePrice.setError(getResources().getString(R.string.product_deal_priceValidation));

			}else if(sale_enddate.isEmpty()){
				ed_sales_enddate.requestFocus();
				ed_sales_enddate.setError("Select Deal End Date");
			}

			else {


				// currentDate and both deal dates are dd-MM-yyyy text compared by Utility helpers.
				if(!Utility.currentDateValidation(currentDate,sale_satartdate)){
					Toast.makeText(getApplicationContext(),
							"DealStartDate Should Be Greater Than or Equal to Current Date",  Toast.LENGTH_SHORT)
							.show();
				}
				else if(!Utility.salesStartAndEndDateValidation(sale_satartdate,sale_enddate)){
                Toast.makeText(getApplicationContext(),
						"DealEndDate Should Be Greater Than DealStartDate",  Toast.LENGTH_SHORT)
						.show();
				}
				else if (mrpPrice.isEmpty()) {
					tv_productPrice.requestFocus();
					tv_productPrice.setError(getResources().getString(R.string.product_mrp_priceValidation));
				} else if (salePrice.isEmpty()) {
					validation = false;
					sale_price_edit.requestFocus();
					sale_price_edit.setError(getResources().getString(R.string.product_priceValidation));
				}
				else if (mrpPrice.startsWith(".")) {
					validation = false;
					tv_productPrice.requestFocus();
					tv_productPrice.setError("Invalid Format");
				}else if (salePrice.startsWith(".")) {
					validation = false;
					sale_price_edit.requestFocus();
					sale_price_edit.setError("Invalid Format");
				}else if (dealPrice.startsWith(".")) {
					validation = false;
					et_salePrice.requestFocus();
					et_salePrice.setError("Invalid Format");
				}else if (deal.isChecked() && salePrice.equals(this.salePrice) &&
						mrpPrice.equals(this.mrpPrice) && dealServerPrice.equals(dealPrice) && dealServerStartDate.equals(sale_satartdate)
						&& dealServerEndDate.equals(sale_enddate) &&
						notificationEnabled==onPushButton&& productActiveEnabled ==onProductActive) {
					Toast.makeText(getApplicationContext(),
							"No Changes to Update.",  Toast.LENGTH_LONG)
							.show();
				}
				else {
					// The earlier branches already rejected an empty deal price, MRP or sale
					// price, so all three are non-empty here.
					if (dealPrice.length()>0&&salePrice.length() > 0 && mrpPrice.length() > 0){
						validation = true;

						double salePrice_value,mrpPrice_value,dealPrice_value;

						// All three parses branch on isDouble(salePrice). Double.parseDouble also
						// accepts whole numbers like "90", so a numeric sale price sends every
						// price through it. A non-numeric deal price or MRP then throws, and the
						// submit handler logs the exception.
						if(isDouble(salePrice)){
							salePrice_value = Double.parseDouble(salePrice);
						}else {
							salePrice_value = (double) (Integer.parseInt(salePrice));
						}

						if(isDouble(salePrice)){
							dealPrice_value = Double.parseDouble(dealPrice);
						}else {
							dealPrice_value = (double) Integer.parseInt(dealPrice);
						}

						if(isDouble(salePrice)){
							mrpPrice_value = Double.parseDouble(mrpPrice);
						}else {
							mrpPrice_value = (double) Integer.parseInt(mrpPrice);
						}




						// Every price must be nonzero before the relational rules are checked.
						if (salePrice_value != 0 && salePrice_value != 0.0
								&& mrpPrice_value != 0 && mrpPrice_value != 0.0 && dealPrice_value != 0.0 && dealPrice_value != 0) {



							// The rules require deal below MRP, sale not above MRP, and deal below
							// sale. For example MRP 100, sale 90 and deal 80 pass; deal 90 fails
							// as equal to the sale price; deal 95 fails as more than the sale
							// price.
							if(dealPrice_value==mrpPrice_value){
								validation = false;
								Toast.makeText(getApplicationContext(),
										"Deal Price Should Not Be Equal To MRP Price", Toast.LENGTH_SHORT)
										.show();

							}else if(!(mrpPrice_value>dealPrice_value)&&deal.isChecked()){
								validation = false;
								Toast.makeText(getApplicationContext(),
										"Deal Price Should Not Be More Than MRP Price", Toast.LENGTH_SHORT)
										.show();

							}
							else if(salePrice_value>mrpPrice_value&&deal.isChecked()){
								validation = false;
								Toast.makeText(getApplicationContext(),
										"Sale Price Should Not Be More Than MRP Price", Toast.LENGTH_SHORT)
										.show();

							}else
							if(dealPrice_value==salePrice_value){
								validation = false;
								Toast.makeText(getApplicationContext(),
										"Deal Price Should Not Be Equal To Sale Price", Toast.LENGTH_SHORT)
										.show();
							}
							else if(dealPrice_value>salePrice_value&&deal.isChecked()){
								validation = false;
								Toast.makeText(getApplicationContext(),
										"Deal Price Should Not Be More Than Sale Price", Toast.LENGTH_SHORT)
										.show();
							}
							else {
								validation = true;
							}
						} else {
							validation = false;
							Toast.makeText(getApplicationContext(),
									"Price Should Not Be Zero. Please Enter Valid Price",
									Toast.LENGTH_SHORT).show();
						}
					}else {
						validation = true;
					}


				}
			}

			if (validation) {
                callDealProductWebservice();

			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
		}
	}


	// / Validate and save sale price details
	public void saveSalePriceDetails() {

		// Validates MRP and sale price only. Empty or leading-"." text is reported on the field,
		// an unchanged form shows a toast, and a sale price above the MRP is rejected; the zero
		// check computed first then decides the result.
		if (MerchantAppUtils.isNetworkAvailable(ctx)) {
			tv_productPrice.setError(null);
			tv_productPrice.setError(null);

			saleStartDate = sale_startDate.getText().toString().trim();
			saleEndDate = sale_endDate.getText().toString().trim();


			//RECEIVE ALL DATA FROM INTERFACE
			String salePrice = sale_price_edit.getText().toString().trim();

			String mrpPrice = tv_productPrice.getText().toString().trim();

			// Empty input, or a lone ".", is reported by the checks below
			double salePrice_value = isDouble(salePrice) ? Double.parseDouble(salePrice) : 0;

			double mrpPrice_value = isDouble(mrpPrice) ? Double.parseDouble(mrpPrice) : 0;
			boolean validation = false;

			// The deal box is part of the no-change check, so unchecking a deal that came in with
			// onSale "Y" is a change and is submitted with onSale "N".
			boolean onDeal = deal.isChecked();

			boolean onProductActive = productActive.isChecked();

			// Result of the zero price check, applied once the other checks pass
			boolean priceValid;
			// The zero toast is shown here, before the field checks, so an empty field can show
			// both this toast and a field error.
			if (salePrice_value != 0 && mrpPrice_value != 0) {
				priceValid = true;
			} else {
				priceValid = false;

				Toast.makeText(getApplicationContext(), "Price Should Not Be Zero. Please Enter Valid Price" , Toast.LENGTH_SHORT).show();
			}


			if (mrpPrice.isEmpty()) {
				validation = false;
				tv_productPrice.requestFocus();
				tv_productPrice.setError(getResources().getString(R.string.product_mrp_priceValidation));
			} else if (salePrice.isEmpty()) {
				validation = false;
				sale_price_edit.requestFocus();
				sale_price_edit.setError(getResources().getString(R.string.product_priceValidation));
			}
			else if (mrpPrice.startsWith(".")) {
				validation = false;
				tv_productPrice.requestFocus();
				tv_productPrice.setError("Invalid Format");
			}else if (salePrice.startsWith(".")) {
				validation = false;
				sale_price_edit.requestFocus();
				sale_price_edit.setError("Invalid Format");
			}
			else if (salePrice.equals(this.salePrice)&&mrpPrice.equals(this.mrpPrice) && isDealAvailable==onDeal && productActiveEnabled==onProductActive) {
				Toast.makeText(getApplicationContext(),
						"No Changes to Update.",  Toast.LENGTH_LONG)
						.show();
			} else {
				// The earlier branches rejected empty MRP and sale price, so this branch runs
				// whenever the change check fails.
				if(salePrice.length() > 0 && mrpPrice.length() > 0 ) {
					
					if(mrpPrice.length() != 0 && salePrice.length() != 0) {

						// Text such as "1.2.3" throws NumberFormatException here, which the submit
						// click handler catches and logs.
						double salePriceV = Double.parseDouble(salePrice);
						double mrpV = Double.parseDouble(mrpPrice);

						// A sale price equal to the MRP is allowed; only a higher one, such as
						// sale 120 against MRP 100, is rejected.
						if(salePriceV > mrpV){
							validation = false;
							Toast.makeText(getApplicationContext(), getString(R.string.msg_sale_price_validate_mrp), Toast.LENGTH_SHORT)
									.show();
						}
						else{
							validation = priceValid;
						}
					}
				}
				else if(mrpPrice.length() > 0){

					if(isDouble(mrpPrice)){
						double parsedMrp = Double.parseDouble(mrpPrice);
						if (parsedMrp == 0) {
							validation = false;
							Toast.makeText(getApplicationContext(), getString(R.string.msg_mrp_validate), Toast.LENGTH_SHORT).show();
						} else {
							validation = priceValid;
						}
					}else {
						int parsedMrp = Integer.parseInt(mrpPrice);
						if (parsedMrp == 0) {
							validation = false;
							Toast.makeText(getApplicationContext(), getString(R.string.msg_mrp_validate),  Toast.LENGTH_LONG).show();
						} else {
							validation = priceValid;
						}
					}

				}
				else if(salePrice.length() > 0){

					if(isDouble(salePrice)){
						double parsedSalePrice = Double.parseDouble(salePrice);
						if (parsedSalePrice == 0) {
							validation = false;
							Toast.makeText(getApplicationContext(), getString(R.string.msg_sale_price_validate),  Toast.LENGTH_LONG).show();
						} else {
							validation = priceValid;
						}
					}else {
						int parsedSalePrice = Integer.parseInt(salePrice);
						if (parsedSalePrice == 0) {
							validation = false;
							Toast.makeText(getApplicationContext(), getString(R.string.msg_sale_price_validate),  Toast.LENGTH_LONG).show();
						} else {
							validation = priceValid;
						}
					}

				}
				else {
					validation = priceValid;
				}
			}

			if (validation) {
				callSaveProductWebservice();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns true for any text Double.parseDouble accepts, whole numbers included, and false when
	 * it throws NumberFormatException, as it does for "" or ".".
	 */
	boolean isDouble(String input){

		try{
			Double.parseDouble(input);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}

	// Call save product webservice
	private void callSaveProductWebservice() {
		webServiceForSaveProductDetails();
	}

    // Call deal product webservice
    private void callDealProductWebservice() {
        webServiceForAddDealDetails();
    }



	// Progress_Dialog Method
	private void showProgressDialog() {
		// A dialog that is already showing is dismissed and reused. Otherwise a new one is
		// created, which replaces any earlier dialog that is no longer showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		else{
			progressDialog = new ProgressDialog(ctx);
		}
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}
	
	///Close Progress_Dialog
	private void closeDialog(){
		// Safe to call with no dialog created or showing, which lets onPause and every callback
		// call it without checks.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// / Call Product Active. Webservice
	private void changeProductAvailability(){
		
		showProgressDialog();
		
		RetroClient.getRetroClient().storeProductAvailability(token, String.valueOf(id), productActive.isChecked()).enqueue(new Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				closeDialog();
				
					String availabilityResponse = response.body();
					
					if(availabilityResponse != null){
						
						if(availabilityResponse.equals("success")){
							Toast.makeText(getApplicationContext(),"Product availability status changed successfully",Toast.LENGTH_SHORT).show();
							
						}
						else{
							// The server's own reply text is shown as the message.
							changeProductAvailable();
							Toast.makeText(getApplicationContext(), String.valueOf(availabilityResponse), Toast.LENGTH_SHORT).show();
						}						
					}
					else{
						changeProductAvailable();
						Toast.makeText(getApplicationContext(), "Product availability status change failed" ,Toast.LENGTH_SHORT).show();
					}
				
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				closeDialog();
				changeProductAvailable();
				Toast.makeText(getApplicationContext(), getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// / On deal price and sales price update. Webservice
	private RequestBody productWithDeal(long id, String dealStartDate, String dealEndDate, String wSelPrice,String mrp){
		Map<String, String> parameters = new HashMap<>();

		parameters.put("productId",String.valueOf(id));
		parameters.put("saleStartDate",dealStartDate);
		parameters.put("saleEndDate",dealEndDate);
		parameters.put("onSale","Y");
		parameters.put("dealPrice",dealPrice);
		parameters.put("sellPrice",wSelPrice);
		// dealPrice comes from the field of that name, not from a parameter.
		parameters.put("mrp",mrp);
		// Whether the customers get a push notification of the deal
		parameters.put("offerFlag",pushButton.isChecked() ? "Yes" : "No");
		JSONObject object=new JSONObject(parameters);
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
	}
	
	//// On sale price update without deal price. Webservice
	private RequestBody productWithSales(long id,String wSelPrice,String mrp){
		Map<String, String> parameters = new HashMap<>();

		parameters.put("productId",String.valueOf(id));
		parameters.put("saleStartDate","");
		parameters.put("saleEndDate","");
		parameters.put("onSale","N");
		parameters.put("dealPrice",dealPrice);
		parameters.put("sellPrice",wSelPrice);
		parameters.put("mrp",mrp);
		JSONObject object=new JSONObject(parameters);
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
	}

	/**
	 * Sets the switch and its baseline from the intent's active value. When active, the
	 * notification row follows the deal price row's visibility; when inactive, the notification
	 * row is left as it is.
	 */
	private void changeProductAvailable() {

		if(productActiveValue){
			productActiveEnabled =true;
			productActive.setChecked(true);
			if (dealPriceLayout.getVisibility() == View.VISIBLE){
				notification_layout.setVisibility(View.VISIBLE);
			}else{
				notification_layout.setVisibility(View.GONE);
			}


		}
		else {
			productActiveEnabled =false;
			productActive.setChecked(false);

		}
	}


	// / On sale price update. Webservice
	private void webServiceForSaveProductDetails() {

		showProgressDialog();
		final String sale_price_value = sale_price_edit.getText().toString().trim();
		final String mrpPrice = tv_productPrice.getText().toString().trim();

		RetroClient.getRetroClient().updateStoreProductPricesAndDeal(token, String.valueOf(id), productWithSales(id, sale_price_value, mrpPrice)).enqueue(new Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				closeDialog();
				
					if(response.body() != null) {
						
						if (response.body().equalsIgnoreCase("success")) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_sp_update_message), Toast.LENGTH_SHORT)
									.show();
							finish();

						} else {


							Toast.makeText(getApplicationContext(), String.valueOf(response.body()), Toast.LENGTH_SHORT)
									.show();
						}						
					}
					else{
						Toast.makeText(getApplicationContext(),
								getString(R.string.msg_sp_update_failed),  Toast.LENGTH_SHORT)
								.show();
					}
				
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				closeDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.msg_sp_update_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	//// // Deal save Webservice
    private void webServiceForAddDealDetails() {

        try {
            // A date that does not parse throws before the progress dialog is shown; the outer
            // catch logs it, and no request is sent.
            Date dealStart = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(sale_satartdate);
	        Date dealEnd = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(sale_enddate);

	        final SimpleDateFormat postFormatDateForServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	        String dealStartDate = postFormatDateForServer.format(dealStart);
	        String dealEndDate = postFormatDateForServer.format(dealEnd);

	        final SimpleDateFormat postFormatTimeForServer = new SimpleDateFormat("HH:mm:ss",Locale.US);
	        postFormatTimeForServer.format(new Date());
	        String selectedDateS = dealStartDate + " " + "00:00:00";
	        String selectedDateE = dealEndDate + " " + "23:59:59";


	        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            showProgressDialog();

            final String sale_price_value = sale_price_edit.getText().toString().trim();
            final String mrpPrice = tv_productPrice.getText().toString().trim();

	        RetroClient.getRetroClient().updateStoreProductPricesAndDeal(token, String.valueOf(id),
			        productWithDeal(id, selectedDateS, selectedDateE, sale_price_value, mrpPrice)).enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    closeDialog();

						String message = response.body();
                        if(message != null) {

                            // On success the deal reply is handled like the sale price reply,
                            // including finishing the activity; only the failure message is
                            // deal-specific.
                            if (message.equalsIgnoreCase("success")) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.msg_sp_update_message),
                                        Toast.LENGTH_SHORT).show();

                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        String.valueOf(message),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{

                            Toast.makeText(getApplicationContext(), getString(R.string.msg_deal_update_failed), Toast.LENGTH_SHORT)
		                            .show();
                        }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    closeDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_deal_update_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception e){
	        AppLog.handleException("Snaporder_Merchant", e);
        }
    }

	// / Activity Finish...
	@Override
	public void onBackPressed() {
		// Closes the screen directly, with no unsaved-change prompt.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress dialog when the screen leaves the foreground, so it is not left
		// attached to a paused activity.
		closeDialog();
	}
	/**
	 * Only the exact, case-sensitive "Yes" turns the push switch and notificationEnabled on; any
	 * other text turns both off.
	 */
	public void getNotificationState(){
		if (notificationValue.equals("Yes")) {
			notificationEnabled = true;
			pushButton.setChecked(true);

		}else {
			pushButton.setChecked(false);
			notificationEnabled = false;
		}

	}

}
