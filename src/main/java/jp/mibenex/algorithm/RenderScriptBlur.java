/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur. The bitmap is loaded into an input
 * allocation, the intrinsic writes into an output allocation of the same type, and the result is
 * copied back into the same bitmap, which is returned. Each RenderScript object that was created
 * is destroyed in the finally block whether or not a step throws. An RSRuntimeException still
 * propagates to the caller.
 */
package jp.mibenex.algorithm;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class RenderScriptBlur {
  @TargetApi(18)
  public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
    RenderScript renderScript = null;
    Allocation input = null;
    Allocation output = null;
    ScriptIntrinsicBlur blurScript = null;

    try {
      renderScript = RenderScript.create(context);
      renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
      input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      // Giving the output the input's type makes the copyTo below match the bitmap's size and
      // format.
      output = Allocation.createTyped(renderScript, input.getType());
      blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      blurScript.setInput(input);
      blurScript.setRadius(radius);
      blurScript.forEach(output);
      output.copyTo(bitmap);
    } finally {
      if (renderScript != null) {
        renderScript.destroy();
      }

      if (input != null) {
        input.destroy();
      }

      if (output != null) {
        output.destroy();
      }

      if (blurScript != null) {
        blurScript.destroy();
      }
    }

    return bitmap;
  }
}
