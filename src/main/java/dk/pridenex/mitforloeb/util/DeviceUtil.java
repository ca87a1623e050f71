/*
 * Static helpers that read device state or act on the UI through a Context. They find a device
 * name through a chain of fallbacks, read the screen size, and check network, lock-screen security
 * and fingerprint readiness. They also hide or show the soft keyboard, open the app's system
 * settings page, and build a text line with the Android version and hardware model. Every method
 * is independent of the others and keeps no state.
 */
package dk.pridenex.mitforloeb.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

public class DeviceUtil {
	/**
	 * Tries each source in turn and moves on only while the value is null or blank; if every
	 * source fails, the last lookup's result is returned, which may be null or blank.
	 */
	public static String getDeviceName(Context context) {
		String mDeviceName = Settings.System.getString(context.getContentResolver(), "bluetooth_name");
		if (mDeviceName == null || mDeviceName.trim().equals("")) {
			mDeviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
		}

		// getDefaultAdapter returns null on devices without Bluetooth, so it is checked before
		// getName is called.
		if( (mDeviceName == null || mDeviceName.trim().equals(""))&& BluetoothAdapter.getDefaultAdapter()!=null){
			mDeviceName = BluetoothAdapter.getDefaultAdapter().getName();
		}

		if (mDeviceName == null || mDeviceName.trim().equals("")) {
			mDeviceName = Settings.System.getString(context.getContentResolver(), "device_name");
		}

		if (mDeviceName == null || mDeviceName.trim().equals("")) {
			mDeviceName = Settings.Secure.getString(context.getContentResolver(), "lock_screen_owner_info");
		}

		if (mDeviceName == null || mDeviceName.trim().equals("")) {
			mDeviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
		}

		return mDeviceName;
	}

	public static float getScreenHeight(Context context) {
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		// The pixel height that Display.getSize reports, returned as a float; getScreenWidth does
		// the same for the x value.
		return size.y;
	}

	public static float getScreenWidth(Context context) {
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		return size.x;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection. A network that is still connecting passes the
		// first check but fails isConnected, so the method returns false until the connection is
		// made.
		return	activeNetworkInfo != null &&
				  activeNetworkInfo.isConnectedOrConnecting() &&
			    connectivityManager.getActiveNetworkInfo().isAvailable() &&
				  connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public static boolean isDeviceSecure(Context context) {
		boolean deviceIsSecure = false;
		// Devices before sdk 23 are treated as secure
		if (Build.VERSION.SDK_INT >= 23){
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// On API 23 and above the device counts as secure if either the device or the keyguard
			// reports being secured.
			deviceIsSecure = km.isDeviceSecure() || km.isKeyguardSecure();
		} else {
			deviceIsSecure = true;
		}
		return deviceIsSecure;
	}

	public static boolean isFingerPrintAuthAvailable(Context context) {
		// Returns true only when API 23 or above, a FingerprintManager is present, the
		// USE_FINGERPRINT permission is granted, the hardware is detected and at least one
		// fingerprint is enrolled; any failed check leaves false.
		boolean deviceIsFingerPrintEnabled = false;
		if (Build.VERSION.SDK_INT >= 23) {
			FingerprintManager mFingerprintManager = context.getSystemService(FingerprintManager.class);

			if (mFingerprintManager == null) {
				return false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
					if (mFingerprintManager.isHardwareDetected()) {
						// Checks whether fingerprint exists on device
						if (mFingerprintManager.hasEnrolledFingerprints()) {
							// Fingerprint Sensor Exists, is Accessible and Working Normally
							deviceIsFingerPrintEnabled = true;
						} // Fingerprint check
					} // Hardware check
				} // Permissions Check
			}
		}
		return deviceIsFingerPrintEnabled;
	}

	public static void hideKeyboard(Context context)
	{
		try {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus returns null and the resulting
			// NullPointerException is caught, as is a ClassCastException for a context that is not
			// a FragmentActivity; in both cases the keyboard is left as it is.
			inputManager.hideSoftInputFromWindow(((FragmentActivity) context).getCurrentFocus().getWindowToken(), 0);
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	/**
	 * Convenience method to remove keyboard when for instance going back to former activity.
	 *
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			view = new View(activity);
		}

		// getSystemService may return null, so the hide call is skipped in that case.
		if(imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Convenience method to show keyboard to the user.
	 *
	 * @param context
	 * @param editText
	 */
	public static void showKeyboard(Context context, View editText)
	{
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks for the keyboard even when it would not open on its own; any
			// exception, such as a null manager, is only printed.
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system details page for this app's own package, built as a "package:" URI from the
	 * package name.
	 */
	public static void openAppSettings(Context context) {
		final String packageName = context.getPackageName();

		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", packageName, null));
		context.startActivity(i);
	}

    // Describes the Android version, manufacturer and model of the device
    public static String getDeviceName () {
        // Needs no Context and reads only Build constants, unlike the overload above that looks up
        // a user-visible device name.
        return "Android version " + Build.VERSION.RELEASE
                + " - Producent: " + Build.MANUFACTURER
                + " - Model: " + Build.MODEL;
    }
}
