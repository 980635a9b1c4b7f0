/*
 * Shows one order's products and amounts, all taken from the launching Intent, and prints the same
 * bill on one of several printer types. onCreate runs initView, getIntentValue and
 * createScrollLayout in that order, then binds an IWoyouService print service and prepares a
 * UsbPrinterModule. The Print button opens showPrintersList, which sends control to one of three
 * paths: AEMScrybeDevice pairing, then a context menu, then onContextItemSelected and PrintBill;
 * CieBluetoothPrinter, whose PrintSrvMsgHandler calls printSATO; or a USB device printed through
 * HoinPrinterPlugin in print_Bill_USB. The print methods read the fields that getIntentValue
 * fills, such as RymoProductList, totalPrice, billingAmount and rivertPointsAmount, so they rely
 * on getIntentValue having finished without an exception. onResume and onPause register and
 * unregister a network receiver as a pair, and onPause and onDestroy drop the Bluetooth printer
 * connection.
 */
package com.telvinia.snapmerchant.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aem.api.AEMPrinter;
import com.aem.api.AEMScrybeDevice;
import com.aem.api.CardReader;
import com.aem.api.IAemCardScanner;
import com.aem.api.IAemScrybe;
import com.melvaren.btp.CieBluetoothPrinter;
import com.melvaren.btp.DebugLog;
import com.melvaren.btp.PrinterWidth;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.gsonbean.GSONProductList;
import com.telvinia.snapmerchant.printer.HoinPrinterPlugin;
import com.telvinia.snapmerchant.printer.UsbPrinterModule;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.NetworkChangeReceiver;
import com.telvinia.snapmerchant.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Implements IAemScrybe and IAemCardScanner so that AEMScrybeDevice, created with this activity,
 * can call back onDiscoveryComplete and the card scan methods; the scan callbacks here do nothing.
 */
public class EditOrderActivity extends AppCompatActivity implements IAemScrybe, IAemCardScanner {
    TextView totalAmoutValueTextView, headerTextView, saveAmountValueTextView, billingAmountTextValue, totalAmoutTextView, saveAmountTextView, priceHeaderTextView, quantityHeaderTextView, productNameHeaderTextView, billingAmountTextView, paymentOptionTextView, paymentModeTextView;
    /**
     * Holds the order's products, replaced in getIntentValue by the "purchasedProducts" extra; the
     * list view and every print method loop over it.
     */
    List<GSONProductList> RymoProductList;
    /**
     * Scratch value for the row being built in createScrollLayout, price times quantity,
     * overwritten on every row.
     */
    double item_totalPrice;
    TextView tv_cancelReason;
    /**
     * Created anew each time a print is queued; posting to it runs the print on the main thread
     * after the current click callback returns.
     */
    Handler handler;
    ImageView toolbar_search, toolbar_navigation;
    LinearLayout productListItemLayout, paymentAmountLayout, totalAmountLayout;
    LinearLayout billingAmountLayout;
    Button print, BT;
    private AlertDialog alert;
    private static int FONT_SIZE = 32;
    TextView rivertPointTextView, rivertPointValueTextView;
    LinearLayout rivertPointsHeader;
    /**
     * Reward inputs from the Intent, defaulting to 0; rivertPointsAmount is their product with
     * pointEquvalentAmount and is computed only when utilityPoints is non-zero.
     */
    int utilityPoints, storeEqualentPoint;
    double pointEquvalentAmount, rivertPointsAmount;

    /**
     * The empty starting values are replaced by getStringExtra results in getIntentValue, which
     * return null when an extra is absent.
     */
    String totalAmount = "", billingAmount = "", paymentMode = "", paymentOption = "";
    NetworkChangeReceiver mNetSateReceiver = null;
    String pageNo = "";
    /**
     * Names shown in the printer context menu; onShowPairedPrinters and onDiscoveryComplete
     * replace the whole list rather than add to it.
     */
    ArrayList<String> printerList = new ArrayList<String>();
    SharedPreferences preferences;
    /**
     * Records whether mNetSateReceiver is registered, so onPause and onDestroy unregister it only
     * when onResume has registered it since the last unregister.
     */
    boolean isRegistered = false;
    /**
     * Formats every money value with exactly two decimals, for example 250 becomes "250.00" and
     * 12.5 becomes "12.50".
     */
    final DecimalFormat dh = new DecimalFormat("0.00");
    /**
     * Both are set together in onContextItemSelected after connecting; PrintBill shows "Printer
     * Not Connected" while m_AemPrinter is still null.
     */
    AEMPrinter m_AemPrinter = null;
    CardReader m_cardReader = null;
    /**
     * savedAmount keeps the raw "saveAmount" extra, while SaveAmount holds the same value
     * formatted by dh for display and printing.
     */
    String savedAmount = "";
    String SaveAmount = "";
    /**
     * The title of the chosen context menu item; PrintBill picks its narrow or wide layout by
     * comparing it with two printer names.
     */
    String printerName;
    String CancelReason = "";
    AEMScrybeDevice m_AemScrybeDevice;
    LinearLayout cancelLayout;
    /**
     * Shared singleton; showPrintersList starts its device list and service, and printSATO writes
     * the bill through it.
     */
    private CieBluetoothPrinter mPrinter = CieBluetoothPrinter.INSTANCE;

    /**
     * totalPrice is the "totalAmount" extra formatted by dh and is what every bill prints as the
     * total.
     */
    String coinel_printer_name= "", totalPrice;
    LinearLayout bill_lay;
    /**
     * Set when the service binding connects and cleared when it disconnects; print_Bill,
     * printTable and printerInit call it from pool threads.
     */
    private IWoyouService woyouService;
    private ICallback callback = null;
    /**
     * Filled from the MESSAGE_DEVICE_NAME message in PrintSrvMsgHandler and only logged.
     */
    private String mConnectedDeviceName = "";
    boolean printerSATOconnected = false;

    LinearLayout deliveryChargeLayout, walletPaymentLayout, promoDiscountLayout;
    TextView deliveryChargeTextValue, walletPaymentTextValue, promoDiscountTextValue;

