/*
 * Measures and draws a single line of sticker text onto a Canvas, styled by TextAttributes. The
 * constructor sets up one shared Paint with size, color, skew and typeface. It measures the text
 * into rawWidth and rawHeight and copies them into the public width and height. draw centers the
 * text inside width by height, so callers may enlarge those fields before drawing. Each draw fills
 * the canvas with the background color, paints the text with an optional shadow and a gradient or
 * image shader, then strokes an outline over it when one is active.
 */
package com.linecorp.yuki.content.android.pkg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.linecorp.yuki.content.android.common.TextAttributes;
import com.linecorp.yuki.content.android.sticker.text.FontMask;
import com.linecorp.yuki.content.android.sticker.text.GradientColor;
import com.linecorp.yuki.content.android.util.ColorParser;
import com.linecorp.yuki.content.android.util.DisplayUtils;

import java.io.File;

public final class StickerTextRenderer {
    private String text;
    public TypefaceCache typefaceLoader;
    private TextAttributes attributes;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    /**
     * Target box size. It starts equal to the measured size and is used only by draw, which
     * centers the text inside it.
     */
    public int width;
    public int height;
    /**
     * Measured text size in pixels, rounded to the nearest pixel. It stays 0 when attributes are
     * null or the text is empty.
     */
    private int rawWidth;
    private int rawHeight;

    public StickerTextRenderer(TextAttributes attrs, TypefaceCache typefaceLoader, String text) {
        this.attributes = attrs;
        this.typefaceLoader = typefaceLoader;
        this.text = text;

        if (this.attributes != null) {
            // The font size is given in dp and is converted to pixels for the device density.
            paint.setTextSize(DisplayUtils.dpToPixelsFloat(this.attributes.getFontSize()));
            paint.setColor(parseColor(this.attributes.getFontColor()));

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);

            Typeface typeface = null;
            String filename = this.attributes.getFontPath();
            if (!TextUtils.isEmpty(filename)) {
                // The typeface cache takes the bold flag as 1 or 0.
                int bold = this.attributes.isBold() ? 1 : 0;
                if (this.typefaceLoader != null) {
                    typeface = this.typefaceLoader.getTypeface(filename, bold);
                }
            }
            // Italic is rendered as a horizontal skew, with getItalicAngle passed unchanged to
            // setTextSkewX.
            paint.setTextSkewX((float) this.attributes.getItalicAngle());
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(this.attributes.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            if (!TextUtils.isEmpty(this.text)) {
                float textWidth = paint.measureText(this.text);
                this.rawWidth = (int) (0.5f + textWidth);
                // ascent is negative and descent positive, so this is the full line height; ascent
                // -30 and descent 8 give 38.
                this.rawHeight = (int) (0.5f + Math.abs(paint.ascent() - paint.descent()));

                this.width = this.rawWidth;
                this.height = this.rawHeight;
            }
        }
    }

