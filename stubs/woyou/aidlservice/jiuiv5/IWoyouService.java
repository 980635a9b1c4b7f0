// Compile-level stand-in for the Sunmi built-in printer service's AIDL interface (a device service
// that can't be had); the app's Sunmi branch is not offered by its printer list.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void printerInit(ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void setFontSize(float fontSize, ICallback callback) throws RemoteException;

    void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        /** The service behind the binder, or null when there is none. */
        public static IWoyouService asInterface(IBinder binder) {
            return binder instanceof IWoyouService ? (IWoyouService) binder : null;
        }
    }
}
