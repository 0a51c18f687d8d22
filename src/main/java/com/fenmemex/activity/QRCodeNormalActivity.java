/*
 * Shows the user's QR code under their outlet name and username, creating it once and caching it
 * in the session as a Base64 JPEG. On create, a stored code longer than one character is decoded
 * and shown with only the share button visible; otherwise only the generate button is shown.
 * generateQrCode puts the user's first and last name, username and outlet name into JSON. It
 * encodes that JSON as a 700x700 QR image with ZXing, displays it, stores it, then swaps the
 * buttons. Sharing captures whatever the image view shows and hands it to ShareHelper.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import savebitmapandsharelib.ShareHelper;

import java.io.ByteArrayOutputStream;

public class QRCodeNormalActivity extends AppCompatActivity implements View.OnClickListener
{
  public static final String  TAG = "QRCodeNormalActivity";
  public LinearLayout        saveView;
  public Bitmap              qrBitmap;
  public TextView            userIdView;
  public TextView            nameView;
  public ImageView           qrImageView;
  public Context             context;
  public AppSession          session;

  /**
   * Runs once at class load, before any layout is inflated, so AppCompat can inflate vector
   * drawables referenced from resources.
   */
  static
  {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Reads a color resource through ContextCompat; if that throws, it logs the error and retries
   * with Resources.getColor.
   */
  public static int resolveColor(Context context, int id)
  {
    int    colorV;
    try
    {
      colorV = ContextCompat.getColor(context, id);
    }catch (Exception e)
    {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception"," == "+e);
      colorV = context.getResources().getColor(id);
    }
    return colorV;
  }

  public final Bitmap createQrBitmap(String data)
  {
    try
    {
      BitMatrix bitMatrix;
      try
      {
        // No encode hints are passed; contents ZXing rejects raise IllegalArgumentException, and
        // the null result makes generateQrCode show the generate button again.
        bitMatrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, 700, 700, null);
      } catch (IllegalArgumentException illegalArgumentException)
      {
        return null;
      }

      int bitMatrixWidth = bitMatrix.getWidth();
      int bitMatrixHeight = bitMatrix.getHeight();
      // Pixels are stored row by row at index y * width + x; with a width of 700, module (3, 2)
      // lands at 2 * 700 + 3 = 1403.
      int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

      for (int y = 0; y < bitMatrixHeight; y++)
      {
        int offset = y * bitMatrixWidth;
        for (int x = 0; x < bitMatrixWidth; x++)
        {
          // Dark modules take the resolved black resource and light ones take -1, which as an ARGB
          // int is opaque white; resolveColor reads the context field, so onCreate must have set
          // it.
          pixels[offset + x] = bitMatrix.get(x, y) ? resolveColor(context, ColorRes.black) : -1;
        }
      }
      Bitmap     bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
      bitmap.setPixels(pixels, 0, 700, 0, 0, bitMatrixWidth, bitMatrixHeight);
      return bitmap;
    }catch (Exception e)
    {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception"," == "+e);
    }
    // Reached only after an exception, returning whatever qrBitmap currently holds, which is null
    // until a code has been generated.
    return qrBitmap;
  }

  public final void shareQrCode()
  {
    try
    {
      // The drawing cache holds what the view currently displays, so both a decoded stored code
      // and a freshly generated one can be shared.
      qrImageView.buildDrawingCache();
      Bitmap bitmap = qrImageView.getDrawingCache();
      // The file name starts with the current time in milliseconds, so repeated shares get
      // different names.
      ShareHelper.saveAndShare(this,bitmap,
          System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name), "Share QR Code",
          context.getResources().getString(StringResourceIds.accept_share), false);
    }catch (Exception e)
    {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception"," == "+e);
    }
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v)
  {
    try
    {
      // Only the generate and share buttons are handled; clicks from any other view do nothing.
      if (v.getId() == ViewIds.btn_QR)
      {
        generateQrCode();
      }
      else if (v.getId() == ViewIds.btn_share)
      {
        shareQrCode();
      }
    }catch (Exception e)
    {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception"," == "+e);
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(LayoutRes.activity_qrcodenormal);
    new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
    context = this;
    session = new AppSession(getApplicationContext());

	   Toolbar  toolbar = findViewById(ViewIds.toolbar);
		        toolbar.setTitle(getString(StringResourceIds.qr_scan));
		        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
          		toolbar.setNavigationOnClickListener(new View.OnClickListener()
              {
                @Override
                public void onClick(View v) {
                  finish();
                }
              });

      saveView  = findViewById(ViewIds.idForSaveView);
      nameView  = findViewById(ViewIds.name);
      nameView.setText(session.getOutletName());
      qrImageView = findViewById(ViewIds.QRCODE_IMG);
      userIdView = findViewById(ViewIds.userid);
      // Outlet name and username come from the session, so they reflect whoever is signed in.
      userIdView.setText(session.getUsername());

    // Decode the encoded String into byte[]
    if(session.getQrCode().length()>1)
    {
     byte[] imageAsBytes = Base64.decode(session.getQrCode(),Base64.DEFAULT);
     // Set the Bitmap into the ImageView
     Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
     qrImageView.setImageBitmap(bitmap);
    }


      findViewById(ViewIds.btn_QR).setOnClickListener(this);
      findViewById(ViewIds.btn_share).setOnClickListener(this);

      // Applies the same length check to the buttons: with a stored code only share is visible,
      // and without one only generate is visible.
      if(session.getQrCode().length()>1)
      {
        findViewById(ViewIds.btn_QR).setVisibility(View.GONE);
        findViewById(ViewIds.btn_share).setVisibility(View.VISIBLE);
      }else
      {
        findViewById(ViewIds.btn_QR).setVisibility(View.VISIBLE);
        findViewById(ViewIds.btn_share).setVisibility(View.GONE);
      }
  }

  // Encode Bitmap into a Base64 String
  public String encodeBitmapToBase64(Bitmap bitmap)
  {
    try {
      String   encodedImage="";
      ByteArrayOutputStream  byteArrayOutputStream;

      if (bitmap != null)
      {
      byteArrayOutputStream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
      byte[] imageBytes = byteArrayOutputStream.toByteArray();
      encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP).toString();
      return encodedImage;
      }
      return "";
    }catch (Exception e)
    {
        Log.e("Exception"," == "+e);
        FirebaseCrashlytics.getInstance().log(TAG);
        FirebaseCrashlytics.getInstance().recordException(e);
        return "";
    }
  }

  public void generateQrCode()
  {
    try
    {
      JsonObject qrPayload = new JsonObject();
      qrPayload.addProperty("userfirst", session.getFirstName());
      qrPayload.addProperty("userlast", session.getLastName());
      qrPayload.addProperty("username", session.getUsername());
      qrPayload.addProperty("outletname", session.getOutletName());
      String jsonData =qrPayload.toString();

      // A code that is already stored is re-displayed rather than rebuilt, so once saved it never
      // changes.
      if (session.getQrCode().length()>1)
      {
          // Decode the encoded String into byte[]
          byte[] imageAsBytes = Base64.decode(session.getQrCode(),Base64.DEFAULT);
          // Set the Bitmap into the ImageView
          Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
          qrImageView.setImageBitmap(bitmap);
      }
      else
      {
          String encodedQrCode = "";

          // Generate is hidden before encoding and is shown again only if encoding returns null.
          findViewById(ViewIds.btn_QR).setVisibility(View.GONE);
          qrBitmap = createQrBitmap("" + jsonData);

          if (qrBitmap != null)
          {
              qrImageView.setImageBitmap(qrBitmap);
              encodedQrCode = encodeBitmapToBase64(qrBitmap);
              // Saving here makes the next onCreate take the decode path and show the share
              // button.
              session.saveQrCode(encodedQrCode);
              findViewById(ViewIds.btn_share).setVisibility(View.VISIBLE);
          }
          else
          {
              findViewById(ViewIds.btn_QR).setVisibility(View.VISIBLE);
              findViewById(ViewIds.btn_share).setVisibility(View.GONE);
              // Saves encodedQrCode unchanged from its initial value, which fails the length check
              // on the next visit, so generation is offered again.
              session.saveQrCode(encodedQrCode);
          }
      }
    }catch (Exception e)
    {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception"," == "+e);
    }
  }


}