    public final void draw(Canvas canvas) {
        String text = this.text;
        if (TextUtils.isEmpty(text) || this.attributes == null) {
            return;
        }

        // The same Paint is reused on every call, and the outline pass leaves it set for stroking,
        // so the fill settings are restored here before the fill pass.
        this.paint.setColor(parseColor(this.attributes.getFontColor()));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(0);

        if (this.attributes.isShadowActive()) {
            this.paint.setShadowLayer(
                    this.attributes.getShadowBlurRadius(),
                    this.attributes.getShadowOffsetX(),
                    this.attributes.getShadowOffsetY(),
                    parseColor(this.attributes.getShadowColor()));
        } else {
            this.paint.clearShadowLayer();
        }

        // Integer division centers the measured text in the box; width 120 and rawWidth 100 give
        // 10, and an odd difference drops the half pixel.
        float fontX = (this.width - this.rawWidth) / 2;
        // Baseline position: subtracting the negative ascent moves the baseline down so glyph tops
        // sit at the centered top edge; with equal heights and ascent -30, fontY is 30.
        float fontY = (this.height - this.rawHeight) / 2 - this.paint.ascent();

        FontMask fontMask = this.attributes.getFontMask();
        if (fontMask != null) {
            // Gradient masking needs at least two colors; otherwise the image-mask condition is
            // checked instead.
            if (fontMask.isGradientMasking() && fontMask.gradient.gradientColors.length >= 2) {
                GradientColor gradientColor = fontMask.gradient;
                float top = fontY + this.paint.ascent();
                float left = fontX;

                // start and end are fractions of the text box; start (0, 0) and end (1, 0) with
                // rawWidth 100 run the gradient from left to left + 100 along the top edge.
                float x1 = left + this.rawWidth * gradientColor.start.x;
                float y1 = top + this.rawHeight * gradientColor.start.y;
                float x2 = left + this.rawWidth * gradientColor.end.x;
                float y2 = top + this.rawHeight * gradientColor.end.y;
                int[] colors = new int[gradientColor.gradientColors.length];
                for (int cnt = 0; cnt < gradientColor.gradientColors.length; ++cnt) {
                    colors[cnt] = ColorParser.parseColor(gradientColor.gradientColors[cnt]);
                }
                float[] locations = null;
                // Stop positions are used only when there is one per color; otherwise null makes
                // LinearGradient spread the colors evenly.
                if (gradientColor.locations.length > 0 && gradientColor.locations.length == colors.length) {
                    locations = new float[gradientColor.locations.length];
                    for (int cnt = 0; cnt < gradientColor.locations.length; ++cnt) {
                        locations[cnt] = (float) gradientColor.locations[cnt];
                    }
                }

                // MIRROR reflects the gradient past its endpoints instead of clamping to the end
                // colors.
                this.paint.setShader(new LinearGradient(x1, y1, x2, y2, colors, locations, Shader.TileMode.MIRROR));
            } else if (fontMask.isImageMasking() && !TextUtils.isEmpty(fontMask.image)) {
                Bitmap bitmap = this.loadBitmap(fontMask.image);
                if (bitmap != null) {
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                    // Scaling is vertical only: the bitmap is fitted to the text height and kept
                    // at its own width, mirrored sideways to cover wider text; a 76-pixel-tall
                    // bitmap with rawHeight 38 gives scale 0.5.
                    float scale = this.rawHeight / (float) bitmap.getHeight();

                    this.matrix.reset();
                    this.matrix.postScale(1f, scale);
                    // Moves the shader origin to the top-left of the text box so the mask lines up
                    // with the glyphs.
                    this.matrix.postTranslate(fontX, fontY + this.paint.ascent());
                    shader.setLocalMatrix(this.matrix);
                    this.paint.setShader(shader);
                }
            }
        }
        // Fills the whole canvas and covers whatever was there, so the text must be drawn after
        // this.
        canvas.drawColor(parseColor(this.attributes.getBackgroundColor()));
        canvas.drawText(text, fontX, fontY, this.paint);

        if (this.attributes.isOutlineActive()) {
            this.paint.setColor(parseColor(this.attributes.getOutlineColor()));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.attributes.getOutlineWeight());
            // The outline is drawn over the fill at the same position; clearing the shadow keeps
            // the shadow under the fill only.
            this.paint.clearShadowLayer();
            canvas.drawText(text, fontX, fontY, this.paint);
        }
    }

    /**
     * Accepts RRGGBB or AARRGGBB hex, with any "0x" removed first; "0xFF8800" becomes opaque
     * 0xFFFF8800. Null input, any other length, or non-hex digits give black.
     */
    private static int parseColor(String colorString) {
        int color = Color.BLACK;
        if (colorString != null) {
            colorString = colorString.replace("0x", "");
            int length = colorString.length();
            try {
                if (length == 6) {
                    color = Color.BLACK | Integer.parseInt(colorString, 16);
                } else if (length == 8) {
                    // Parsed as a long so eight-digit values of 80000000 and above keep their high
                    // alpha byte when narrowed to an int.
                    color = (int) Long.parseLong(colorString, 16);
                }
            } catch (Exception ignore) {
                // Nothing to do.
            }
        }
        return color;
    }

    private Bitmap loadBitmap(String filename) {
        // Mask images are resolved relative to the attributes' root path. Returns null when the
        // file is absent or decoding fails.
        String filePath = this.attributes.getRootPath() + "/" + filename;
        if (new File(filePath).exists()) {
            try {
                return BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