    /**
     * The order inside the try matters: initView must find the views before getIntentValue writes
     * to them, and getIntentValue must load RymoProductList before createScrollLayout reads it. An
     * exception in any of the three is reported through MerchantAppUtils.sendException and skips
     * the remaining steps, but the activity still continues with printer setup below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        try {
            // A permit-all thread policy turns off StrictMode checks, so disk or network work on
            // the main thread, such as the Bluetooth printer calls made from handlers, raises no
            // StrictMode penalty.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            initView();
            getIntentValue();
            createScrollLayout();
        } catch (Exception e) {
            e.printStackTrace();
            MerchantAppUtils.sendException(e, this);
        }

        // Built outside the try so it exists even if view setup failed; the print menus and
        // onPause and onDestroy all use it.
        m_AemScrybeDevice = new AEMScrybeDevice(this);

        // Passed to every IWoyouService call; results are only logged and an exception message is
        // logged before an empty UI-thread task runs.
        callback = new ICallback.Stub() {

            @Override
            public void onRunResult(boolean success) throws RemoteException {
            }

            @Override
            public void onReturnString(final String value) throws RemoteException {
                Log.i("SNAP", "printlength:" + value+"\n");
                System.out.print("inside onReturnString===>");
            }

            @Override
            public void onRaiseException(int code, final String msg) throws RemoteException {
                Log.i("SNAP", "onRaiseException: " + msg);
                EditOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };
        // The service is both started and bound; woyouService stays null until onServiceConnected
        // runs asynchronously, so a print queued before then cannot reach the service.
        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");

        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);

        // mHandler is handed to the USB module, and its handler shows a success toast for message
        // code 0.
        usbPrinter = new UsbPrinterModule(this, mHandler);
        // Five pairs of numbers passed in order to usbPrinter.getDev by the USB branch of
        // showPrintersList; the first pair that yields a device is used, so the row order sets
        // which device wins when several are attached.
        u_infor = new int[5][2];
        u_infor[0][0] = 0x456;
        u_infor[0][1] = 0x808;
        u_infor[1][0] = 0x20d1;
        u_infor[1][1] = 0x7007;
        u_infor[2][0] = 0x483;
        u_infor[2][1] = 0x5740;
        u_infor[3][0] = 0x493;
        u_infor[3][1] = 0x8760;
        u_infor[4][0] = 0x471;
        u_infor[4][1] = 0x55;
        // Read in print_Bill_USB for the "storeName" heading of the USB receipt.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    /**
     * Keeps woyouService in step with the binding made in onCreate and undone in onDestroy.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    /**
     * A new receiver is created and registered on every resume, matched by the unregister in
     * onPause, so at most one registration is live at a time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNetSateReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetSateReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        isRegistered = true;
    }

    /**
     * Unregisters the receiver and disconnects the Bluetooth printer whenever the activity leaves
     * the foreground, so a connection made in onContextItemSelected does not outlive the screen; a
     * failed disconnect is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRegistered) {
            if (mNetSateReceiver != null) {
                unregisterReceiver(mNetSateReceiver);
                isRegistered = false;
            }
        }

        if(m_AemScrybeDevice!=null){
            try {
                m_AemScrybeDevice.disConnectPrinter();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * unbindService undoes the bindService from onCreate, and the USB module is closed and its
     * reference cleared so no later call reaches it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connService);
        if (isRegistered) {
            if (mNetSateReceiver != null) {
                unregisterReceiver(mNetSateReceiver);
            }
        }

        if(m_AemScrybeDevice!=null){
            try {
                m_AemScrybeDevice.disConnectPrinter();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        usbPrinter.close();
        usbPrinter = null;
    }

    /**
     * Reads every order value from the Intent and fills the summary rows. "totalAmount" and
     * "saveAmount" must be numeric strings: Double.parseDouble throws on null or non-numeric text,
     * and the exception reaches the catch in onCreate, leaving later fields and views unset.
     */
    private void getIntentValue() {
        Intent intent = getIntent();
        savedAmount = getIntent().getStringExtra("saveAmount");
        totalAmount = getIntent().getStringExtra("totalAmount");
        billingAmount = getIntent().getStringExtra("billingAmount");
        pageNo = getIntent().getStringExtra("pageNo");
        paymentMode = getIntent().getStringExtra("paymentMode");
        paymentOption = getIntent().getStringExtra("paymentOption");

        utilityPoints = getIntent().getIntExtra("utilityPoints",0);
        storeEqualentPoint = getIntent().getIntExtra("storeEqualentPoint",0);
        pointEquvalentAmount = getIntent().getDoubleExtra("pointEquvalentAmount", 0);


        CancelReason = getIntent().getStringExtra("cancelReason");

        // For example a total of "250" parses to 250.0 and is stored in totalPrice as "250.00".
        double total_price_format = Double.parseDouble(totalAmount);

        totalPrice = dh.format(total_price_format);

        double saved_amt_format = Double.parseDouble(savedAmount);
        SaveAmount = dh.format(saved_amt_format);

        // The new list is immediately replaced by the serialized "purchasedProducts" extra, so
        // RymoProductList is whatever list the caller sent, or null if that extra is missing.
        Bundle bundle = intent.getExtras();
        RymoProductList = new ArrayList<GSONProductList>();
        RymoProductList.clear();
        RymoProductList = (List<GSONProductList>) bundle.getSerializable("purchasedProducts");

        customerName = getIntent().getStringExtra("customerName");
        orderNumber = getIntent().getStringExtra("orderNumber");
        customerPhone = getIntent().getStringExtra("customerPhone");

        // All three branches set the same typeface and total text; only the branch for versions
        // above FROYO applies the permit-all thread policy again.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
        } else {
            totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
        }

        // Any non-empty payment mode is shown; "Online Payment", in any letter case, labels the
        // total "Paid" and every other mode "To be paid". An empty mode hides the payment row.
        if (!paymentMode.equals("")) {
            paymentModeTextView.setText("Payment Mode : " + paymentMode);
            if (paymentMode.equalsIgnoreCase("Online Payment")) {
                totalAmoutTextView.setText("Paid");
            } else {
                totalAmoutTextView.setText("To be paid");
            }
        } else {
            paymentAmountLayout.setVisibility(View.GONE);
        }

        // A null option hides the row; "delivery" in any case shows Delivery and every other value
        // shows Pickup.
        if (paymentOption != null) {
            if (paymentOption.equalsIgnoreCase("delivery")) {
                paymentOptionTextView.setText("Delivery Option : Delivery");
            } else {
                paymentOptionTextView.setText("Delivery Option : Pickup");
            }
        } else {
            paymentOptionTextView.setVisibility(View.GONE);
        }

