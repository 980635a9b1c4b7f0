package com.melvaren.btp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The single enum constant makes this a singleton, and all connection state is shared by every
 * caller. The synchronized methods lock on INSTANCE, the same lock AcceptThread and ConnectThread
 * take explicitly.
 */
public enum CieBluetoothPrinter {

    INSTANCE;

    /**
     * Singleton dialog holder. Each showDeviceList call rebuilds the views and registers the
     * receiver again, reusing the same fields.
     */
    enum DeviceListDialog {
        INSTANCE;
        private TextView pairedLabel;
        private Button scanButton;
        private ListView pairedList;
        private TextView otherLabel;
        private ListView otherList;
        private Activity activity;
        private ArrayAdapter pairedAdapter;
        private Context context;

        ArrayAdapter foundAdapter;

        BluetoothAdapter bluetoothAdapter;
        AlertDialog dialog;
        List pairedDevices;
        List deviceAddresses;
        ProgressBar progressBar;

        private AdapterView.OnItemClickListener pairedClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // The row position indexes deviceAddresses. That lines up only while each paired
                // row and its address are appended together and before any found device, whose
                // address the receiver appends after them.
                CieBluetoothPrinter.INSTANCE.setPreferredDevice((String) deviceAddresses.get(position));
                dialog.cancel();
            }
        };
        private AdapterView.OnItemClickListener foundClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                ((TextView) v)
                        .setTextColor(context.getResources().getColor(android.R.color.black));
                bluetoothAdapter.cancelDiscovery();
            }
        };

        // Receiver which captures discovery results
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        if (isCieDeviceName(device.getName())) {
                            // Found entries always show their address, while paired entries show
                            // it only in debug mode. Bonded devices are skipped here because the
                            // paired list already holds them.
                            foundAdapter.add(device.getName() + "\n"
                                    + device.getAddress());
                            deviceAddresses.add(device.getAddress());
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    activity.setProgressBarIndeterminateVisibility(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    if (foundAdapter.getCount() == 0) {
                        // The placeholder row is added only when discovery found nothing. The scan
                        // button, disabled in onClick, is enabled again here.
                        foundAdapter.add("Unable to find new devices.");
                    }
                    scanButton.setEnabled(true);
                }
            }
        };

        final void release() {
            DebugLog.logTrace();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            // Unregister broadcast listeners
            if (receiver != null) {
                // context is also set through setContext from initService, so release() can be
                // reached before buildDialog has registered anything.
                if (context != null)
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        // It's OK for this to fail, the receiver may not be registered.
                    }
            }
        }

        @SuppressLint({"InlinedApi", "NewApi"})
        private void buildDialog(Activity activity) {
            DebugLog.logTrace();
            // Both lists are rebuilt on every call, so addresses from an earlier dialog do not
            // shift the positions.
            pairedDevices = new ArrayList();
            deviceAddresses = new ArrayList();

            context = activity;
            this.activity = activity;
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(activity);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setTitle("List of devices");
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(textParams);

            scanButton = new Button(context);
            scanButton.setLayoutParams(textParams);
            scanButton.setText("scan devices");
            scanButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanButton.setEnabled(false);
                    // The button stays disabled until the ACTION_DISCOVERY_FINISHED branch of the
                    // receiver enables it again.
                    startScan();
                    pairedLabel.setText("Paired Printer Devices");
                }
            });

            pairedAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
            foundAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);

            pairedList = new ListView(context);
            pairedList.setLayoutParams(textParams);
            pairedList.setAdapter(pairedAdapter);
            pairedList.setOnItemClickListener(pairedClickListener);
            pairedList.setPadding(10, 3, 10, 0);
            otherList = new ListView(context);
            otherList.setLayoutParams(textParams);
            otherList.setAdapter(foundAdapter);
            otherList.setOnItemClickListener(foundClickListener);
            otherList.setPadding(10, 3, 10, 0);

            int color = context.getResources().getColor(android.R.color.background_dark);

            pairedLabel = new TextView(context);
            pairedLabel.setTextColor(color);
            pairedLabel.setText("Paired Devices");
            pairedLabel.setPadding(10, 10, 10, 0);

            otherLabel = new TextView(context);
            otherLabel.setTextColor(color);
            otherLabel.setText("Other Available Devices");
            otherLabel.setVisibility(View.GONE);
            otherLabel.setPadding(10, 10, 10, 0);

            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setLayoutParams(textParams);

            linearLayout.addView(pairedLabel, 0);
            linearLayout.addView(pairedList, 1);
            linearLayout.addView(otherLabel, 2);
            linearLayout.addView(otherList, 3);

            linearLayout.addView(progressBar, 4);
            linearLayout.addView(scanButton, 5);

            builder.setView(linearLayout);

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // The same receiver is registered for both filters, so the single unregisterReceiver
            // call in release() removes both.
            this.activity.registerReceiver(receiver, filter);
            // Register for broadcasts when discovery has finished
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            this.activity.registerReceiver(receiver, filter);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set bondedDevices = bluetoothAdapter.getBondedDevices();
            BluetoothDevice[] pairedDeviceArray = (BluetoothDevice[]) bondedDevices.toArray(new BluetoothDevice[bondedDevices.size()]);
            DebugLog.logTrace("Paired Count : " + pairedDeviceArray.length);
            // The "No paired devices found" row appears only when nothing is bonded at all. Bonded
            // devices that fail the filters below leave the list empty.
            if (pairedDeviceArray.length > 0) {
                for (BluetoothDevice device : pairedDeviceArray) {

                    // A paired device is listed only if its cached service UUIDs include serial
                    // port or generic access and its name contains "CIE". Null UUIDs exclude it.
                    if (hasSppUuid(getDeviceUuids(device))) {
                        if ((CieBluetoothPrinter.isCieDeviceName(device.getName()))) {
                            if (DebugLog.isDebugMode()) {
                                pairedAdapter.add(device.getName() + "\n" + device.getAddress());
                            } else {
                                pairedAdapter.add(device.getName());
                            }
                            deviceAddresses.add(device.getAddress());
                        }
                    }
                }
            } else {
                pairedAdapter.add("No paired devices found");
                // The placeholder row is no device, so the list takes no click.
                pairedList.setOnItemClickListener(null);
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                // release the dialog and unregister the broadcast receiver
                public void onCancel(DialogInterface dialogInterface) {
                    release();
                }
            });
            dialog = builder.create();
            dialog.show();
        }

        private boolean hasSppUuid(ParcelUuid[] deviceUuids) {
            if (deviceUuids == null) {
                DebugLog.logTrace("is there is null ????????????");
                return false;
            }
            for (int i = 0; i < deviceUuids.length; i++) {
                DebugLog.logTrace("is There UUID : " + deviceUuids[i].getUuid());

                if ((deviceUuids[i].getUuid().equals(BT_SPP_UUID)) || (deviceUuids[i].getUuid().equals(BTLE_UUID))) {
                    DebugLog.logTrace("is There yes BT SPP : ");
                    return true;
                } else {
                    DebugLog.logTrace("is There NO BT SPP : ");
                }
            }
            return false;
        }

        // Older platforms expose getUuids() only as a hidden method, so it is called via reflection there.
        @SuppressLint("NewApi")
        private ParcelUuid[] getDeviceUuids(BluetoothDevice bluetoothDevice) {
            DebugLog.logTrace("address : " + bluetoothDevice.getAddress());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Method method;
                    method = BluetoothDevice.class.getDeclaredMethod("getUuids");
                    method.setAccessible(true);

                    // Any reflection failure or null result yields null, which hasSppUuid treats
                    // as no match.
                    ParcelUuid[] uuids = (ParcelUuid[]) method.invoke(bluetoothDevice);
                    if (uuids != null)
                        return uuids;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            } else {
                ParcelUuid[] uuids = bluetoothDevice.getUuids();
                if (uuids == null) {
                    DebugLog.logTrace("UUIDs are null : " + bluetoothDevice.getName());
                } else {
                    for (int i = 0; i < uuids.length; i++) {
                        DebugLog.logTrace(i + " : " + bluetoothDevice.getUuids()[i].getUuid().toString() + "\n");
                    }
                }
                return uuids;
            }
        }

        final void startScan() {
            activity.setProgressBarIndeterminateVisibility(true);
            otherLabel.setVisibility(View.VISIBLE);
            if (bluetoothAdapter.isDiscovering()) {
                // A running discovery is cancelled before startDiscovery so that a repeated scan
                // begins a fresh inquiry.
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }

        public void setContext(Context context) {
            this.context = context;
        }

    }

    /*
     ** Mark       : Checks character value, if it is greater than 255
     **              If character is greater than 255,this method will return character set as UTF-8 else returns null
     ** Parameters : CharSequence.
     **
     */
    private static String detectCharset(CharSequence s) {
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            // "Café" gives null because é is 233, and "₹100" gives UTF-8 because ₹ is 8377. Null
            // leaves the ZXing default character set in place.
            if (s.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    // Key names used in message data
    public static final String DEVICE_NAME = "device_name";
    // Message types sent to the messenger
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_STATUS = 5;
    public static final int PRINT_COMPLETE = 10;
    public static final int PRINTER_DISCONNECTED = 11;
    public static final int PRINTER_CONNECTION_CLOSED = 12;
    public static final String STATUS_TEXT = "status_text";
    // Serial port profile and generic access service UUIDs
    private static final UUID BT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID BTLE_UUID = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    //Name for the SDP record when creating server socket
    private static final String NAME = "CIE-BTP";
    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Widths are in dots at 8 dots per mm: 48 × 8 = 384, 72 × 8 = 576 and 104 × 8 = 832.
     */
    private static final int THREE_INCH_PRINTER = 576;
    private static final int FOUR_INCH_PRINTER = 832;
    private static final int TWO_INCH_PRINTER = 384;
    /**
     * rxBuffer is static and shared by every connection. Each query clears it before writing, so
     * only the reply to that query is read.
     */
    private static RxBuffer rxBuffer = new RxBuffer(1024 * 4);
    private static final Object NULLLOCK = new Object();
    private static final int BTP_NONE = 0;
    private static final int BTP_BT_ON = 1;
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int WIDTH = 360;
    /**
     * Set from the version read on each connection, and 120 and above selects the status-paced
     * writes. It is static, and resetFields does not clear it.
     */
    private static int iFirmwareVersion = 0;
    // Line feed
    private static byte[] BTPC_PRINT_LINE_FEED = {10};
    // Printer command sequences
    private static byte[] ALIGNMENT_LEFT = {27, 97, 0};
    private static byte[] ALIGNMENT_CENTER = {27, 97, 1};
    private static byte[] ALIGNMENT_RIGHT = {27, 97, 2};
    private static byte[] FOND_SIZE_LOW = {29, 68, 0};
    private static byte[] FOND_SIZE_NORMAL = {29, 68, 1};
    private static byte[] FOND_SIZE_HIGH = {29, 68, 3};
    private static byte[] LINE_FEED = {27, 100, 1};
    private static byte[] REVERSE_LINE_FEED = {27, 101, 1};
    private static byte[] RESET_PRINTER = {27, 64};
    private static byte[] STYLE_FIXEDSYS = {27, 48};
    private static byte[] STYLE_COURIER = {27, 49};
    private static byte[] STYLE_HINDI = {27, 50};
    private static byte[] PRINTER_TEST = {29, 65};
    private static byte[] FONT_XSMALL = {29, 33, (byte) 0};
    private static byte[] FONT_SMALL = {29, 33, (byte) 1};
    private static byte[] FONT_MEDIUM = {29, 33, (byte) 19};
    private static byte[] FONT_LARGE = {29, 33, (byte) 37};
    private static byte[] FONT_XLARGE = {29, 33, (byte) 55};
    private static byte[] TAB = {9};
    private static byte[] BATTERY_STATUS = {27, 121};
    private static byte[] PLATTEN_STATUS = {27, 112};
    private static byte[] PAPER_STATUS = {27, 80};
    private static byte[] BOLD = {27, 69, 1};
    private static byte[] REGULAR = {27, 69, 0};
    private static byte[] VERSION_NUMBER = {27, 86};
    private static byte[] PRINTER_BUFFER_STATUS = {0x1D, 0x72};
    // Member fields
    private BluetoothAdapter bluetoothAdapter = null;
    private Messenger messenger = null;
    private SharedPreferences preferences;
    // Last status message
    private String statusMessage;
    // Connection threads
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;
    private Context context;
    /**
     * Holds a Bluetooth address, which is passed to getRemoteDevice and persisted under the
     * "mBtpDeviceName" key.
     */
    public String preferredDeviceName = "";
    private int printerStatus = BTP_NONE;
    private int packetSize = 512;
    private int printSpeed = 60;
    private int printerWidth = 384;
    private byte[] readBuffer = new byte[1024 * 4];

    /**
     * When true, onActivityPause leaves the connection open and onActivityResume skips
     * reconnecting.
     */
    boolean keepConnection = false;
    /**
     * Set while the system request to enable Bluetooth is shown, so the pause it causes does not
     * disconnect. It is cleared on the next resume.
     */
    private boolean enablingBluetooth = false;
    /**
     * Holds boxed Byte values queued in batch mode, which flushBatch unboxes into one array.
     */
    private List batchCommands = new ArrayList();
    private boolean batchMode = false;
    private DeviceListDialog deviceList = DeviceListDialog.INSTANCE;


    /*
     ** Mark       : Constructor, resets all fields
     ** Parameters :
     **
     */
    CieBluetoothPrinter() {
        // Runs once, when the enum constant is created.
        resetFields();
    }

    /*
     ** Mark       : Sets the connection state and notifies the messenger.
     ** Parameters : new state
     **
     */
    private synchronized void setState(int newState) {
        DebugLog.logTrace("conn state" + state + " -> " + newState);
        state = newState;
        if (messenger != null) {
            try {
                // arg1 carries the new STATE_* value. On RemoteException the messenger is dropped,
                // and no later message is sent until initService(Context, Messenger) supplies a
                // new one.
                messenger.send(Message.obtain(null, MESSAGE_STATE_CHANGE, state, -1));
            } catch (RemoteException e) {
                DebugLog.logException("setState", e);
                messenger = null;
            }
        }
    }

    /*
     ** Mark       : Sets the connection state and sends the given message type if it is positive.
     ** Parameters : new state, message type
     **
     */
    private synchronized void setStateWithMessage(int newState, int message) {
        DebugLog.logTrace("conn state" + state + " -> " + newState);
        state = newState;
        // A message type of 0 or below changes the state without any notification.
        if (messenger != null && message > 0) {
            try {
                messenger.send(Message.obtain(null, message, state, -1));
            } catch (RemoteException e) {
                DebugLog.logException("setState", e);
                messenger = null;
            }
        }
    }

    /*
     ** Mark       : Start the ConnectThread, This will initiate connection with the remote device
     **              Any running connected thread is cancelled.
     ** Parameters : Remote Device as {@link BluetoothDevice}
     */
    private synchronized void connectToDevice(BluetoothDevice device) {
        // A pending outgoing attempt is cancelled only while CONNECTING, while an established link
        // is always torn down. The AcceptThread keeps running, so an incoming connection can still
        // arrive first.
        if ((state == STATE_CONNECTING)) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(device);
        connectThread.start();

        // The state is set after the thread starts, but this method holds the instance lock. The
        // thread's own state changes in onConnectionFailed and onConnected are synchronized too,
        // so they can only land after CONNECTING is set.
        setState(STATE_CONNECTING);
    }

    /*
     ** Mark       : Starts the ConnectedThread.
     **              This Method manages a Bluetooth connection.
     **              Set the connected device name and notify UI thread that the connection was successful
     ** Parameters : connected Bluetooth Socket
     **             - the BluetoothDevice that has been connected
     */
    private synchronized void onConnected(BluetoothSocket socket, BluetoothDevice device) {
        DebugLog.logTrace("bluetooth connection established to : " + device.getAddress());
        // The existing threads are cancelled so that only one ConnectedThread owns a socket. This
        // also runs from inside AcceptThread while it holds the same lock, and closing its server
        // socket ends its accept loop.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        // The receive thread is started before the version query below so that its loop can fill
        // rxBuffer with the reply.
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(DEVICE_NAME, device.getName());
                Message msg = Message.obtain(null, MESSAGE_DEVICE_NAME);
                msg.setData(bundle);
                messenger.send(msg);
            } catch (final RemoteException e) {
                messenger = null;
            }
        } else {
            DebugLog.logTrace("messenger is null");
        }
        // The state must be CONNECTED before the version query, because writeData and readBytes do
        // nothing in any other state. The read that follows can hold the instance lock for up to
        // 200 ms.
        setState(STATE_CONNECTED);
        String version_string = readVersionString();
        // trim also removes the zero bytes left in the unused tail of the 20-byte reply array,
        // since they sort below the space character.
        version_string = version_string.trim();
        if (version_string.matches("(?s).*\\d{3}")) {
            DebugLog.logTrace(version_string);
            // The last three characters of the trimmed reply are read as a number. A reply ending
            // in "125" gives 125 and selects the status-paced paths for version 120 and up.
            iFirmwareVersion = Integer.parseInt(version_string.substring(version_string.length() - 3));
        } else {
            // An empty reply, or one not ending in three digits, leaves version 0, which selects
            // the older timed write paths.
            iFirmwareVersion = 0;
        }
    }

    /*
     ** Mark       : Prints raster bitmap data
     ** Parameters : width, height, image data
     **
     */
    private boolean printRasterBitmap(int w, int h, byte[] imgData) {
        byte[] rasterCmd;

        DebugLog.logTrace();
        DebugLog.logTrace("w  " + w);
        DebugLog.logTrace("h  " + h);
        ImageFactory.dumpImage(context, imgData, w, h);
        if (getState() != STATE_CONNECTED) {
            setStatusMessage("Not connected to any bluetooth printer");
            return false;
        }

        DebugLog.logTrace("Frimwear Version: " + iFirmwareVersion);
        if (iFirmwareVersion >= 120) {
            // Each chunk holds up to 100 raster lines. getChunk is given the width in dots, not a
            // byte count.
            byte[] data = getChunk(0, imgData, w);
            int currIdx = 0;

            while (data != null) {
                // The buffer status query waits up to 800 ms for its one-byte reply before each
                // chunk, which paces the chunks to the printer.
                if (isPrinterBusy(800) == false) {
                    break;
                }

                DebugLog.logTrace("start idx: " + currIdx);

                rasterCmd = new byte[6];
                rasterCmd[0] = 0x1B;
                rasterCmd[1] = 0x2A;
                // The width goes out high byte first: w = 384 (0x0180) gives byte 2 = 0x01 and
                // byte 3 = 0x80. Only the low 16 bits of w are kept.
                rasterCmd[3] = (byte) (0xFFFF & w);
                rasterCmd[2] = (byte) ((0xFFFF & w) >> 8);
                int nl = 0;
                // The line count of a chunk is its byte length divided by the row size, so w must
                // be a nonzero multiple of 8. With w = 384 a row is 48 bytes, and a 250-line image
                // of 12000 bytes goes out as chunks of 4800, 4800 and 2400 bytes, announced as
                // 100, 100 and 50 lines.
                nl = data.length / (w / 8);
                int lineCount = 0;
                lineCount = nl & 0xFFFF;
                DebugLog.logTrace("num1: " + lineCount);
                rasterCmd[5] = (byte) (0xFFFF & lineCount);
                rasterCmd[4] = (byte) ((0xFFFF & lineCount) >> 8);

                // The header and the chunk are each sent as one write, without the 512-byte
                // splitting of writeData.
                writeDirect(rasterCmd); // 1 : Print Bitmap
                DebugLog.logTrace(Arrays.toString(rasterCmd));
                writeDirect(data); // 2 : Bitmap Data

                currIdx = currIdx + data.length;

                DebugLog.logTrace("Len: " + data.length);
                DebugLog.logTrace(DebugLog.bytesToHex(data));

                data = getChunk(currIdx, imgData, w);
            }
            // Write Line feed
            writeRaw(LINE_FEED);
        }
        else {
            // On older firmware a single header announces the full height, so h must fit in 16
            // bits. The image data follows it after a 100 ms pause.
            rasterCmd = new byte[6];
            rasterCmd[0] = 0x1B;
            rasterCmd[1] = 0x2A;
            rasterCmd[3] = (byte) (0xFFFF & w);
            rasterCmd[2] = (byte) ((0xFFFF & w) >> 8);
            rasterCmd[5] = (byte) (0xFFFF & h);
            rasterCmd[4] = (byte) ((0xFFFF & h) >> 8);

            writeData(rasterCmd);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // writeData splits the image into 512-byte pieces and sleeps 60 ms after each piece on
            // this firmware.
            writeData(imgData);
        }
        setStatusMessage("Print Completed");
        return true;
    }

    /*
     ** Mark       : Sends raster image data together with a band number
     ** Parameters : width, height, image data, band number
     **
     */
    private boolean printRasterBand(int w, int h, byte[] imgData, int bandNumber) {
        byte[] rasterCmd;
        DebugLog.logTrace();
        DebugLog.logTrace("w  " + w);
        DebugLog.logTrace("h  " + h);
        rasterCmd = new byte[9];
        rasterCmd[0] = 0x1B;
        rasterCmd[1] = 0x2B;
        rasterCmd[3] = (byte) (0xFFFF & w);
        rasterCmd[2] = (byte) ((0xFFFF & w) >> 8);
        rasterCmd[5] = (byte) (0xFFFF & h);
        rasterCmd[4] = (byte) ((0xFFFF & h) >> 8);
        // Only the low 8 bits of bandNumber are sent, so band numbers repeat every 256. The two
        // trailing bytes stay zero.
        rasterCmd[6] = (byte) bandNumber; // Band Number
        rasterCmd[7] = (byte) 0; // Flag
        rasterCmd[8] = (byte) 0;

        writeDataPaced(rasterCmd);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Unlike writeData, this path sleeps after every 512-byte chunk whatever the firmware
        // version.
        writeDataPaced(imgData);

        return true;
    }

    /*
     ** Mark       : Checks for the name of the Device
     ** Parameters : Device Name as String
     **
     */
    static boolean isCieDeviceName(String deviceName) {
        DebugLog.logTrace(deviceName);
        if (deviceName != null) {
            if (deviceName.toUpperCase(Locale.getDefault()).contains("CIE"))
                return true;
        }
        return false;
    }

    /*
     ** Mark       : Returns the Chunk of the Data to be Send, up to 100 image lines
     ** Parameters : start Position - int
     **             bufferData - byte[]
     **             widthDots - image width in dots
     */
    private byte[] getChunk(int startIdx, byte[] bufferData, int widthDots) {
        int bufLen = (bufferData.length - startIdx);

        // With widthDots = 384 this gives 384 * 100 / 8 = 4800 bytes, which is 100 lines of
        // 48 bytes. The last chunk holds whatever remains, and null marks the end that stops the
        // caller's loop.
        int chunkSize = (widthDots * 100) / 8;
        int MAX_PACKET_SIZE = chunkSize;
        if ((bufLen > 0) && (startIdx < bufferData.length)) {
            if (bufLen <= chunkSize) {
                MAX_PACKET_SIZE = bufLen;
            }
            DebugLog.logTrace("--- 2 --- : startIdx : " + startIdx + " ; BufLen : " + MAX_PACKET_SIZE);
            return Arrays.copyOfRange(bufferData, startIdx, startIdx + MAX_PACKET_SIZE);
        } else {
            return null;
        }
    }

    /*
     ** Mark       : Sends a Message with provided message.
     ** Parameters : Message Int
     **
     */
    private void sendMessage(int message) {
        DebugLog.logTrace();
        if (messenger != null && message > 0) {
            try {
                Message msg = Message.obtain(null, message);
                messenger.send(msg);
            } catch (final RemoteException e) {
                messenger = null;
            }
        }
    }

    /*
     ** Mark       : Stores the status message and sends it to the messenger.
     ** Parameters : Message as String
     **
     */
    private void setStatusMessage(String message) {
        statusMessage = message;
        sendStatusText(message);
    }

    /*
     ** Mark       : Sends a Status Message with provided message.
     ** Parameters : Message as String
     **
     */
    private void sendStatusText(String message) {
        DebugLog.logTrace();
        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(STATUS_TEXT, message);
                Message msg = Message.obtain(null, MESSAGE_STATUS);
                msg.setData(bundle);
                messenger.send(msg);
            } catch (final RemoteException e) {
                messenger = null;
            }
        }
    }

    /*
     ** Mark       : Initializes variables and resets the classes
     ** Parameters : ...None
     **
     */
    private void resetFields() {
        // messenger, preferences, iFirmwareVersion, enablingBluetooth and the queued batchCommands
        // are left untouched. Resetting printerStatus to BTP_NONE lets initService run again.
        DebugLog.logTrace("initClassMembers");
        packetSize = 512;
        printSpeed = 60;
        printerWidth = TWO_INCH_PRINTER;
        bluetoothAdapter = null;
        acceptThread = null;
        connectThread = null;
        connectedThread = null;
        batchMode = false;
        state = STATE_NONE;
        context = null;
        preferredDeviceName = "";
        printerStatus = BTP_NONE;
        statusMessage = "";
        keepConnection = false;
    }

    /*
     ** Mark       : Sets the given device name as preferred device.
     **              Current Mac Address is stored in preferences and connects to it.
     ** Parameters : Preferred Device Name as String
     **
     */
    final void setPreferredDevice(String preferredDevice) {
        preferredDeviceName = preferredDevice;
        // apply() writes asynchronously. connectToPrinter does nothing unless Bluetooth has been
        // reported on.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("mBtpDeviceName", preferredDeviceName);
        ed.apply();
        connectToPrinter();
    }

    /*
     ** Mark       : Start the AcceptThread in listen (server) mode.
     ** Parameters : ...None
     **
     */
    private synchronized void startListening() {
        DebugLog.logTrace();
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Only one AcceptThread exists at a time, and an existing one keeps its server socket.
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }

        setState(STATE_LISTEN);
    }

    /*
     ** Mark       : Stop the ConnectThread, ConnectedThread, AcceptThread to reset the service.
     ** Parameters : ...None
     **
     */
    private synchronized void stopAll() {
        DebugLog.logTrace("stop");
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        // All threads are cancelled before NONE and PRINTER_CONNECTION_CLOSED are reported.
        setState(STATE_NONE);
        sendMessage(PRINTER_CONNECTION_CLOSED);
    }

    /*
     ** Mark       : Indicate that the connection attempt failed and notify the UI Activity.
     ** Parameters : ...None
     **
     */
    private void onConnectionFailed() {
        DebugLog.logTrace("Bluetooth connection failed");
        // Passing 0 moves to LISTEN without MESSAGE_STATE_CHANGE, so only PRINTER_DISCONNECTED is
        // reported.
        setStateWithMessage(STATE_LISTEN, 0);
        sendMessage(PRINTER_DISCONNECTED);
    }

    /*
     ** Mark       : Indicate that the connection was lost and notify the UI Activity.
     ** Parameters : ...None
     **
     */
    private void onConnectionLost() {
        DebugLog.logTrace("Bluetooth connection lost");
        // Reported through MESSAGE_STATE_CHANGE and a status text, not through
        // PRINTER_DISCONNECTED.
        setState(STATE_LISTEN);
        setStatusMessage("Printer connection lost");
    }

    /*
     ** Mark       : Read Version of Firmware by Sending the version request command.
     ** Parameters : ...None
     **
     */
    private String readVersionString() {
        String status = "";
        int readLen;

        // Stale bytes are cleared before the request so the reply is not mixed with earlier input.
        // Up to 20 bytes are read within 200 ms.
        rxBuffer.clear();
        writeData(VERSION_NUMBER);

        byte[] response = new byte[20];
        readLen = readBytes(response, 0, 20, 200);
        DebugLog.logTrace("read len : " + readLen);
        if (readLen > 0) {
            // All 20 bytes are decoded with the platform default charset, zero padding included,
            // and the caller trims the result.
            status = new String(response);
            DebugLog.logTrace(status);
        }
        return status;
    }

    /*
     ** Mark       : Sends the Commands collected in batch mode
     ** Parameters : ...None
     **
     */
    private boolean flushBatch() {
        // Sent as one writeData call, so it is split and paced like any other write.
        byte[] buffer = new byte[batchCommands.size()];
        for (int i = 0; i < batchCommands.size(); i++) {
            buffer[i] = (Byte) batchCommands.get(i);
        }
        writeData(buffer);
        return true;
    }

    /*
     ** Mark       : Read Bytes From Bluetooth Service's ConnectedThread
     **              Reads required number of bytes from read buffer
     ** Parameters : read Buffer as Byte[], offSet - int, Bytes to be Read as Int
     **              and timeOut as Int.
     */
    protected int readBytes(byte[] buf, int offset, int bytesToRead, int timeout) {
        // Synchronize a copy of the ConnectedThread
        ConnectedThread r;
        // The read itself runs outside the instance lock, except when the caller already holds it,
        // as onConnected does. When not connected it returns 0 and reports
        // PRINTER_CONNECTION_CLOSED.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                sendMessage(PRINTER_CONNECTION_CLOSED);
                return 0;
            }
            r = connectedThread;
        }
        return r.readBytes(buf, offset, bytesToRead, timeout);
    }

    /*
     ** Mark       : Sends The Data.
     ** Parameters : Data to be send as Byte[]
     **
     */
    protected void writeData(byte[] out) {
        // Splits the data into 512-byte writes paced by firmware version, outside the lock. When
        // not connected the data is dropped and PRINTER_CONNECTION_CLOSED is sent.
        ConnectedThread r;
        synchronized (this) {
            DebugLog.logTrace("write data : " + DebugLog.bytesToHex(out));
            if (state != STATE_CONNECTED) {
                sendMessage(PRINTER_CONNECTION_CLOSED);
                return;
            }
            r = connectedThread;
        }
        r.writeData(out);
    }

    /*
     ** Mark       : Sends The Data in paced chunks.
     ** Parameters : data - byte[]
     **
     */
    protected void writeDataPaced(byte[] out) {
        // Always sleeps 60 ms after each 512-byte chunk.
        ConnectedThread r;
        synchronized (this) {
            DebugLog.logTrace("write data : " + DebugLog.bytesToHex(out));
            if (state != STATE_CONNECTED) {
                sendMessage(PRINTER_CONNECTION_CLOSED);
                return;
            }
            r = connectedThread;
        }
        r.writePaced(out);
    }

    /*
     ** Mark       : Send Bytes in batch mode.
     **              if {@link CieBluetoothPrinter#batchMode} is set and
     **              {@link CieBluetoothPrinter#batchCommands} has Data, Flushes the batchCommands and sends the
     **              Data inside the list, clears the List again.
     ** Parameters : ...None.
     **
     */
    public boolean batchPrint() {
        // Sends only in batch mode. The queue is cleared after sending, and batch mode stays on.
        if (batchMode && batchCommands.size() > 0) {
            flushBatch();
            batchCommands.clear();
            return true;
        }
        return false;
    }

    /*
     ** Mark       : Sends The Data.
     ** Parameters : data - byte[]
     **
     */
    protected void writeRaw(byte[] out) {
        // Sends the whole array in one write with no splitting or pacing, used for queries whose
        // reply is awaited right after.
        ConnectedThread r;
        synchronized (this) {
            DebugLog.logTrace("write data : " + DebugLog.bytesToHex(out));
            if (state != STATE_CONNECTED) {
                sendMessage(PRINTER_CONNECTION_CLOSED);
                return;
            }
            r = connectedThread;
        }
        r.write(out);
    }

    /*
     ** Mark       : Clears the Preferred Device Address of the Bluetooth Device and
     **              sends Status Message of Bluetooth Device is Clear.
     **              finally disconnects From Printer.
     ** Parameters : ...None.
     **
     */
    public void clearPreferredPrinter() {
        DebugLog.logTrace();
        preferredDeviceName = "";
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("mBtpDeviceName", preferredDeviceName);
        ed.apply();
        sendStatusText("No device Connected");
        disconnectFromPrinter();
    }

    /*
     ** Mark       : Close the CieBluetoothPrinter singleton instance to release scarce resources.
     ** Parameters : ...None.
     **
     */
    public void closeService() {
        DebugLog.logTrace();
        // Threads exist only after Bluetooth was reported on, so stopAll is skipped otherwise.
        if (printerStatus >= BTP_BT_ON) {
            stopAll();
        }
        resetFields();
    }

    /*
     ** Mark       : Connect to the saved printer.
     **              If exists, try connecting to that printer.
     ** Parameters : ...None.
     **
     */
    public void connectToPrinter() {
        // BTP_BT_ON is set only by initService with the adapter enabled or by onActivityResult
        // with RESULT_OK.
        if (printerStatus != BTP_BT_ON) {
            DebugLog.logTrace("mPrinterStatus");
            return;
        }

        if (preferredDeviceName.length() > 0) {
            DebugLog.logTrace("Saved Bluetooth Device : " + preferredDeviceName);
            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            connectToDevice(bluetoothAdapter.getRemoteDevice(preferredDeviceName));
        } else {
            DebugLog.logTrace("No Saved Bluetooth Device");
        }
    }

    /*
     ** Mark       : connect to a specific printer device
     **              with the given address.
     ** Parameters : Device Address as String.
     **
     */
    public void connectToPrinter(String deviceAddress) {
        if (printerStatus != BTP_BT_ON) {
            return;
        }

        // When already connected, CONNECTED is reported again and no new connection is made, even
        // if deviceAddress names another device.
        if (getState() == STATE_CONNECTED) {
            if (messenger != null) {
                try {
                    messenger.send(Message.obtain(null, MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1));
                } catch (RemoteException e) {
                    DebugLog.logException("setState", e);
                    messenger = null;
                }
            }

            return;
        }

        // startListening cancels any connect or connected thread first. The address is kept in
        // memory only, not in preferences.
        startListening();
        // An empty address leaves only the listening socket open.
        if (deviceAddress.length() > 0) {
            preferredDeviceName = deviceAddress;
            DebugLog.logTrace("Saved Bluetooth Device : " + deviceAddress);
            connectToDevice(bluetoothAdapter.getRemoteDevice(deviceAddress));
        }
    }

    /*
     ** Mark       : Sends bytes to printer as Raw Data
     **             - Its a Direct Write to Printer Raw buffer.
     ** Parameters : Data to be send to device as Byte[]
     **
     */
    protected void writeDirect(byte[] out) {
        // Sends the whole array in one unlogged write with no splitting or pacing.
        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                sendMessage(PRINTER_CONNECTION_CLOSED);
                return;
            }
            r = connectedThread;
        }
        r.writeDirect(out);
    }

    /*
     ** Mark       : Disconnects from the current printer.
     **              Only works when there are active connections to a printer.
     ** Parameters : ...None.
     **
     */
    public void disconnectFromPrinter() {
        if (printerStatus != BTP_BT_ON) {
            return;
        }

        // In LISTEN nothing is stopped, and the accept thread stays open.
        if ((getState() == STATE_CONNECTED) ||
                (getState() == STATE_CONNECTING)) {
            stopAll();
        }
    }

    /*
     ** Mark       : Acquire Battery Status
     ** Parameters : ...None.
     **
     */
    public String getBatteryStatus() {
        String status = "";
        int readLen;

        rxBuffer.clear();
        writeData(BATTERY_STATUS);
        byte[] response = new byte[20];
        readLen = readBytes(response, 0, 20, 200);
        if (readLen > 0) {
            // Decoded from all 20 bytes without trimming, so a short reply keeps trailing zero
            // characters: 5 bytes read still give a 20-character string.
            status = new String(response);
            setStatusMessage(status);
            DebugLog.logTrace(status);
        }
        return status;
    }

    /*
     ** Mark       : Acquire Firmware Version
     ** Parameters : ...None.
     **
     */
    public String getFirmwareVersion() {
        String version = "";
        int readLen;

        rxBuffer.clear();
        writeData(VERSION_NUMBER);

        byte[] response = new byte[20];
        readLen = readBytes(response, 0, 20, 200);
        DebugLog.logTrace("read len : " + readLen);
        if (readLen > 0) {
            version = new String(response);
            DebugLog.logTrace(version);
            setStatusMessage(version);
        }
        return version;
    }

    /*
     ** Mark       : Acquire Paper Status
     ** Parameters : ...None.
     **
     */
    public String getPaperStatus() {
        String status = "";
        int readLen;

        rxBuffer.clear();
        writeData(PAPER_STATUS);

        byte[] response = new byte[20];
        readLen = readBytes(response, 0, 20, 200);
        if (readLen > 0) {
            status = new String(response);
            setStatusMessage(status);
            DebugLog.logTrace(status);
        }
        return status;
    }

    /*
     ** Mark       : Acquire Platten Status
     ** Parameters : ...None.
     **
     */
    public String getPlattenStatus() {
        String status = "";
        int readLen;

        rxBuffer.clear();
        writeData(PLATTEN_STATUS);
        byte[] response = new byte[20];

        readLen = readBytes(response, 0, 20, 200);
        if (readLen > 0) {
            status = new String(response);
            setStatusMessage(status);
            DebugLog.logTrace(status);
        }
        return status;
    }

    /*
     ** Mark       : Returns the Current Status of the Printer Service
     ** Parameters : ...None
     **
     */
    public int getPrinterStatus() {
        DebugLog.logTrace();
        return this.printerStatus;
    }

    /*
     ** Mark       : Returns the Last set Status message
     ** Parameters : ...None
     **
     */
    public String getPrinterStatusMessage() {
        DebugLog.logTrace();
        return this.statusMessage;
    }

    /*
     ** Mark       : Return the current connection state.
     **              values are STATE_NONE, STATE_LISTEN, STATE_CONNECTING, STATE_CONNECTED
     ** Parameters : ...None
     **
     */
    public synchronized int getState() {
        DebugLog.logTrace();
        return this.state;
    }

    /*
     ** Mark       : Required Members and variables are initialized. Initialize the service
     **              by getting a context and bluetooth adapter.
     ** Parameters : context as {@link Context}
     **
     */
    public boolean initService(Context context) throws BluetoothNotSupportedException {
        DebugLog.logTrace();
        // A second call returns true without initializing again. By then the two-argument overload
        // has already replaced the messenger.
        if (printerStatus != BTP_NONE) {
            setStatusMessage("Bluetooth Printer is already initialized - " + printerStatus);
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be Null");
        }

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            throw new BluetoothNotSupportedException();
        } else {

            this.context = context;
            printerStatus = BTP_NONE;
            // Create the Preferences Class
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            preferredDeviceName = preferences.getString("mBtpDeviceName", "");
            DebugLog.logTrace(preferredDeviceName);
            state = STATE_NONE;
            deviceList.setContext(this.context);

            setStatusMessage("Bluetooth Printer is initialized OK");
            if (!bluetoothAdapter.isEnabled()) {
                enablingBluetooth = true;
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) this.context).startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                printerStatus = BTP_BT_ON;
                // Listening starts before the outgoing connect, and connectToDevice leaves the
                // accept thread running.
                startListening();
                connectToPrinter();
            }

            return true;
        }
    }

    /*
     ** Mark       : Initialize the service by getting a context and bluetooth adapter.
     ** Parameters : context as {@link Context}, {@link Messenger}.
     **
     */
    public boolean initService(Context context, Messenger handler)
            throws BluetoothNotSupportedException {
        DebugLog.logTrace();
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be Null");
        }
        this.messenger = handler;
        return initService(context);
    }

    /*
     ** Mark       : Queries the printer buffer status and reads the reply.
     **              Always returns true.
     ** Parameters : timeout - for read
     **
     */
    public boolean isPrinterBusy(int timeout) {
        rxBuffer.clear();
        // This goes through writeRaw, a single unchunked write. ConnectedThread.writeData calls
        // isPrinterBusy before every chunk on firmware 120 and up, so sending this query through
        // writeData would recurse.
        writeRaw(PRINTER_BUFFER_STATUS);
        byte[] status = new byte[1];
        readBytes(status, 0, 1, timeout);
        DebugLog.logTrace(Arrays.toString(status));
        return true;
    }

    /*
     ** Mark       : Activity destroy events to be taken here. Closes the service
     **             {@link CieBluetoothPrinter#closeService()}
     ** Parameters : ...None
     **
     */
    public void onActivityDestroy() {
        DebugLog.logTrace();
        closeService();
    }

    /*
     ** Mark       : Activity pause events to be taken here. Disconnect the printer
     **              {@link CieBluetoothPrinter#disconnectFromPrinter()}
     ** Parameters : ...None
     **
     */
    public void onActivityPause() {
        DebugLog.logTrace();
        // Disconnects on pause unless keepConnection is set or the enable request is in progress.
        if (!keepConnection && !enablingBluetooth) {
            disconnectFromPrinter();
        }
    }

    /*
     ** Mark       : Activity Result events to be taken here.
     ** Parameters : request code, result code, activity
     **
     */
    public void onActivityResult(int requestCode, int resultCode, Activity activity) {
        DebugLog.logTrace();
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                printerStatus = BTP_BT_ON;
                if (preferredDeviceName.length() > 0) {
                    connectToPrinter();
                } else {
                    // With no saved device the dialog opens, and choosing a paired device there
                    // stores it and connects.
                    showDeviceList(activity);
                }
            } else {
                setStatusMessage("Bluetooth not enabled, permission denied");
            }
        }
    }

    /*
     ** Mark       : Activity Resume events to be taken here.
     ** Parameters : ...None
     **
     */
    public void onActivityResume() {
        DebugLog.logTrace();
        DebugLog.logTrace("mPrinterStatus : " + printerStatus + "; state : " + getState());

        if (!keepConnection && !enablingBluetooth) {
            if ((printerStatus >= BTP_BT_ON) &&
                    (getState() == STATE_NONE)) {
                startListening();
                connectToPrinter();
            }
        }
        // The resume that follows the enable request only clears the flag, and onActivityResult
        // handles the connect.
        if (enablingBluetooth) {
            enablingBluetooth = false;
        }
    }

    /*
     ** Mark       : Prints the given data as a barcode of the given format
     ** Parameters : Bar Code Data as String,
     **             Barcode - {@link Barcode} and its width, height as Int
     **
     */
    public boolean printBarcode(String contentsToEncode, Barcode format, int widthDpi,
                                int heightDpi) throws WriterException {

        BarcodeFormat barcodeFormat;
        switch (format) {
            case AZTEC:
                barcodeFormat = BarcodeFormat.AZTEC;
                break;
            case CODABAR:
                barcodeFormat = BarcodeFormat.CODABAR;
                break;
            case CODE_39:
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case CODE_93:
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case CODE_128:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case DATA_MATRIX:
                barcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            case EAN_8:
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case EAN_13:
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case ITF:
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case MAXICODE:
                barcodeFormat = BarcodeFormat.MAXICODE;
                break;
            case PDF_417:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case RSS_14:
                barcodeFormat = BarcodeFormat.RSS_14;
                break;
            case RSS_EXPANDED:
                barcodeFormat = BarcodeFormat.RSS_EXPANDED;
                break;
            case UPC_A:
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            case UPC_E:
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            case UPC_EAN_EXTENSION:
                barcodeFormat = BarcodeFormat.UPC_EAN_EXTENSION;
                break;

            default:
                return false;
        }

        // contentsToEncode is the text encoded into the barcode. Null returns false.
        if (contentsToEncode == null) {
            return false;
        }

        Map<EncodeHintType, Object> hints = null;
        // Hints are passed only when some character is above 255.
        String encoding = detectCharset(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // widthDpi and heightDpi are passed to ZXing as the pixel size of the matrix.
            // Unsupported formats or contents throw IllegalArgumentException and return false,
            // while WriterException reaches the caller.
            result = writer.encode(contentsToEncode, barcodeFormat, widthDpi, heightDpi, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return false;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are row-major ARGB: pixel (x, y) goes to index y * width + x.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        printDirect(bitmap, true, 0);

        return true;
    }

    /*
     ** Mark       : Bitmap Data of Image is Read and printed
     ** Parameters : bitmap, black and white flag, int value Alpha
     **
     */
    public boolean printDirect(Bitmap bmp, boolean bitmapIsPureBlackAndWhite,
                               int alpha) {
        printSpeed = 60;
        // A mutable ARGB_8888 copy is binarized and then recycled, so the caller's bitmap is left
        // intact. copy returns null on failure.
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        if (bmp == null)
            return false;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] imgData = ImageFactory.BinarizeBWImage(bmp);
        bmp.recycle();
        return printRasterBitmap(w, h, imgData);
    }

    /*
     ** Mark       : Bitmap Data of the Image which is at given file path is read and printed
     ** Parameters : Path of the Image as String
     **
     */
    public boolean printDirect(String filePath, boolean lighten, int alpha) {
        Bitmap bmp = ImageFactory.LoadImage(filePath);
        if (bmp == null)
            return false;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] imgData = ImageFactory.BinarizeBWImage(bmp, lighten, alpha);
        setStatusMessage("Printing...");
        return printRasterBitmap(w, h, imgData);
    }

    /*
     ** Mark       : Sends the Command to jump to Next Line
     **              Line feed is can be triggered again and again
     **
     ** Parameters : ...None.
     **
     */
    public boolean printLineFeed() {
        // In batch mode the command bytes are queued for batchPrint, otherwise they are written at
        // once. The formatting setters below follow the same pattern.
        if (batchMode) {
            for (byte b : LINE_FEED) {
                batchCommands.add(b);
            }
        } else {
            writeData(LINE_FEED);
        }

        return true;
    }

    /*
     ** Mark       : Prints the given data as a QR code
     ** Parameters : QR code data as String
     **
     */
    public boolean printQRcode(String contents) throws WriterException {
        int width;
        int height;
        int[] pixels;
        Bitmap bmp;
        BitMatrix result;
        try {
            // The QR code is requested at WIDTH by WIDTH, 360 dots, which fits the 384-dot width
            // of 48 mm paper.
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return false;
        }
        width = result.getWidth();
        height = result.getHeight();
        int pixelsCount = width * height;
        pixels = new int[pixelsCount];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        printDirect(bmp, true, 0);

        return true;
    }

    /*
     ** Mark       : Sends the Command to jump to reverse Line
     **              Line feed can be triggered again and again
     ** Parameters : ...None
     **
     */
    public boolean printReverseLineFeed() {
        if (batchMode) {
            for (byte b : REVERSE_LINE_FEED) {
                batchCommands.add(b);
            }
        } else {
            writeData(REVERSE_LINE_FEED);
        }
        return true;
    }

    /*
     ** Mark       : prints the image that is stored in printer memory
     ** Parameters : image buffer Number
     **
     */
    public boolean printSavedImage(int pos) {
        byte[] data = new byte[9];
        data[0] = 0x1B;
        data[1] = 0x2C;
        // Only the low 8 bits of pos are sent, and bytes 3 to 8 stay zero.
        data[2] = (byte) (pos);

        if (batchMode) {
            for (byte b : data) {
                batchCommands.add(b);
            }
        } else {
            writeData(data);
        }
        return true;
    }

    /*
     ** Mark       : Prints the Text data given
     ** Parameters : Text to be printed as String
     **
     */
    public boolean printTextLine(String message) {
        // An empty message returns false and queues nothing.
        if (message.length() <= 0) {
            return false;
        } else {
            // The text is encoded with the platform default charset, and no line feed is appended.
            byte[] data = message.getBytes();
            if (batchMode) {
                for (byte b : data) {
                    batchCommands.add(b);
                }
            } else {
                writeData(data);
            }
            return true;
        }

    }

    /*
     ** Mark       : Prints the given String rendered as an Image
     ** Parameters : String that need to be converted into image and to Print
     **
     */
    public boolean printUnicodeText(String text) {
        TextPaint paint;
        paint = new TextPaint();
        paint.setColor(Color.BLACK);
        // The text is rendered black at a size of 32 pixels.
        paint.setTextSize(32);
        return printUnicodeText(text, Layout.Alignment.ALIGN_NORMAL, paint);
    }

    /*
     ** Mark       : Prints the given String rendered as an Image
     ** Parameters : String that need to be converted into image to Print,
     **              text alignment and paint style
     **
     */
    public boolean printUnicodeText(String text, Layout.Alignment alignment, TextPaint paint) {
        DebugLog.logTrace();
        if ((text != null) && (text.length() != 0)) {
            // The connection is checked before rendering, so no bitmap is built while
            // disconnected.
            if (getState() != STATE_CONNECTED) {
                setStatusMessage("Not connected to any bluetooth printer");
                return false;
            }
            Bitmap bmp = ImageFactory.createTextBitmap(context, text, alignment, paint);
            if (bmp == null)
                return false;

            int w = bmp.getWidth();
            int h = bmp.getHeight();
            byte img[] = ImageFactory.bitmapToBytes(bmp);
            bmp.recycle();
            return printRasterBitmap(w, h, img);
        } else {
            setStatusMessage("No text to print");
            return false;
        }
    }

    /*
     ** Mark       : Sends The test command for Testing Printers
     ** Parameters : ...None.
     **
     */
    public boolean printerTest() {
        if (batchMode) {
            for (byte b : PRINTER_TEST) {
                batchCommands.add(b);
            }
        } else {
            writeData(PRINTER_TEST);
        }
        return true;
    }

    /*
     ** Mark       : Sends the Command to Reset the Printer to Default Configuration
     ** Parameters : ...None.
     **
     */
    public boolean resetPrinter() {
        if (batchMode) {
            for (byte b : RESET_PRINTER) {
                batchCommands.add(b);
            }
        } else {
            writeData(RESET_PRINTER);
        }
        return true;
    }

    /*
     ** Mark       : Loads The Image located at Given Path and sends it with the given band number
     ** Parameters : Path of the Image as String
     **
     */
    public boolean saveImage(String filePath, boolean lighten, int alpha, int bandNumber) {
        printSpeed = 125;
        Bitmap bmp = ImageFactory.LoadImage(filePath);
        if (bmp == null)
            return false;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] imgData = ImageFactory.BinarizeBWImage(bmp, lighten, alpha);
        // Sent with the band header of printRasterBand, not printed directly.
        return printRasterBand(w, h, imgData, bandNumber);
    }

    /*
     ** Mark       : Sends The raw bytes as Data
     ** Parameters : Data as Byte[]
     **
     */
    public boolean sendCmd(byte[] data) {
        // Goes through writeData, so it is split and paced, and it ignores batch mode.
        writeData(data);
        return true;
    }

    /*
     ** Mark       : Sends Command to start printing from center
     ** Parameters : ...None
     **
     */
    public boolean setAlignmentCenter() {
        if (batchMode) {
            for (byte b : ALIGNMENT_CENTER) {
                batchCommands.add(b);
            }
        } else {
            writeData(ALIGNMENT_CENTER);
        }
        return true;
    }

    /*
     ** Mark       : Sends Command to start printing from left
     ** Parameters : ...None
     **
     */
    public boolean setAlignmentLeft() {
        if (batchMode) {
            for (byte b : ALIGNMENT_LEFT) {
                batchCommands.add(b);
            }
        } else {
            writeData(ALIGNMENT_LEFT);
        }
        return true;

    }

    /*
     ** Mark       : Sends Command to start printing from Right
     ** Parameters : ...None
     **
     */
    public boolean setAlignmentRight() {
        if (batchMode) {
            for (byte b : ALIGNMENT_RIGHT) {
                batchCommands.add(b);
            }
        } else {
            writeData(ALIGNMENT_RIGHT);
        }
        return true;

    }

    /*
     ** Mark       : Sends Command to represent BOLD style Alphabets which are printed after
     ** Parameters : ...None
     **
     */
    public boolean setBold() {
        if (batchMode) {
            for (byte b : BOLD) {
                batchCommands.add(b);
            }
        } else {
            writeData(BOLD);
        }

        return true;
    }

    /*
     ** Mark       : Sets the Logger true or false
     ** Parameters : debug flag
     **
     */
    public void setDebugService(boolean debugService) {
        DebugLog.setDebugMode(debugService);
        if (debugService) {
            DebugLog.logTrace("Bluetooth Printer Service Debug - ON");
        } else {
            DebugLog.logTrace("Bluetooth Printer Service Debug - OFF");
        }
    }

    /*
     ** Mark       : Sends The Command with which the printer starts printing Following
     **              String as Large Font
     ** Parameters : ...None
     **
     */
    public boolean setFontSizeLarge() {
        if (batchMode) {
            for (byte b : FONT_LARGE) {
                batchCommands.add(b);
            }
        } else {
            writeData(FONT_LARGE);
        }
        return true;
    }

    /*
     ** Mark       : Sends The Command with which the printer starts printing Following
     **              String as Medium Font
     ** Parameters : ...None
     **
     */
    public boolean setFontSizeMedium() {
        if (batchMode) {
            for (byte b : FONT_MEDIUM) {
                batchCommands.add(b);
            }
        } else {
            writeData(FONT_MEDIUM);
        }
        return true;
    }

    /*
     ** Mark       : Triggers the Command which is need to jump to small size
     ** Parameters : ...None
     **
     */
    public boolean setFontSizeSmall() {
        if (batchMode) {
            for (byte b : FONT_SMALL) {
                batchCommands.add(b);
            }
        } else {
            writeData(FONT_SMALL);
        }
        return true;
    }

    /*
     ** Mark       : Sends Command to represent XLarge style Alphabets which are printed after
     ** Parameters : ...None
     **
     */
    public boolean setFontSizeXLarge() {
        if (batchMode) {
            for (byte b : FONT_XLARGE) {
                batchCommands.add(b);
            }
        } else {
            writeData(FONT_XLARGE);
        }
        return true;
    }

    /*
     ** Mark       : Sends Command to represent XSmall style Alphabets which are printed after
     ** Parameters : ...None
     **
     */
    public boolean setFontSizeXSmall() {
        if (batchMode) {
            for (byte b : FONT_XSMALL) {
                batchCommands.add(b);
            }
        } else {
            writeData(FONT_XSMALL);
        }
        return true;

    }

    /*
     ** Mark       : Triggers Command which makes printer print dark
     ** Parameters : ...None
     **
     */
    public boolean setHighIntensity() {
        if (batchMode) {
            for (byte b : FOND_SIZE_HIGH) {
                batchCommands.add(b);
            }
        } else {
            writeData(FOND_SIZE_HIGH);
        }
        return true;
    }

    /*
     ** Mark       : Makes Printer to Print Following characters as Lighter
     ** Parameters : ...None
     **
     */
    public boolean setLowIntensity() {
        if (batchMode) {
            for (byte b : FOND_SIZE_LOW) {
                batchCommands.add(b);
            }
        } else {
            writeData(FOND_SIZE_LOW);
        }

        return true;
    }

    /*
     ** Mark       : Makes Printer Print the Following words with normal intensity
     ** Parameters : ...None
     **
     */
    public boolean setNormalIntensity() {
        if (batchMode) {
            for (byte b : FOND_SIZE_NORMAL) {
                batchCommands.add(b);
            }
        } else {
            writeData(FOND_SIZE_NORMAL);
        }
        return true;
    }

    /*
     ** Mark       : Set the Mode of the Following Printing as Batch or Normal Mode
     **              Clears the batchCommands when batch mode is selected
     ** Parameters : 0 for normal mode, 1 for batch mode
     **
     */
    public void setPrintMode(int mode) {
        // Values other than 0 and 1 leave the mode unchanged. Leaving batch mode keeps the queued
        // bytes, but batchPrint sends only in batch mode and entering it again clears the queue,
        // so call batchPrint before switching to 0.
        switch (mode) {

            case 0:
                batchMode = false;
                break;

            case 1:
                batchMode = true;
                batchCommands.clear();
                break;
        }
    }

    /*
     ** Mark       : Sets the print width in dots for the given paper width
     **              (48mm, 72mm and 104mm are valid)
     ** Parameters : {@link PrinterWidth}
     **
     */
    public boolean setPrinterWidth(PrinterWidth width) {
        switch (width) {
            case PRINT_WIDTH_48MM:
                printerWidth = TWO_INCH_PRINTER;
                break;
            case PRINT_WIDTH_72MM:
                printerWidth = THREE_INCH_PRINTER;
                break;
            case PRINT_WIDTH_104MM:
                printerWidth = FOUR_INCH_PRINTER;
                break;
            default:
                return false;
        }

        // ImageFactory takes this dot width as the widest image it prints. For 72 mm that is 576
        // dots, or 72 bytes per raster row.
        ImageFactory.setMaxImgPrintWidth(printerWidth);
        return true;
    }

    /*
     ** Mark       : Sends Command which will make printer print following alphabet as Regular weight
     ** Parameters : ...None
     **
     */
    public boolean setRegular() {
        if (batchMode) {
            for (byte b : REGULAR) {
                batchCommands.add(b);
            }
        } else {
            writeData(REGULAR);
        }
        return true;
    }

    /*
     ** Mark       : Sets the Command which Printer will use COURIER to print Following Alphabets
     ** Parameters : ...None
     **
     */
    public boolean setStyleCourier() {
        if (batchMode) {
            for (byte b : STYLE_COURIER) {
                batchCommands.add(b);
            }
        } else {
            writeData(STYLE_COURIER);
        }
        return true;
    }

    /*
     ** Mark       : Sets the Command which Printer will use FIXEDSYS to print Following Alphabets
     ** Parameters : ...None
     **
     */
    public boolean setStyleFixedsys() {
        if (batchMode) {
            for (byte b : STYLE_FIXEDSYS) {
                batchCommands.add(b);
            }
        } else {
            writeData(STYLE_FIXEDSYS);
        }
        return true;
    }

    /*
     ** Mark       : Sets the Command which will make printer Print the following alphabets with
     **              HINDI font
     ** Parameters : ....None
     **
     */
    public boolean setStyleHindi() {
        if (batchMode) {
            for (byte b : STYLE_HINDI) {
                batchCommands.add(b);
            }

        } else {
            writeData(STYLE_HINDI);
        }
        return true;
    }

    /*
     ** Mark       : Sends Command to Print following text from Next Tab
     ** Parameters : ...None
     **
     */
    public boolean setTab() {
        if (batchMode) {
            for (byte b : TAB) {
                batchCommands.add(b);
            }
        } else {
            writeData(TAB);
        }
        return true;

    }

    /*
     ** Mark       : Creates the DeviceListDialog {@link DeviceListDialog#buildDialog(Activity)}
     **              listing the bonded printer devices.
     ** Parameters : activity as {@link Activity}
     **
     */
    public void showDeviceList(Activity activity) {
        DebugLog.logTrace();
        deviceList.buildDialog(activity);
    }

    /*
     ** Mark       : Serial port profile (SPP) server socket thread.
     **
     **              The system listens for Bluetooth connection requests until either a
     **              connection is accepted or cancel() is called.
     **              If a connection is accepted, call onConnected.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        //Initialize the SPP server socket.
        public AcceptThread() {
            DebugLog.logTrace();
            BluetoothServerSocket tmpSocket = null;

            // Create a new listening server socket
            try {
                // Registers a service record under NAME with the serial port UUID so that the
                // printer can open a connection to this device. If this fails, serverSocket stays
                // null.
                tmpSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, BT_SPP_UUID);
            } catch (IOException e) {
                DebugLog.logException("listen() failed", e);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            serverSocket = tmpSocket;
        }

        // Listens for Bluetooth connection requests until either a
        // connection is accepted or cancel() is called from stopAll().
        // If a connection is accepted, call onConnected.
        public void run() {
            setName("ServerSocketThread");
            BluetoothSocket socket;

            // Listen to the server socket if we're not connected
            while (state != STATE_CONNECTED) {
                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // cancel() closes the server socket, which makes accept() throw and ends this
                    // loop.
                    break;
                }

                // If a connection was accepted
                if (socket != null) {
                    // This is the same lock the synchronized methods use, so the state cannot
                    // change between this switch and onConnected.
                    synchronized (INSTANCE) {
                        switch (state) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                // Situation normal. Start the connected thread.
                                onConnected(socket, socket.getRemoteDevice());
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                // Either not ready or already connected. Terminate new socket.
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    DebugLog.logException("Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            }
        }

        // Cancels the server socket so that no further clients can connect to the server.
        public void cancel() {
            try {
                serverSocket.close();
            } catch (IOException e) {
                DebugLog.logException("close() of server failed", e);
            }
        }
    }

    /*
     ** Mark       : Makes an outgoing Bluetooth connection to the given device.
     ** Parameters : {@link BluetoothDevice}
     **
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        // Creates the socket instance.
        @SuppressLint("NewApi")
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmpSocket = null;
            this.device = device;

            // Get a BluetoothSocket for a connection with the provided BluetoothDevice
            try {
                // use the insecure connection protocol.
                tmpSocket = device.createInsecureRfcommSocketToServiceRecord(
                        BT_SPP_UUID);
            } catch (IOException e) {
                DebugLog.logException("create() failed", e);
            }

            // Assigns the socket to member variable
            socket = tmpSocket;
        }

        // Cancels the socket.
        public void cancel() {
            DebugLog.logTrace();
            try {
                socket.close();
            } catch (IOException e) {
                DebugLog.logException("close() of connect socket failed", e);
            }
        }

        //Uses the socket created above to attempt a Bluetooth connection to the
        // device passed to the constructor.
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void run() {
            setName("ConnectThread");

            // Always cancel discovery because it will slow down a connection
            bluetoothAdapter.cancelDiscovery();

            // Makes a connection to the BluetoothSocket
            try {
                if (socket.isConnected()) {
                    DebugLog.logTrace("Connect Thread - already connected");
                } else {
                    DebugLog.logTrace("Connect Thread - not connected");
                }
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket.connect();
            } catch (IOException e) {
                // onConnectionFailed moves to LISTEN without a state message. The socket is
                // closed, and then startListening sets LISTEN again and reports it.
                onConnectionFailed();
                try {
                    socket.close();
                } catch (IOException e2) {
                    DebugLog.logException("unable to close() socket during connection failure", e2);
                }
                // Start the service over to restart listening mode
                CieBluetoothPrinter.INSTANCE.startListening();
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (INSTANCE) {
                // Clearing the field before onConnected is required. onConnected cancels any
                // connectThread it finds, and cancelling this one would close the socket that has
                // just connected and is about to be handed to ConnectedThread.
                connectThread = null;
            }

            // Start the connected thread
            onConnected(socket, device);
        }
    }

    /*
     ** Mark       : Handles all incoming and outgoing transmissions of a connected socket.
     ** Parameters : Bluetooth Socket as {@link BluetoothSocket}
     **
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private volatile boolean cancelled = false;

        /*
         ** Mark       : The socket is passed into this {@link ConnectedThread}.
         ** Parameters : Bluetooth Socket as {@link BluetoothSocket}
         **
         */

        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            this.socket = socket;

            // Get the BluetoothSocket input and output streams
            try {
                // If either stream cannot be obtained, the matching field stays null.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                DebugLog.logException("temp sockets not created", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /*
         ** Mark       : Writes the Data in Chunks of Given Size over the OutStream
         ** Parameters : data as Byte[] to be send to printer
         **
         */
        private void writeData(byte[] buffer) {
            DebugLog.logTrace();
            try {
                int startIdx = 0;

                byte[] data = getChunk(startIdx, buffer);

                // version 120 and above support halt printing using 0x1D,0x72
                if (iFirmwareVersion >= 120) {
                    while (data != null) {

                        // On firmware 120 and up, a buffer status query that waits up to 300 ms
                        // for its reply comes before every 512-byte chunk instead of a fixed
                        // sleep.
                        if (isPrinterBusy(300) == false) {
                            break;
                        }

                        outputStream.write(data);
                        startIdx = startIdx + data.length;
                        data = getChunk(startIdx, buffer);
                    }
                } else {
                    while (data != null) {
                        outputStream.write(data);
                        startIdx = startIdx + data.length;
                        data = getChunk(startIdx, buffer);

                        // don't overload the printer!
                        Thread.sleep(60);
                    }
                }
            } catch (IOException e) {
                // Any write failure ends the transfer and disconnects, and no exception reaches
                // the caller.
                disconnectFromPrinter();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /*
         ** Mark       : Returns the next Chunk of at most 512 bytes starting at the given position.
         ** Parameters : start Position, data
         **
         */
        private byte[] getChunk(int startIdx, byte[] bufferData) {
            // A 1200-byte buffer comes back as chunks of 512, 512 and 176 bytes, then null.
            int MAX_PACKET_SIZE = 512;  // use maximum the device can handle
            int bufLen = (bufferData.length - startIdx);

            if ((bufLen > 0) && (startIdx < bufferData.length)) {
                if (bufLen <= MAX_PACKET_SIZE) {
                    MAX_PACKET_SIZE = bufLen;
                }

                DebugLog.logTrace("--- 2 --- : startIdx : " + startIdx + " ; BufLen : " + MAX_PACKET_SIZE);
                return Arrays.copyOfRange(bufferData, startIdx, startIdx + MAX_PACKET_SIZE);
            } else
                return null;
        }

        /*
         ** Mark       : Writes the Data in Chunks, pausing after each chunk
         ** Parameters : Data as Byte[] to be send to Printer
         **
         */
        private void writePaced(byte[] buffer) {
            DebugLog.logTrace();
            try {
                int startIdx = 0;

                byte[] data = getChunk(startIdx, buffer);

                while (data != null) {
                    outputStream.write(data);

                    startIdx = startIdx + data.length;
                    data = getChunk(startIdx, buffer);

                    // don't overload the printer!
                    Thread.sleep(60);
                }

            } catch (IOException e) {
                disconnectFromPrinter();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /*
         ** Mark       : Write to the connected OutStream.
         ** Parameters : data to be send to Printer as Byte[]
         **
         */
        private void write(byte[] buffer) {
            DebugLog.logTrace();
            try {
                outputStream.write(buffer);

            } catch (IOException e) {
                disconnectFromPrinter();
            }
        }

        /*
         ** Mark       : Write to the connected OutStream.
         **              Directly sends the given bytes to Printer
         ** Parameters : Data to be Send to Printer as Byte[]
         **
         */
        private void writeDirect(byte[] buffer) {
            DebugLog.logTrace();
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                disconnectFromPrinter();
            }
        }

        /*
         ** Mark       : Returns the next byte from the receive buffer
         ** Parameters : ...None
         **
         */
        public byte readByte() {
            return rxBuffer.get();
        }

        /*
         ** Mark       : Synchronize read with continuous receive thread.
         ** Parameters : Bytes to be read as Byte[], offset, DataSize, timeout.
         */
        public synchronized int readBytes(byte[] buffer, int offset, int dataSize, int mSec) {
            int bytesRead = 0;
            long startTmr = System.currentTimeMillis();
            // This busy-waits on rxBuffer without sleeping until dataSize bytes arrive or mSec
            // elapses. It may return fewer bytes than asked for, including 0, and the target array
            // must hold at least dataSize bytes.
            while ((System.currentTimeMillis() - startTmr) < mSec) {

                if (!isBufferEmpty()) {
                    buffer[bytesRead] = readByte();
                    DebugLog.logTrace(DebugLog.bytesToHex(buffer[bytesRead]) + " : " + (bytesRead + 1));
                    bytesRead++;
                }
                if (bytesRead == dataSize)
                    break;
            }
            DebugLog.logTrace("read time : " + (System.currentTimeMillis() - startTmr));
            return bytesRead;
        }

        /*
         ** Mark       : Checks the Data is in Rx Buffer, returns true if it has no bytes
         ** Parameters : ...None
         **
         */
        public boolean isBufferEmpty() {
            return rxBuffer.isEmpty();
        }

        /*
         ** Mark       : Stops the thread and closes the socket.
         ** Parameters : ...None
         **
        */
        public void cancel() {
            // Setting the flag ends the receive loop at its next pass, and closing the socket
            // makes a pending stream call throw. Failures while closing are ignored.
            cancelled = true;
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        // Keep listening to the InputStream while connected.
        public void run() {
            while (!cancelled) {
                try {
                    // Reading only while available() reports bytes keeps read() from blocking, so
                    // the cancelled flag is checked between polls. The loop polls without
                    // sleeping.
                    while (inputStream.available() > 0) {
                        // readBuffer belongs to the outer singleton and holds 4096 bytes, so one
                        // read returns at most that many. Only the first bytesRead bytes are
                        // copied into rxBuffer.
                        int bytesRead = inputStream.read(readBuffer);

                        DebugLog.logTrace("Read Len : " + bytesRead + "; data : " + DebugLog.bytesToHex(readBuffer));
                        for (int j = 0; j < bytesRead; j++) {
                            rxBuffer.put(readBuffer[j]);

                        }
                    }
                } catch (IOException e) {
                    DebugLog.logException("disconnected", e);
                    // Only a lost connection is reported, as a cancelled one was closed on purpose.
                    // As after a failed connect, startListening closes the lost socket and listens
                    // again.
                    if (!cancelled) {
                        onConnectionLost();
                        startListening();
                    }
                    break;
                }
            }
        }
    }
}
