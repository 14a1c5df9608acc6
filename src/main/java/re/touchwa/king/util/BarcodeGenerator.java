/*
 * Turns text into a barcode image. A numeric code or a ZXing format picks the symbology, and
 * ZXing's MultiFormatWriter encodes the text into a bit matrix. Each module of that matrix is then
 * painted black or white into an ARGB bitmap. Both encodeAsBitmap overloads follow this same path,
 * and the int one first maps its code through getBarcodeFormatFromBarcode. A UTF-8 charset hint is
 * sent only when the text holds a character above 0xFF.
 */
package re.touchwa.king.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeGenerator {
  /* class members ***********************************************************/

  /** The color white as an int */
  private static final int WHITE = 0xFFFFFFFF;

  /** The color black as an int */
  private static final int BLACK = 0xFF000000;

  private static BarcodeGenerator mInstance = null;

  private static Context mContext;

  private BarcodeGenerator(Context context) {
    mContext = context;
  }

  /*
   * Get an instance of the BarcodeGenerator object
   */
  public static BarcodeGenerator getInstance(Context c) {
    // The instance is built on the first call only, so contexts passed on later calls are ignored.
    if (mInstance == null) {
      mInstance = new BarcodeGenerator(c);
    }
    return mInstance;
  }

  public BarcodeFormat getBarcodeFormatFromBarcode(int codeId) {
    // Only five codes are known, for example 32 gives EAN_13 and 256 gives QR_CODE; any other
    // value falls through to null.
    switch (codeId) {
      case 1:
        return BarcodeFormat.CODE_128;
      case 2:
        return BarcodeFormat.CODE_39;
      case 32:
        return BarcodeFormat.EAN_13;
      case 256:
        return BarcodeFormat.QR_CODE;
      case 512:
        return BarcodeFormat.UPC_A;
    }

    return null;
  }

  /* public methods **********************************************************/

  public Bitmap encodeAsBitmap(String contents, int codeId, int desiredWidth,
                               int desiredHeight) throws WriterException {
    BarcodeFormat format = getBarcodeFormatFromBarcode(codeId);
    // An unknown code or null text returns null instead of throwing.
    if (contents == null || format == null) {
      return null;
    }

    // Hints stay null when every char fits in one byte, so ZXing uses its default charset.
    Map<EncodeHintType, Object> hints = null;
    String encoding = guessAppropriateEncoding(contents);
    if (encoding != null) {
      hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, encoding);
    }

    MultiFormatWriter writer = new MultiFormatWriter();
    BitMatrix result;

    try {
      // The returned matrix can be larger than the requested size, so the loop below reads the
      // matrix's own width and height. A WriterException is not caught here and reaches the
      // caller.
      result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
    } catch (IllegalArgumentException e) {
      // Unsupported format
      return null;
    }

    int width = result.getWidth();
    int height = result.getHeight();
    int[] pixels = new int[width * height];

    for (int y = 0; y < height; y++) {
      // Pixels are stored row by row, so with width 3 the module at (2,1) lands at index 1*3+2 =
      // 5.
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The stride equals the width because the array has no padding between rows.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

    return bitmap;
  }

  /**
   * Works like the int overload but takes the ZXing format directly, so there is no code lookup
   * and no null check on the format.
   */
  public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                               int desiredHeight) throws WriterException {
    if (contents == null) {
      return null;
    }

    Map<EncodeHintType, Object> hints = null;
    String encoding = guessAppropriateEncoding(contents);
    if (encoding != null) {
      hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, encoding);
    }

    MultiFormatWriter writer = new MultiFormatWriter();
    BitMatrix result;

    try {
      result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
    } catch (IllegalArgumentException e) {
      // Unsupported format
      return null;
    }

    int width = result.getWidth();
    int height = result.getHeight();
    int[] pixels = new int[width * height];

    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

    return bitmap;
  }

  /* helper methods **********************************************************/

  private static String guessAppropriateEncoding(CharSequence contents) {
    // Very crude at the moment
    for (int i = 0; i < contents.length(); i++) {
      // One character beyond the Latin-1 range switches the whole text to UTF-8. An empty string
      // returns null.
      if (contents.charAt(i) > 0xFF) {
        return "UTF-8";
      }
    }
    return null;
  }

}