        // The billing row is shown only when billingAmount is non-empty and pageNo is not "1"; a
        // value containing a minus sign, such as "-20.00", is displayed as 0.00. With pageNo "1"
        // the row keeps the hidden state set in initView, although the delivery, wallet and promo
        // blocks below can still show it.
        if (!MerchantAppUtils.isEmpty(billingAmount)) {
            if (!pageNo.equalsIgnoreCase("1")) {
                billingAmountLayout.setVisibility(View.VISIBLE);
                billingAmountTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                if (!billingAmount.contains("-")) {
                    billingAmountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + billingAmount);
                } else {
                    billingAmountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + "0.00");
                }
            }
        } else {
            billingAmountLayout.setVisibility(View.GONE);
        }

        // Example: 100 utility points, storeEqualentPoint 2 and pointEquvalentAmount 0.25 give 100
        // * (2 * 0.25) = 50.0, shown as "50.00". A negative result is detected by the minus sign
        // in its text and the row shows totalPrice instead.
        if (utilityPoints != 0 ) {
            double utilityPointDecimal = utilityPoints;
            double storeEquvalentPointsDecimal = storeEqualentPoint;
            double pointEquvalentAmountDecimal = pointEquvalentAmount;
            rivertPointsAmount = utilityPointDecimal * ( storeEquvalentPointsDecimal * pointEquvalentAmountDecimal);

            if (!String.valueOf(rivertPointsAmount).contains("-")) {
                rivertPointValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                rivertPointValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + dh.format(rivertPointsAmount));
                rivertPointsHeader.setVisibility(View.VISIBLE);
            } else {
                rivertPointValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                rivertPointValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
                rivertPointsHeader.setVisibility(View.VISIBLE);
            }

        } else {
            rivertPointsHeader.setVisibility(View.GONE);
        }

        if (!savedAmount.equals(0)) {
            saveAmountValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            saveAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + SaveAmount);

        } else {
            saveAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + "0.00");
        }

        // The reason is shown on its own indented line below the label; a null or empty reason
        // hides the row.
        if (CancelReason != null && !CancelReason.equals("")) {
            cancelLayout.setVisibility(View.VISIBLE);
            tv_cancelReason.setText("Cancellation Reason :" + "\n\t" + CancelReason);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        // Each of the three extras defaults to 0 and only positive values change the screen. Every
        // positive block shows its row and recomputes billingAmount from the total, so a later
        // block overwrites an earlier result, and the print methods then print this recomputed
        // value.
        double deliveryCharge=getIntent().getDoubleExtra("deliveryCharge",0);
        double walletAmount=getIntent().getDoubleExtra("walletPayment",0);
        double promoDiscount=getIntent().getDoubleExtra("promoDiscount",0);
        double modifiedTotalAmount=Double.valueOf(getIntent().getStringExtra("totalAmount"));
        // Example with total 500, delivery 40 and wallet 100: this block and the wallet block both
        // give 500 + 40 - 100 = 440.00; a promo of 20 then makes the final value 500 + 40 - (100 +
        // 20) = 420.00.
        if(deliveryCharge>0){
            deliveryChargeLayout.setVisibility(View.VISIBLE);
            deliveryChargeTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            deliveryChargeTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + dh.format(deliveryCharge));
            billingAmountLayout.setVisibility(View.VISIBLE);
            billingAmountTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            billingAmount = dh.format(modifiedTotalAmount+deliveryCharge-walletAmount);
            billingAmountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + billingAmount);
        }else{
            deliveryChargeLayout.setVisibility(View.GONE);
        }
        if(walletAmount>0){
            walletPaymentLayout.setVisibility(View.VISIBLE);
            walletPaymentTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            walletPaymentTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + dh.format(walletAmount));
            billingAmountLayout.setVisibility(View.VISIBLE);
            billingAmountTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            billingAmount = dh.format(modifiedTotalAmount+deliveryCharge-walletAmount);
            billingAmountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + billingAmount);
        }else{
            walletPaymentLayout.setVisibility(View.GONE);
        }
        if(promoDiscount>0){
            promoDiscountLayout.setVisibility(View.VISIBLE);
            promoDiscountTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            promoDiscountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + dh.format(promoDiscount));
            billingAmountLayout.setVisibility(View.VISIBLE);
            billingAmountTextValue.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
            billingAmount = dh.format(modifiedTotalAmount+deliveryCharge-(walletAmount+promoDiscount));
            billingAmountTextValue.setText(getResources().getString(R.string.rs_symbol) + " " + billingAmount);
        }else{
            promoDiscountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds and styles the views and wires the Print and back controls; the billing and reward
     * rows start hidden so getIntentValue only has to show the ones that apply.
     */
    private void initView() {
        bill_lay = findViewById(R.id.bill_lay);
        print = findViewById(R.id.print);
        print.setText(getString(R.string.print));
        print.setVisibility(View.VISIBLE);
        // Registering the Print button lets onShowPairedPrinters open the paired-printer context
        // menu anchored to it.
        registerForContextMenu(print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the device has a Bluetooth adapter that is switched off, it is asked to turn
                // on before the printer choices appear; enable() returns at once, so Bluetooth may
                // still be starting when a printer is picked.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }

                showPrintersList(view);
            }

        });

        cancelLayout = findViewById(R.id.cancelLayout);
        tv_cancelReason = findViewById(R.id.tv_cancelReason);
        saveAmountValueTextView = (TextView) findViewById(R.id.saveAmountValueTextView);
        totalAmoutTextView = (TextView) findViewById(R.id.totalAmoutTextView);
        saveAmountTextView = (TextView) findViewById(R.id.saveAmountTextView);
        totalAmoutValueTextView = (TextView) findViewById(R.id.totalAmoutValueTextView);
        billingAmountTextView = (TextView) findViewById(R.id.billingAmountTextView);
        billingAmountTextValue = (TextView) findViewById(R.id.billingAmountValueTextView);
        productNameHeaderTextView = (TextView) findViewById(R.id.productNameHeaderTextView);
        quantityHeaderTextView = (TextView) findViewById(R.id.quantityHeaderTextView);
        priceHeaderTextView = (TextView) findViewById(R.id.priceHeaderTextView);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        paymentModeTextView = (TextView) findViewById(R.id.paymentModeTextView);
        paymentOptionTextView = (TextView) findViewById(R.id.paymentOptionTextView);
        rivertPointTextView = (TextView) findViewById(R.id.rivertPointTextView);
        rivertPointValueTextView = (TextView) findViewById(R.id.rivertPointValueTextView);
        rivertPointsHeader = (LinearLayout) findViewById(R.id.rivertPointsHeader);
        headerTextView.setText(getString(R.string.edit_order));
        toolbar_search = (ImageView) findViewById(R.id.toolbar_search);
        toolbar_search.setVisibility(View.GONE);

        headerTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        productNameHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        quantityHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        priceHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        totalAmoutTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        saveAmountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        billingAmountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        toolbar_navigation = (ImageView) findViewById(R.id.toolbar_navigation);
        productListItemLayout = (LinearLayout) findViewById(R.id.productListItemLayout);
        totalAmountLayout = (LinearLayout) findViewById(R.id.totalAmountLayout);
        billingAmountLayout = (LinearLayout) findViewById(R.id.billingAmountLayout);
        paymentAmountLayout = (LinearLayout) findViewById(R.id.paymentAmountLayout);
        // back button click
        toolbar_navigation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditOrderActivity.this.finish();
                return false;
            }
        });

        // Hidden by default; getIntentValue shows these rows only when the order has a billing
        // amount or reward points.
        billingAmountLayout.setVisibility(View.GONE);
        rivertPointsHeader.setVisibility(View.GONE);

        deliveryChargeLayout= (LinearLayout) findViewById(R.id.deliveryChargeLayout);
        walletPaymentLayout= (LinearLayout) findViewById(R.id.walletPaymentLayout);
        deliveryChargeTextValue= (TextView) findViewById(R.id.deliveryChargeValueTextView);
        walletPaymentTextValue=(TextView) findViewById(R.id.walletPaymentValueTextView);

        promoDiscountLayout = (LinearLayout) findViewById(R.id.promoDiscountLayout);
        promoDiscountTextValue = (TextView) findViewById(R.id.promoDiscountValueTextView);
    }

    /**
     * Turns on and builds the layout's drawing cache and returns that cached bitmap, so the result
     * reflects the layout as last drawn.
     */
    protected Bitmap ConvertToBitmap(LinearLayout linearLayout) {
        linearLayout.setDrawingCacheEnabled(true);
        linearLayout.buildDrawingCache();

        Bitmap bm = linearLayout.getDrawingCache();
        return bm;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to print_images/new under external storage. The
     * name uses a random number from 0 to 9999, for example "Image-42.jpg", and an existing file
     * with that name is deleted first, so a repeated number overwrites an older image. Write
     * errors are only logged.
     */
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/print_images/new");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the on-screen product list with one inflated row per product, showing name,
     * "quantity*units" and price times quantity. An empty list hides the total section; any
     * exception while building, including a null list, is reported through
     * MerchantAppUtils.sendException.
     */
    public void createScrollLayout() {

        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        productListItemLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            if (RymoProductList.size() > 0) {
                totalAmountLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < RymoProductList.size(); i++) {
                    GSONProductList gsonProductList = RymoProductList.get(i);
                    View v = inflater.inflate(R.layout.view_product_list, null);
                    TextView productNameValueTextView = (TextView) v.findViewById(R.id.productNameValueTextView);
                    TextView quantityValueTextView = (TextView) v.findViewById(R.id.quantityValueTextView);
                    TextView priceValueTextView = (TextView) v.findViewById(R.id.priceValueTextView);
                    productNameValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                    quantityValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                    priceValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
                    String productNameString = String.valueOf(gsonProductList.getProductName());
                    String quantity = String.valueOf(gsonProductList.getQuantity());
                    String units = String.valueOf(gsonProductList.getUnits());
                    // Example: price 12.5 and quantity 4 give 50.0, displayed as "50.00" with the
                    // rupee symbol.
                    item_totalPrice = gsonProductList.getPrice() * gsonProductList.getQuantity();
                    productNameValueTextView.setText(productNameString);
                    quantityValueTextView.setText(quantity + "*" + units);

                    priceValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    priceValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + dh.format(item_totalPrice));
                    productListItemLayout.addView(v);
                }
            } else {
                totalAmountLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MerchantAppUtils.sendException(e, this);
        }
    }

    /**
     * Shows three printer types and starts the matching print path. The Bluetooth AEM path needs
     * at least one paired printer and continues through a context menu; the SATO path only starts
     * the device list and service, and printing happens later when PrintSrvMsgHandler receives the
     * device name; the USB path prints directly once permission exists.
     */
    private void showPrintersList(View view) {
        final String[] printer = {"AEM Printer", "SATO Printer", "USB Printer"};
        ArrayAdapter<String> printerAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, printer);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Printer Type");
        builder.setAdapter(printerAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (printer[which].equals("AEM Printer")) {
                    if (m_AemScrybeDevice.getPairedPrinters() != null) {
                        // view is the Print button passed from its click handler, which serves as
                        // the anchor for the paired-printer context menu.
                        onShowPairedPrinters(view);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please pair with bluetooth printers", Toast.LENGTH_SHORT).show();
                    }
                }else if (printer[which].equals("V1-G Printer")) {
                    printerInit();
                    handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            print_Bill();
                        }
                    });
                }  else if (printer[which].equals("SATO Printer")) {
                    // The Messenger ties printer service events to a new PrintSrvMsgHandler, whose
                    // device-name message starts printSATO.
                    mPrinter.showDeviceList(EditOrderActivity.this);
                    Messenger mMessenger = new Messenger(new PrintSrvMsgHandler());
                    try {
                        mPrinter.initService(EditOrderActivity.this, mMessenger);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (printer[which].equals("USB Printer")) {
                    // Tries the u_infor pairs in order and stops at the first one that yields a
                    // device. printerPlugin is rebuilt on every attempt, so after the loop it
                    // wraps the found device; if no pair matches, dev stays null and nothing
                    // further happens, with no message.
                    for(int i = 0; i< 5; i++) {
                        dev = usbPrinter.getDev(u_infor[i][0], u_infor[i][1]);
                        printerPlugin = new HoinPrinterPlugin(EditOrderActivity.this, usbPrinter, dev);
                        if (null != dev)
                            break;
                    }
                    if (null != dev) {
                        // Without permission this selection only requests it, and mHandler reports
                        // success; the user has to choose USB Printer again before print_Bill_USB
                        // runs.
                        if (!usbPrinter.isHasPermission(dev)) {
                            usbPrinter.getPermission(dev);
                        } else {
                            Toast.makeText(getApplicationContext(), "Bill printing...", Toast.LENGTH_SHORT).show();
                            print_Bill_USB();
                        }
                    }
                }
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * Created on the main thread with no Looper argument, so it runs there; only message code 0
     * from the USB module is acted on, and other codes are ignored.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "obtaining USB device access permissions success", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    /**
     * Prints the full bill as text lines on the USB device, using dev and printerPlugin from the
     * USB branch of showPrintersList and the order fields from getIntentValue. Text containing
     * non-ASCII characters is drawn into a bitmap with getBitmap and printed as an image instead
     * of text. The plugin is closed at the end, so each bill needs a new plugin from that branch.
     */
    public void print_Bill_USB(){
        String storeName=preferences.getString("storeName","");
        usbPrinter.printerLogs(true);
        // cmd is sent twice, first with bit 0x10 of its third byte set and then with that bit
        // cleared again, so the third byte goes 0x10 and then back to 0x00.
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x21;
        // A status byte of 56 is treated as out of paper: a toast is shown and nothing is printed.
        if (usbPrinter.revByte(dev) == 56){
            Toast.makeText(getApplicationContext(), "The printer has no paper", Toast.LENGTH_SHORT).show();

            return;
        }
        // If permission was lost in the meantime the method ends silently without printing.
        if(usbPrinter.isHasPermission(dev)){
            cmd[2] |= 0x10;
            usbPrinter.sendByte(cmd, dev);
            cmd[2] &= 0xEF;
            usbPrinter.sendByte(cmd, dev);

                // The pattern matches only when every character of the whole string is ASCII, so a
                // store name with any other script goes through getBitmap as a centered image at
                // size 30.
                if(!storeName.matches("\\A\\p{ASCII}*\\z")) {
                    printerPlugin.printImage(getBitmap(storeName, 30, true));

                } else {
                    printerPlugin.setCharacterSize(0, 1);
                    printerPlugin.setPrintCenterAlign();
                    printerPlugin.printText(storeName+"\n"); // Store Name
                }

            printerPlugin.setCharacterSize(0, 0);
            printerPlugin.setPrintLeftAlign();
            printerPlugin.printText("------------------------------------------------" + "\n");
            if(!customerName.matches("\\A\\p{ASCII}*\\z")) {
                printerPlugin.printImage(getBitmap(customerName, 24, false));

            } else {
                printerPlugin.printText(customerName + "\n"); // Customer Name
            }
            printerPlugin.printText(customerPhone + "\n"); // Mobile Number
            printerPlugin.printText(orderNumber + "\n"); // Order Number
            printerPlugin.printText("------------------------------------------------");
            printerPlugin.printText("     PRODUCT NAME   |    QTY    |    PRICE      " + "\n");
            printerPlugin.printText("------------------------------------------------" + "\n");

            String[] item = new String[3];
            for (int i = 0; i < RymoProductList.size(); i++) {
                item[0] = RymoProductList.get(i).getProductName();
                item[1] = String.valueOf(RymoProductList.get(i).getQuantity());
                item[2] = dh.format(RymoProductList.get(i).getPrice() * RymoProductList.get(i).getQuantity());

                String name = "";
                // Names longer than 38 characters are cut to 38 and get "..", so a 45-character
                // name prints as 40 characters.
                if (item[0].length() > 38) {
                    name = item[0].substring(0, Math.min(item[0].length(), 38)) + "..";
                } else {
                    name = item[0];
                }

                // The name prints on its own line indented by five spaces, and quantity and price
                // go on the next line after twenty spaces and pipes to sit under the QTY and PRICE
                // headings, for example "                    |    2    |    25.00      ".
                String productName = "     " + name;
                String unitPrice = "                    |    " + item[1] + "    " + "|" + "    " + item[2] + "      ";

                // The ASCII check uses the trimmed name, while the image drawn includes the
                // five-space indent.
                if(!name.matches("\\A\\p{ASCII}*\\z")) {
                    printerPlugin.printImage(getBitmap(productName, 24, false));
                } else {
                    printerPlugin.printText(productName + "\n"); // ProductName
                }
                printerPlugin.printText(unitPrice + "\n"); // UnitPrice
            }

            printerPlugin.printText("------------------------------------------------" + "\n");
            printerPlugin.setPrintBold(true);
            String total = "       TOTAL AMOUNT(Rs.) : " + totalPrice;
            printerPlugin.printText(total +"\n"); // printing Total Amount
            printerPlugin.setPrintBold(false);
            if(utilityPoints != 0){
                String rewardPoints = "      REWARD POINTS(Rs.) : "+dh.format(rivertPointsAmount);
                printerPlugin.printText(rewardPoints + "\n"); // Printing Reward Points
            }
            // Billing is printed only when it is non-empty and its text differs from the raw
            // totalAmount extra, for example billingAmount "420.00" against totalAmount "500".
            if(!MerchantAppUtils.isEmpty(billingAmount) && !billingAmount.equals(totalAmount)) {
                String billing_Amount = "     BILLING AMOUNT(Rs.) : "+billingAmount;
                printerPlugin.printText(billing_Amount + "\n"); // Printing Billing Amount
            }
            if(!paymentMode.equals("")){
                String payment = "            Payment Mode : " +paymentMode;
                printerPlugin.printText(payment + "\n"); // Printing Payment Mode
            }

            // A null option or any value other than "delivery" prints Pickup, the same rule the
            // screen uses.
            if(paymentOption!= null && paymentOption.equalsIgnoreCase("delivery")){
                printerPlugin.printText("         Delivery Option : Delivery" + "\n");
            }  else {
                printerPlugin.printText("         Delivery Option : Pickup" + "\n");
            }

            if (CancelReason != null && !CancelReason.equals("")) {
                String cancel = "           Cancel Reason : " + CancelReason;

                if(!CancelReason.matches("\\A\\p{ASCII}*\\z")) {
                    printerPlugin.printImage(getBitmap(cancel, 24, false));
                } else {
                    printerPlugin.printText(cancel+"\n"); // Printing Cancel Reason !!
                }
            }

            printerPlugin.printText("------------------------------------------------"+"\n");
            printerPlugin.printText("        Thank You! Have a Pleasant Day         "+"\n");
            printerPlugin.printText("                                                "+"\n");
            printerPlugin.printText("E&OE                         Powered By TelviNia");
            // Feeds the paper, cuts it and closes the plugin, ending this print job.
            printerPlugin.sendCarriageReturn();
            printerPlugin.sendCut();
            printerPlugin.close();

        }
    }


    /**
     * Set by the USB branch of showPrintersList and closed at the end of print_Bill_USB.
     */
    private HoinPrinterPlugin printerPlugin = null;
    /**
     * Created in onCreate with mHandler and closed and cleared in onDestroy.
     */
    UsbPrinterModule usbPrinter = null;
    /**
     * The USB device found by the last lookup loop; null when none of the u_infor pairs matched.
     */
    UsbDevice dev = null;
    private int[][] u_infor;
    /**
     * Read from the Intent in getIntentValue and printed only by print_Bill_USB.
     */
    String customerName = "", orderNumber = "", customerPhone = "";
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Select Printer To Print");
        for (int i = 0; i < printerList.size(); i++) {
            menu.add(0, v.getId(), 0, printerList.get(i));
        }
    }

    /**
     * Asks AEMScrybeDevice to pair with one fixed printer name, then replaces printerList with its
     * paired printers. With at least one entry the context menu opens on the Print button; an
     * empty list only shows a toast.
     */
    public void onShowPairedPrinters(View v) {
        Log.d("SNAP", "inside onShowPairedPrinters ");
        m_AemScrybeDevice.pairPrinter("BTprinter4218");
        printerList = new ArrayList<String>();
        printerList = m_AemScrybeDevice.getPairedPrinters();
        if (printerList.size() > 0) {
            openContextMenu(v);
        } else {
            Toast.makeText(EditOrderActivity.this, "No Paired Printers Found, Please Pair With Printer and Try Again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDiscoveryComplete(ArrayList<String> printerList) {
        this.printerList = printerList;
        for (int i = 0; i < printerList.size(); i++) {
            String printer = printerList.get(i);
            String status = m_AemScrybeDevice.pairPrinter(printer);
            Log.e("STATUS", status);

        }
    }
    /**
     * Prints the bill through AEMPrinter in one of two layouts chosen by printerName: two named
     * printers get narrower padding and shorter rules, every other printer the wider form. Both
     * layouts print a header, one name line and one quantity-and-price line per product, the
     * totals, optional reward, billing, saved, payment, delivery and cancel lines, a thank-you and
     * four carriage returns. The numeric setFontType codes are sent to the printer unchanged
     * before each block.
     */
    public void PrintBill() {

        if (m_AemPrinter == null) {
            Toast.makeText(this, "Printer Not Connected", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Names are compared ignoring case, so any letter case of either name selects the
                // narrow layout.
                if (printerName.equalsIgnoreCase("BTprinter2220") || printerName.equalsIgnoreCase("BTprinter4349")) {
                    Log.d("SNAP", "inside PrintBill if ");
                    m_AemPrinter.setFontType((byte) 3);
                    m_AemPrinter.setFontType((byte) 8);
                    m_AemPrinter.print("     SNAPORDER BILL DETAILS ");
                    m_AemPrinter.setFontType((byte) 22);
                    m_AemPrinter.print("   ---------------------------");
                    m_AemPrinter.setFontType((byte) 20);
                    m_AemPrinter.print("  PRODUCT NAME | QTY | PRICE(Rs) ");
                    // Each product line is preceded by a rule and the font code is changed several
                    // times per row; the price is price times quantity formatted by dh.
                    for (int i = 0; i < RymoProductList.size(); i++) {
                        String productName = "  " + RymoProductList.get(i).getProductName();
                        String unitPrice = "              |  " + RymoProductList.get(i).getQuantity() + "  | " + dh.format(RymoProductList.get(i).getPrice() * RymoProductList.get(i).getQuantity()) + "\n";
                        m_AemPrinter.print("   ---------------------------");
                        m_AemPrinter.setFontType((byte) 22);
                        m_AemPrinter.print(productName);
                        m_AemPrinter.print(unitPrice);
                        m_AemPrinter.setFontType((byte) 6);
                        m_AemPrinter.setFontType((byte) 3);

                    }
                    String Total = "   TOTAL AMOUNT(Rs.) : " + totalPrice;
                    m_AemPrinter.setFontType((byte) 3);
                    m_AemPrinter.print(Total);
                    if(utilityPoints != 0){
                        String rewardPoints = "  REWARD POINTS(Rs.) : "+dh.format(rivertPointsAmount);
                        m_AemPrinter.setFontType((byte) 3);
                        m_AemPrinter.print(rewardPoints);
                    }

                    // The narrow layout prints billing whenever it is non-empty, unlike the USB
                    // bill, which also skips it when it equals the raw total text.
                    if (!MerchantAppUtils.isEmpty(billingAmount)) {
                        String billing_Amount = " BILLING AMOUNT(Rs.) : "+billingAmount;
                        m_AemPrinter.setFontType((byte) 3);
                        m_AemPrinter.print(billing_Amount);
                    }

                    if (SaveAmount != null) {
                        String saved_amount = "   SAVED AMOUNT(Rs.) : " + SaveAmount + "\n";
                        m_AemPrinter.setFontType((byte) 3);
                        m_AemPrinter.print(saved_amount);
                    }
                    if (!paymentMode.equals("")) {
                        String payment = " Payment Mode : " + paymentMode + "\n";
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print(payment);
                    }
                    if (paymentOption != null && paymentOption.equalsIgnoreCase("delivery")) {
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print("   Delivery Option : Delivery" + "\n");
                    } else {
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print("   Delivery Option : Pickup" + "\n");
                    }

                    if (CancelReason != null && !CancelReason.equals("")) {
                        String cancel =  "  Cancel Reason : " + CancelReason + "\n";
                        m_AemPrinter.setFontType((byte) 22);
                        m_AemPrinter.print(cancel);
                    }
                    m_AemPrinter.setFontType((byte) 22);
                    m_AemPrinter.print("");
                    m_AemPrinter.setFontType((byte) 8);
                    m_AemPrinter.setFontType((byte) 3);
                    m_AemPrinter.print("  Thank You! Have a Pleasant Day" + "\n");
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();

                } else {
                    Log.d("SNAP", "inside PrintBill else");
                    m_AemPrinter.setFontType((byte) 3);
                    m_AemPrinter.setFontType((byte) 8);
                    m_AemPrinter.print("            SNAPORDER BILL DETAILS    ");
                    m_AemPrinter.setFontType((byte) 22);
                    m_AemPrinter.print(" ---------------------------------------------");
                    m_AemPrinter.setFontType((byte) 20);
                    m_AemPrinter.print("    PRODUCT NAME     |  QTY  |   PRICE(Rs)");

                    // Same row structure as the narrow layout, with wider padding so the pipes
                    // line up under the longer heading.
                    for (int i = 0; i < RymoProductList.size(); i++) {
                        String productName = "  " + RymoProductList.get(i).getProductName();
                        String unitPrice = "                     |   " + RymoProductList.get(i).getQuantity() + "   | " + dh.format(RymoProductList.get(i).getPrice() * RymoProductList.get(i).getQuantity()) + "\n";
                        m_AemPrinter.print(" ---------------------------------------------");
                        m_AemPrinter.setFontType((byte) 22);
                        m_AemPrinter.print(productName);
                        m_AemPrinter.print(unitPrice);
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.setFontType((byte) 3);
                    }
                    String Total = "          TOTAL AMOUNT(Rs.) : " + totalPrice;
                    m_AemPrinter.setFontType((byte) 8);
                    m_AemPrinter.print(Total);

                    if(utilityPoints != 0){
                        String rewardPoints = "          REWARD POINTS AMOUNT(Rs.) : "+dh.format(rivertPointsAmount);
                        m_AemPrinter.setFontType((byte) 8);
                        m_AemPrinter.print(rewardPoints);
                    }

                    if(!MerchantAppUtils.isEmpty(billingAmount)) {
                        String billing_Amount = "          BILLING AMOUNT(Rs.) : " + billingAmount;
                        m_AemPrinter.setFontType((byte) 8);
                        m_AemPrinter.print(billing_Amount);
                    }
                    if (SaveAmount != null) {
                        String saved_amount = "          SAVED AMOUNT(Rs.) : " + SaveAmount + "\n";
                        m_AemPrinter.setFontType((byte) 8);
                        m_AemPrinter.print(saved_amount);
                    }
                    if (!paymentMode.equals("")) {
                        String payment = "         Payment Mode : " + paymentMode + "\n";
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print(payment);
                    }
                    if (paymentOption != null && paymentOption.equalsIgnoreCase("delivery")) {
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print("         Delivery Option : Delivery" + "\n");
                    } else {
                        m_AemPrinter.setFontType((byte) 20);
                        m_AemPrinter.print("         Delivery Option : Pickup" + "\n");
                    }
                    if (CancelReason != null && !CancelReason.equals("")) {
                        String cancel = "      Cancel Reason : " + CancelReason + "\n";
                        m_AemPrinter.setFontType((byte) 22);
                        m_AemPrinter.print(cancel);
                    }
                    m_AemPrinter.setFontType((byte) 22);
                    m_AemPrinter.print("");
                    m_AemPrinter.setFontType((byte) 8);

                    m_AemPrinter.setFontType((byte) 3);
                    m_AemPrinter.print("        Thank You! Have a Pleasant Day" + "\n");
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();
                    m_AemPrinter.setCarriageReturn();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (e.getMessage().contains("socket closed"))
                    Toast.makeText(this, "Printer Not Connected", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        super.onContextItemSelected(aItem);
        try {
            printerName = aItem.getTitle().toString();
            // connectToPrinter runs on the main thread; a failure here skips the post below, so no
            // print is attempted.
            m_AemScrybeDevice.connectToPrinter(printerName);
            m_cardReader = m_AemScrybeDevice.getCardReader(EditOrderActivity.this);
            m_AemPrinter = m_AemScrybeDevice.getAemPrinter();

            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PrintBill();
                }
            });
        } catch (IOException ex) {
            if (ex.getMessage().contains("Service discovery failed")) {
                ex.printStackTrace();
                Toast.makeText(EditOrderActivity.this, "Not Connected\n" + printerName + " is unreachable or off otherwise it is connected with other device", Toast.LENGTH_SHORT).show();
            } else if (ex.getMessage().contains("Device or resource busy")) {
                ex.printStackTrace();
                Toast.makeText(EditOrderActivity.this, "the device is already connected", Toast.LENGTH_SHORT).show();
            } else {
                ex.printStackTrace();
                Toast.makeText(EditOrderActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Receives the CieBluetoothPrinter events sent through the Messenger passed to initService in
     * showPrintersList. A device-name message starts printSATO at once, so each connection
     * reported this way prints one bill; status text is logged, completion and disconnect messages
     * are ignored, and any other code is logged and passed to Handler.
     */
    class PrintSrvMsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case CieBluetoothPrinter.MESSAGE_DEVICE_NAME: {

                    mConnectedDeviceName = msg.getData().getString(CieBluetoothPrinter.DEVICE_NAME);
                    Log.d("SNAP", "Connected SATO printer name ---> " + mConnectedDeviceName);
                    printSATO();

                }
                break;

                case CieBluetoothPrinter.MESSAGE_STATUS: {
                    DebugLog.logTrace("Message Status Received");
                    Log.d("SNAP", "Message Status --- >" + msg.getData().getString(CieBluetoothPrinter.STATUS_TEXT));
                }
                break;

                case CieBluetoothPrinter.PRINT_COMPLETE:
                case CieBluetoothPrinter.PRINTER_DISCONNECTED:
                case CieBluetoothPrinter.PRINTER_CONNECTION_CLOSED:
                    break;

                default:
                    Log.d("SNAP", "Exception ---> "+msg.what);
                    super.handleMessage(msg);
                    break;

            }
        }
    }

    /**
     * Required by IAemCardScanner; card data from the scanner callbacks is ignored.
     */
    @Override
    public void onScanRFD(String s) {

    }

    @Override
    public void onScanMSR(String s, CardReader.CARD_TRACK card_track) {

    }

    @Override
    public void onScanDLCard(String s) {

    }

    @Override
    public void onScanRCCard(String s) {

    }

    /**
     * Sends the bill to the bound IWoyouService on a ThreadPoolManager thread, so the UI thread is
     * not blocked. Each call is a separate remote call; if the service has not connected yet,
     * woyouService is null and the resulting exception is caught and only logged, so nothing
     * prints.
     */
    public void print_Bill() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.setAlignment(0, callback);
                    woyouService.sendRAWData(new byte[]{}, callback);
                    woyouService.printTextWithFont("\n\n", "", 24, callback);
                    woyouService.setAlignment(1, callback);
                    woyouService.printTextWithFont("SNAPORDER BILL DETAILS" + "\n", "", 28, callback);
                    woyouService.printTextWithFont("------------------------", "", 28, callback);
                    woyouService.lineWrap(1, null);
                    woyouService.setFontSize(24, callback);
                    String[] content = new String[3];
                    // The header uses widths 14, 8 and 8 with one alignment code per column, while
                    // product rows use widths 12, 6 and 8 with different alignment codes.
                    int[] width = {14, 8, 8}; //Str length
                    int[] align = {1,1,1}; //Display alignment
                    content[0] = "PRODUCT NAME";
                    content[1] = "QTY";
                    content[2] = "PRICE";

                    woyouService.printColumnsText(content, width, align, callback);
                    for (int i = 0; i < RymoProductList.size(); i++) {
                        content[0] = RymoProductList.get(i).getProductName();
                        content[1] = String.valueOf(RymoProductList.get(i).getQuantity());
                        // Example: price 30 and quantity 2 fill the price column with "60.00".
                        content[2] = dh.format(RymoProductList.get(i).getPrice() * RymoProductList.get(i).getQuantity());
                        woyouService.printColumnsText(content, new int[]{12, 6, 8}, new int[]{0, 2, 2}, callback);
                    }

                    woyouService.printTextWithFont("------------------------", "", 28, callback);
                    woyouService.printTextWithFont("\n", "", 24, callback);
                    woyouService.setAlignment(1, callback);
                    String Total = "TOTAL AMOUNT(Rs.) : " + totalPrice;
                    woyouService.printTextWithFont(Total, "", 25, callback);
                    woyouService.lineWrap(1, null);

                    if(utilityPoints != 0){
                        woyouService.printTextWithFont("\n", "", 24, callback);
                        woyouService.setAlignment(1, callback);
                        String rewardPoints = " REWARD POINTS(Rs.) : "+dh.format(rivertPointsAmount);
                        woyouService.printTextWithFont(rewardPoints, "", 25, callback);
                        woyouService.lineWrap(1, null);
                    }

                    // Printed whenever billingAmount is non-empty, including the value recomputed
                    // in getIntentValue.
                    if (!MerchantAppUtils.isEmpty(billingAmount)) {
                        woyouService.printTextWithFont("\n", "", 24, callback);
                        woyouService.setAlignment(1, callback);
                        String billing_Amount = " BILLING AMOUNT(Rs.) : "+billingAmount;
                        woyouService.printTextWithFont(billing_Amount, "", 25, callback);
                        woyouService.lineWrap(1, null);
                    }
                    // Font size and alignment are set again at the end, so later jobs on the
                    // service start from these values.
                    woyouService.setFontSize(30, callback);
                    woyouService.setAlignment(0, callback);
                    woyouService.lineWrap(2, null);
                    woyouService.sendRAWData(new byte[]{}, callback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prints a fixed header and four fixed product rows through IWoyouService on a pool thread,
     * independent of the current order; a RemoteException is only logged.
     */
    public void printTable() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.setAlignment(0, callback);
                    woyouService.sendRAWData(new byte[]{}, callback);
                    woyouService.setFontSize(24, callback);
                    String[] content = new String[3];
                    int[] width = {10, 6, 6}; //Str length
                    int[] align = {0, 2, 2}; //Display alignment

                    content[0] = "PRODUCT";
                    content[1] = "QTY";
                    content[2] = "PRICE";
                    woyouService.printColumnsText(content, width, new int[]{1, 2, 2}, callback);

                    content[0] = "Cinthol";
                    content[1] = "4";
                    content[2] = "48.00";
                    woyouService.printColumnsText(content, width, align, callback);

                    content[0] = "Britania";
                    content[1] = "10";
                    content[2] = "40.00";
                    woyouService.printColumnsText(content, width, align, callback);

                    content[0] = "Milky Mist";
                    content[1] = "100";
                    content[2] = "16.00";
                    woyouService.printColumnsText(content, width, align, callback);

                    content[0] = "Colgate";
                    content[1] = "10";
                    content[2] = "40.00";
                    woyouService.printColumnsText(content, width, align, callback);

                    woyouService.setFontSize(30, callback);
                    woyouService.setAlignment(0, callback);
                    woyouService.sendRAWData(new byte[]{}, callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the print service to initialise its printer on a pool thread; a RemoteException is only
     * logged.
     */
    public void printerInit() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.printerInit(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the bill line by line through the CieBluetoothPrinter singleton at 48 mm width; it is
     * called from PrintSrvMsgHandler when a device name arrives and from ShowSATOPrintAlert. The
     * layout matches the other bills: bold centered heading, product rows, total, optional reward,
     * billing, saved, payment, delivery and cancel lines, and a bold thank-you.
     */
    public void printSATO() {

        Log.d("SNAP", "Inside printSATO method ---> ");

        mPrinter.setPrinterWidth(PrinterWidth.PRINT_WIDTH_48MM);

        mPrinter.setAlignmentCenter();
        mPrinter.setBold();
        mPrinter.printTextLine("SNAPORDER BILL DETAILS\n");

        mPrinter.setRegular();
        mPrinter.printTextLine("");
        mPrinter.printTextLine("PRODUCT NAME |  QTY  | PRICE(Rs)\n");
        mPrinter.printTextLine("");
        for (int i = 0; i < RymoProductList.size(); i++) {
            // Both alignment calls come before either line is printed, so the name and quantity
            // lines both print with the center alignment in effect.
            mPrinter.setAlignmentLeft();
            String productName = "  " + RymoProductList.get(i).getProductName() ;
            mPrinter.setAlignmentCenter();
            String quantity = "         |   " + RymoProductList.get(i).getQuantity() + "   | " + dh.format(RymoProductList.get(i).getPrice() * RymoProductList.get(i).getQuantity()) + "\n";
            mPrinter.printTextLine(productName + "\n");
            // quantity already ends in a newline and another is appended, and printLineFeed then
            // adds one more, so each product is followed by blank space.
            mPrinter.printTextLine(quantity + "\n");
            mPrinter.printLineFeed();
        }

        String Total = "   TOTAL AMOUNT(Rs.) : " + totalPrice;
        mPrinter.printTextLine(Total+"\n");

        if(utilityPoints != 0){
            String rewardPoints = "  REWARD POINTS(Rs.) : "+dh.format(rivertPointsAmount);
            mPrinter.printTextLine(rewardPoints+"\n");
        }

        if (!MerchantAppUtils.isEmpty(billingAmount)) {
            String billing_Amount = " BILLING AMOUNT(Rs.) : "+billingAmount;
            mPrinter.printTextLine(billing_Amount+"\n");
        }

        if (SaveAmount != null) {
            String saved_amount = "  SAVED AMOUNT(Rs.) : " + SaveAmount;
            mPrinter.printTextLine(saved_amount+"\n");
        }

        if (!paymentMode.equals("")) {
            String payment = "  Payment Mode : " + paymentMode;
            mPrinter.printTextLine(payment+"\n");
        }

        if (paymentOption != null && paymentOption.equalsIgnoreCase("delivery")) {
            mPrinter.printTextLine("   Delivery Option : Delivery" + "\n");
        } else {
            mPrinter.printTextLine("   Delivery Option : Pickup" + "\n");
        }

        if (CancelReason != null && !CancelReason.equals("")) {
            String cancel = "   Cancel Reason : " + CancelReason;
            mPrinter.printTextLine(cancel+"\n");
        }

        mPrinter.printLineFeed();
        mPrinter.printTextLine("");
        mPrinter.setBold();
        mPrinter.printTextLine(" Thank You! Have a Pleasant Day\n" + "\n\n");
    }

    /**
     * Shows a dialog naming a paired printer; when device is non-empty the positive button prints
     * with printSATO and closes, and when it is empty the dialog says there is no paired device
     * and the button only closes it.
     */
    private void ShowSATOPrintAlert(final String device) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditOrderActivity.this);
        builder.setTitle("Paired SATO Printers");
        String positiveText = "";

        if(!device.isEmpty()) {
            builder.setMessage(device);
            positiveText = "Print";
        }else{
            builder.setMessage(" You don't have any paired device");
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(!device.isEmpty()){
                    printSATO();
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Renders text into a bitmap 576 pixels wide so print_Bill_USB can print non-ASCII text as an
     * image. StaticLayout wraps the text to that width, with center or normal alignment as
     * requested, and its height sets the bitmap height, so two wrapped lines give a bitmap about
     * twice as tall as one.
     */
    public Bitmap getBitmap(String text, int fontSize, boolean centered) {
        int w = 576;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("")); //color code
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.createFromAsset(this.getApplicationContext().getAssets(),""));
        StaticLayout myStaticLayout;
        // Calculating text Height
        if (centered){
            myStaticLayout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        } else {
            myStaticLayout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        int height = myStaticLayout.getHeight();
        // ARGB_8888 keeps an alpha channel, so the background filled below stays transparent where
        // no text is drawn.
        Bitmap bmp = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);

        // The canvas is saved, positioned at the top-left, drawn on by the layout and restored, so
        // the text starts at the bitmap's origin.
        canvas.save();
        float bitmapStartX = 0f;
        float bitmapStartY = 0f;
        canvas.translate(bitmapStartX, bitmapStartY);
        myStaticLayout.draw(canvas);
        canvas.restore();
        return bmp;
    }
}
