// Stand-in for the fingerprint reader and its RD service app (a device): this screen gives the capture answer itself, a PID block of its own.
package com.lordafen.scandata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lordafen.scandata.xml.CaptureResponseParser;

import java.security.SecureRandom;
import java.util.List;

/**
 * Started for a result (Constants.CAPTURE_DATA_REQUEST) with the devices from the settings, the
 * kind of capture (AEPS, 2FA or eKYC), the capture type and the WADH. It answers with
 * CAPTURE_DATA_STATUS ("SUCCESS" or the device's error), CAPTURE_DATA (the PID XML) and
 * CAPTURE_TYPE.
 */
public class ScanFingerprintDataActivity extends AppCompatActivity {

    /**
     * One static holder, so callers write
     * ScanFingerprintDataActivity.Companion.startWithResult(...) the way a Kotlin companion object
     * is called.
     */
    public static final Companion Companion = new Companion();

    private static final String EXTRA_AEPS = "isAeps";
    private static final String EXTRA_2FA = "is2fa";
    private static final String EXTRA_EKYC = "isEkyc";
    private static final String EXTRA_WADH = "wadh";

    public static final class Companion {

        private Companion() {
        }

        public void startWithResult(Activity activity, List<AepsDeviceList> deviceList, boolean isAeps, boolean is2fa,
                                    boolean isEkyc, String captureType, String wadh) {
            Intent intent = new Intent(activity, ScanFingerprintDataActivity.class);
            // The device list travels as JSON text and comes back as an array in onCreate, where
            // only the first device's name is used.
            intent.putExtra(Constants.INTENTS.DEVICE_LIST, new Gson().toJson(deviceList));
            intent.putExtra(EXTRA_AEPS, isAeps);
            intent.putExtra(EXTRA_2FA, is2fa);
            intent.putExtra(EXTRA_EKYC, isEkyc);
            intent.putExtra(Constants.INTENTS.CAPTURE_TYPE, captureType);
            intent.putExtra(EXTRA_WADH, wadh);
            // The caller's onActivityResult receives CAPTURE_DATA_REQUEST as its request code.
            activity.startActivityForResult(intent, Constants.CAPTURE_DATA_REQUEST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AepsDeviceList[] devices = new Gson().fromJson(getIntent().getStringExtra(Constants.INTENTS.DEVICE_LIST), AepsDeviceList[].class);
        // A missing extra (Gson gives null), an empty list or a first device without a name all
        // fall back to the fixed name.
        String device = devices != null && devices.length > 0 && devices[0].getName() != null ? devices[0].getName() : "STANDIN";
        String pid = capture(device, getIntent().getStringExtra(EXTRA_WADH));
        CaptureResponse response = new CaptureResponseParser().parseCaptureResponse(pid);

        Intent result = new Intent();
        // "SUCCESS" only for errCode "0". Otherwise the status is the device's errInfo, or "DEVICE
        // ERROR" when the parser gives null.
        result.putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, response != null && "0".equals(response.errCode)
                ? "SUCCESS" : response != null ? response.errInfo : "DEVICE ERROR");
        // The PID XML is passed on unchanged, on failure too.
        result.putExtra(Constants.INTENTS.CAPTURE_DATA, pid);
        result.putExtra(Constants.INTENTS.CAPTURE_TYPE, getIntent().getStringExtra(Constants.INTENTS.CAPTURE_TYPE));
        // Always RESULT_OK, even on a device error, so callers must read CAPTURE_DATA_STATUS
        // rather than the result code.
        setResult(RESULT_OK, result);
        finish();
    }

    /** The PID block a device gives for one finger: the response, device info, key, HMAC and data. */
    private static String capture(String device, String wadh) {
        // Each call draws fresh random bytes for mc, dc, srno, key, HMAC and data. A null WADH is
        // written as an empty value.
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\""
                + " nmPoints=\"38\" qScore=\"80\"/>"
                + "<DeviceInfo dpId=\"" + device + "\" rdsId=\"" + device + ".RD\" rdsVer=\"1.0\" mi=\"" + device + "\" mc=\""
                + random(32) + "\" dc=\"" + random(16) + "\"><additional_info><Param name=\"srno\" value=\""
                + random(6) + "\"/><Param name=\"wadh\" value=\"" + (wadh == null ? "" : wadh) + "\"/></additional_info></DeviceInfo>"
                + "<Skey ci=\"20301231\">" + random(256) + "</Skey>"
                + "<Hmac>" + random(48) + "</Hmac>"
                + "<Data type=\"X\">" + random(512) + "</Data></PidData>";
    }

    /**
     * bytes counts raw bytes, and Base64 text is about a third longer: 32 bytes give 44
     * characters. NO_WRAP keeps line breaks out of the attributes.
     */
    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
