/*
 * Renders a text sticker onto an Android Canvas, one layer at a time, where each layer is either a
 * bitmap image or styled lines of text. drawText drives everything: for each layer it gets display
 * lines from getDisplayLines, which wraps text by measured width in wrapLines, then computes each
 * line's position and a fit scale and hands the line to drawTextLine, which draws grapheme
 * clusters one by one through drawGlyphs. The shared textPaint, borderPaint and transformMatrix
 * are reset and refilled at each use, so the order of calls matters. Loaded typefaces and bitmaps
 * are cached by file name under the sticker's path.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.content.android.util.ColorParser;
import com.linecorp.yuki.content.android.util.DisplayUtils;
import com.linecorp.yuki.content.android.util.StringUtils;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TextRenderer {
    private static final String TAG = TextLayer.class.getSimpleName();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used whenever a finished offscreen bitmap or an image layer is composited onto the target
     * canvas; filtering smooths the down-scaling done when a line is shrunk to fit.
     */
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the image-mask shader of each line; reset before each use.
     */
    private Matrix shaderMatrix = new Matrix();
    /**
     * Shared scratch matrix for image-layer placement, text-area bound calculation and
     * shrink-to-fit compositing, so each user resets or overwrites it first.
     */
    private Matrix transformMatrix = new Matrix();

    RectF accumulatedBounds = new RectF();
    /**
     * Index of the layer drawText is currently handling, compared against sticker.layerIdx for
     * layer selection and for the debug rectangle.
     */
    int layerIndex;
    /**
     * Set once a line has been drawn directly for an effect pass; after that, effect draws go
     * through a full-size offscreen bitmap instead (see drawTextLine).
     */
    boolean inEffectPass = false;
    private TextSticker sticker;
    /**
     * Twice the largest strokeWidth among text layers, added to measured line widths and block
     * heights in computeFitScale so strokes are counted as part of the text size.
     */
    public float strokePadding = 0f;
    private List<Integer> intList = new ArrayList<Integer>();
    public float canvasWidth;
    public float canvasHeight;
    /**
     * Typefaces keyed by font file name; a font that fails to load is not stored, so loading is
     * tried again on the next style application.
     */
    public Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    /**
     * Bitmaps keyed by image name relative to the sticker path.
     */
    public Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public TextRenderer(TextSticker sticker) {
        this.sticker = sticker;
        // Canvas size in pixels, converted from the sticker's dp size; all layout below is
        // relative to this area.
        canvasWidth = DisplayUtils.dpToPixelsFloat(this.sticker.width);
        canvasHeight = DisplayUtils.dpToPixelsFloat(this.sticker.height);
        for (TextLayer textLayer : this.sticker.layers) {
            // Only text layers count; strokeWidth is taken as stored in the layer, without dp
            // conversion.
            strokePadding = textLayer.isText() ? Math.max(strokePadding, textLayer.strokeWidth) : strokePadding;
        }
        strokePadding *= 2;
        DebugLog.logDebug(TAG, "Generate TextRenderer(px) canvasWidth: " + canvasWidth + ", canvasHeight: " + canvasHeight +" " + "(dp)" + "textWidth: " + this.sticker.width + ", textHeight: " + this.sticker.height);
    }

    /**
     * 텍스트 그리기를 수행한다.
     */
    public final void drawText(Canvas canvas, String text) {
        // Empty text draws nothing at all, not even image layers or the debug outline.
        if (StringUtils.isEmpty(text)) {
            return;
        }

        layerIndex = -1;
        for (TextLayer layer : sticker.layers) {
            layerIndex++;
            // With a selected layer index and onlySelectedLayer set, every other layer is skipped;
            // a negative index draws all layers.
            if (sticker.layerIdx >= 0 && sticker.onlySelectedLayer && sticker.layerIdx != layerIndex) {
                continue;
            }
            // Display lines are computed even for image layers, because the text branch below
            // needs them and the TEXTAREA anchor recomputes its own per text layer.
            String[] textLines = getDisplayLines(sticker, layer);
            int lineCount = textLines.length;

            if (layer.isImage() && !StringUtils.isEmpty(layer.image)) {
                Bitmap bitmap = loadBitmap(layer.image);
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    float canvasWidth = DisplayUtils.dpToPixelsFloat(sticker.width);
                    float canvasHeight = DisplayUtils.dpToPixelsFloat(sticker.height);

                    this.transformMatrix.reset();
                    // The image is first centred on the origin so the rotation and both scales
                    // below act about its middle.
                    this.transformMatrix.postTranslate(-bitmapWidth/2f, -bitmapHeight/2f);
                    this.transformMatrix.postRotate(layer.rotation);
                    // Treats each bitmap pixel as one dp, scaling it into screen pixels before the
                    // layer's own imageScale is applied.
                    this.transformMatrix.postScale(DisplayUtils.dpToPixelsFloat(1.0f), DisplayUtils.dpToPixelsFloat(1.0f));
                    this.transformMatrix.postScale(layer.imageScale, layer.imageScale);

                    // CANVAS anchor places the image centre at a fraction of the canvas size plus
                    // the layer translation; for example anchor (0.5, 0.5) on a 300x200 px canvas
                    // puts it at (150, 100) before translation.
                    if (layer.imageAnchorType == ImageAnchorType.CANVAS) {
                        this.transformMatrix.postTranslate(canvasWidth * layer.imageAnchor.x + DisplayUtils.dpToPixelsFloat(layer.translation.x),
                                canvasHeight * layer.imageAnchor.y + DisplayUtils.dpToPixelsFloat(layer.translation.y));

                    } else if (layer.imageAnchorType == ImageAnchorType.TEXTAREA) {
                        // TEXTAREA anchor places the image relative to the union of the on-screen
                        // bounds of every line of every text layer, so the image follows wherever
                        // the text actually ends up.
                        float areaWidth = DisplayUtils.dpToPixelsFloat(sticker.width);
                        float areaHeight = DisplayUtils.dpToPixelsFloat(sticker.height);
                        // transformMatrix is reused below to place each text line, so the image
                        // transform built so far is saved here and restored afterwards.
                        Matrix imageMatrix = new Matrix(this.transformMatrix);
                        RectF textAreaBound = new RectF();
                        for(TextLayer childTextLayer : sticker.layers) {
                            if (childTextLayer.layerType.isText()) {
                                String[] childTextLines = getDisplayLines(sticker, childTextLayer);
                                int childLineCount = childTextLines.length;
                                for (int lineIdx = 0; lineIdx < childLineCount; lineIdx++) {
                                        String childText = childTextLines[lineIdx];
                                        // Each line gets the same paint style, position and fit
                                        // scale it would get when drawn, so the bound matches the
                                        // drawn text.
                                        applyLayerStyle(textPaint, childTextLayer);
                                        PointF childOrigin = computeTextPosition(childLineCount, lineIdx, textPaint, childText, childTextLayer);
                                        float childScale = computeFitScale(sticker, childTextLayer, childTextLines, textPaint);
                                        float childRectWidth = childTextLayer.textRectScale.x * areaWidth;
                                        float childRectHeight = childTextLayer.textRectScale.y * areaHeight;
                                        float childOx = childOrigin.x; float childOy = childOrigin.y;
                                        RectF childTextLineBound = new RectF();
                                        Rect childTextBounds = new Rect();
                                        textPaint.getTextBounds(childText, 0, childText.length(), childTextBounds);
                                        // The vertical extent is widened from the inked glyph box
                                        // to the font's full top and bottom metrics, so lines
                                        // without tall glyphs still get full line height.
                                        childTextBounds.top = textPaint.getFontMetricsInt().top;
                                        childTextBounds.bottom = textPaint.getFontMetricsInt().bottom;
                                        // Stroke width converted to pixels and doubled; this local
                                        // value hides the strokePadding field only inside this
                                        // loop.
                                        float strokePadding = (float) DisplayUtils.dpToPixelsFloat(childTextLayer.strokeWidth) * 2;
                                        float blurPadding = 0;
                                        for (EffectLayer e : childTextLayer.effects){
                                            if (e.type == EffectType.BLUR && e.blurType == BlurType.OUTER){
                                                // The padding grows to twice the largest OUTER blur
                                                // radius among the layer's effects; other blur types
                                                // add nothing.
                                                blurPadding = blurPadding > ( e.blurRadius * 2) ? blurPadding : (e.blurRadius * 2);
                                            }
                                        }
                                        childTextBounds.left -= (float)strokePadding + blurPadding; // 텍스트 스트로크 및 효과 미적용시 밀페하게 들어맞는 Bound 에서 너무 Bound 가 작은 issue 방지위한 보정
                                        childTextBounds.top -= (float)strokePadding + blurPadding; // 텍스트 스트로크 및 효과 미적용시 밀페하게 들어맞는 Bound 에서 너무 Bound 가 작은 issue 방지위한 보정
                                        childTextBounds.right += (float)strokePadding + blurPadding; // 텍스트 스트로크 및 효과 미적용시 밀페하게 들어맞는 Bound 에서 너무 Bound 가 작은 issue 방지위한 보정
                                        childTextBounds.bottom += (float) strokePadding + blurPadding; // 텍스트 스트로크 및 효과 미적용시 밀페하게 들어맞는 Bound 에서 너무 Bound 가 작은 issue 방지위한 보정

                                        // Bounds are measured relative to the baseline origin, so
                                        // the line's origin is added to move them into canvas
                                        // coordinates.
                                        childTextLineBound.set((float) childTextBounds.left + childOx, (float) childTextBounds.top + childOy, (float) childTextBounds.right + childOx, (float) childTextBounds.bottom + childOy);
                                        this.transformMatrix.reset();
                                        // The line bound is rotated about its own centre by the
                                        // layer rotation, then mapRect below replaces it with the
                                        // axis-aligned box around the rotated corners.
                                        this.transformMatrix.postRotate(childTextLayer.rotation, childTextLineBound.centerX(), childTextLineBound.centerY());
                                        // A fit scale above 1 means the line is drawn shrunk; the
                                        // bound is shrunk by 1/scale about the centre of the
                                        // layer's translated text rectangle. For example scale 2
                                        // halves the bound's distance from that centre.
                                        if(childScale > 1f){
                                            float offsetX = ((float) (areaWidth - childRectWidth) / 2f) + childRectWidth/2f + DisplayUtils.dpToPixelsFloat(childTextLayer.translation.x);
                                            float offsetY = ((float) (areaHeight - childRectHeight) / 2f) + childRectHeight/2f + DisplayUtils.dpToPixelsFloat(childTextLayer.translation.y);
                                            transformMatrix.postScale(1f / childScale, 1f / childScale, offsetX, offsetY);
                                        }
                                        transformMatrix.mapRect(childTextLineBound);
                                        // An empty RectF takes the first line's bound as its own
                                        // on union, so starting from an empty rect is fine; with
                                        // no text layers it stays at the origin.
                                        textAreaBound.union(childTextLineBound);
                                    }
                                }
                            }
                        this.transformMatrix.set(imageMatrix);
                        // Image centre lands at the text area's left/top plus anchor fractions of
                        // its width and height, plus the layer translation; anchor (0, 1) puts it
                        // at the bottom-left corner.
                        this.transformMatrix.postTranslate((float)textAreaBound.left + textAreaBound.width()*layer.imageAnchor.x + DisplayUtils.dpToPixelsFloat(layer.translation.x),
                                (float)textAreaBound.top + textAreaBound.height() * layer.imageAnchor.y + DisplayUtils.dpToPixelsFloat(layer.translation.y));
                    }
                    canvas.drawBitmap(bitmap, transformMatrix, bitmapPaint);
                }
            } else {
                for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
                    String line = textLines[lineIdx];

                    // applyLayerStyle resets textPaint, which also clears any shader or mask
                    // filter left by the previous line, so each line starts from the layer's plain
                    // style.
                    applyLayerStyle(textPaint, layer);

                    PointF origin = computeTextPosition(lineCount, lineIdx, textPaint, line, layer);
                    // The fit scale is computed from all of the layer's lines, so every line in a
                    // layer is shrunk by the same factor.
                    float scale = computeFitScale(sticker, layer, textLines, textPaint);

                    // The layer's text rectangle is a fraction of the canvas given by
                    // textRectScale; 0.8 on a 300 px canvas gives 240 px.
                    float rectWidth = canvasWidth * layer.textRectScale.x;
                    float rectHeight = canvasHeight * layer.textRectScale.y;
                    float ox = origin.x;
                    float oy = origin.y;
                    // Full line height from font top to bottom, used to stretch gradients and
                    // image masks over one line.
                    float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                    float textWidth = textPaint.measureText(line);

                    // debug rect
                    if (sticker.drawRect && sticker.layerIdx == layerIndex && lineIdx == 0) {
                        // The debug rectangle is the layer's text rectangle centred in the canvas,
                        // moved by the translation and rotated about its centre, drawn only once
                        // per selected layer.
                        float rectBoxX = (DisplayUtils.dpToPixelsFloat(sticker.width)  - rectWidth) / 2f;
                        float rectBoxY = (DisplayUtils.dpToPixelsFloat(sticker.height)  - rectHeight) / 2f;
                        RectF rect = new RectF(
                                rectBoxX + DisplayUtils.dpToPixelsFloat(layer.translation.x),
                                rectBoxY + DisplayUtils.dpToPixelsFloat(layer.translation.y),
                                rectBoxX + rectWidth + DisplayUtils.dpToPixelsFloat(layer.translation.x),
                                rectBoxY + rectHeight + DisplayUtils.dpToPixelsFloat(layer.translation.y)
                        );
                        borderPaint.reset();
                        borderPaint.setColor(0x99FF0000);
                        canvas.save();
                        canvas.rotate(layer.rotation, rect.centerX(), rect.centerY());
                        canvas.drawRect(
                                rect,
                                borderPaint);
                        canvas.restore();
                    }

                    // Strokes are drawn first into borderPaint so the fill drawn afterwards sits
                    // on top of them; canDraw is false so stroke drawing never switches on the
                    // effect pass.
                    if (layer.strokeWidth > 0.0f) {
                        applyLayerStyle(borderPaint, layer);
                        borderPaint.setColor(Color.parseColor(layer.strokeColor));
                        borderPaint.setStrokeWidth(DisplayUtils.dpToPixelsFloat(layer.strokeWidth));
                        // Limits mitre joins at sharp stroke corners to 2.5 times the stroke width
                        // before they are bevelled.
                        borderPaint.setStrokeMiter(2.5f);
                        drawTextLine(canvas, line, ox, oy, borderPaint, scale, false, layer);
                    }
                    if(layer.fontMask != null){
                        // LinearGradient needs at least two colours, so a gradient with fewer is
                        // skipped and the line keeps its plain font colour.
                        if(layer.fontMask.isGradientMasking() && layer.fontMask.gradient.gradientColors.length >=2){
                            GradientColor gradient = layer.fontMask.gradient;
                            float sx, sy, ex ,ey;
                            // Gradient start and end are fractions of the line's width and height
                            // measured from its top-left corner, baseline plus ascent; for a 200
                            // px wide line, start.x 0 and end.x 1 span exactly the line.
                            float baseX = ox; float baseY = oy + textPaint.ascent();
                            if( scale > 1.0f){
                                // When the line is shrunk, the base point is shifted by half the
                                // difference between the scaled rectangle and the canvas size; for
                                // rectWidth 200, scale 2 and canvasWidth 300, dx is (400 - 300) /
                                // 2 = 50.
                                float dx = (rectWidth * scale - canvasWidth) / 2f;
                                float dy = (rectHeight * scale - canvasHeight) / 2f;
                                baseX += dx;
                                baseY += dy;
                                sx = baseX + gradient.start.x * textWidth;
                                sy = baseY + gradient.start.y * textHeight;
                                ex = baseX + gradient.end.x * textWidth;
                                ey = baseY + gradient.end.y * textHeight;
                            }
                            else {
                                sx = ox + gradient.start.x * textWidth;
                                sy = oy + textPaint.ascent() + gradient.start.y * textHeight;
                                ex = ox + gradient.end.x * textWidth;
                                ey = oy + textPaint.ascent() + gradient.end.y * textHeight;
                            }

                            int[] colors = new int[gradient.gradientColors.length];
                            for(int i=0 ; i < gradient.gradientColors.length; i++){
                                colors[i] = ColorParser.parseColor(gradient.gradientColors[i]);
                            }
                            // MIRROR tiling reflects the colours beyond the start and end points
                            // instead of clamping them.
                            Shader gradientShader = new LinearGradient(sx, sy, ex, ey, colors, null, Shader.TileMode.MIRROR);
                            textPaint.setShader(gradientShader);

                        }
                        else if(layer.fontMask.isImageMasking() && !StringUtils.isEmpty(layer.fontMask.image)){
                            Bitmap maskImage = loadBitmap(layer.fontMask.image);
                            if(maskImage != null){
                                Shader bitmapShader = new BitmapShader(maskImage, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                                shaderMatrix.reset();
                                // The mask image keeps its width but is stretched vertically to
                                // exactly one line height, then moved to the line's top-left, with
                                // MIRROR tiling filling the rest.
                                shaderMatrix.postScale(1.0f, textHeight/ maskImage.getHeight());
                                shaderMatrix.postTranslate(ox, oy + textPaint.ascent());
                                bitmapShader.setLocalMatrix(shaderMatrix);
                                textPaint.setShader(bitmapShader);
                            }
                        }
                    }
                    // Each effect redraws the whole line with its own mask filter, so N effects
                    // mean N draws on top of each other, all with canDraw true.
                    if (!layer.effects.isEmpty()) {
                        for (EffectLayer e : layer.effects) {
                            if (e.type == EffectType.BLUR) {
                                // Maps blur types to BlurMaskFilter.Blur by ordinal position, so
                                // BlurType must list its constants in the same order as
                                // BlurMaskFilter.Blur.
                                textPaint.setMaskFilter(new BlurMaskFilter(e.blurRadius, BlurMaskFilter.Blur.values()[e.blurType.ordinal()]));
                            } else if (e.type == EffectType.EMBOSSING) {
                                // EmbossMaskFilter takes a three-component light direction; any
                                // other length sets no new emboss filter for this pass.
                                if (e.direction.length == 3) {
                                    textPaint.setMaskFilter(new EmbossMaskFilter(e.direction, e.ambient, e.specular, e.blurRadius));
                                }
                            }
                            drawTextLine(canvas, line, ox, oy, textPaint, scale, true, layer);
                        }
                    } else {
                        drawTextLine(canvas, line, ox, oy, textPaint, scale, false, layer);
                    }
                }
            }
        }
        // Debug overlay: a red dot at the target canvas centre and a rounded outline of the
        // sticker's pixel area.
        if(sticker.drawRect){
            Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(10);
            canvas.drawPoint(canvas.getWidth()/2, canvas.getHeight()/2, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight), 30, 30, paint);
        }
    }

    /**
     * {@code sticker}로 부터 화면에 출력할 text를 가져옵니다.
     *
     */
    private String[] getDisplayLines(TextSticker sticker, TextLayer layer) {
        // Text is cut to sticker.maxLength first, so both vertical and horizontal layouts work on
        // the truncated text.
        final String effectiveText = StringUtils.truncate(sticker.getEffectiveText(), sticker.maxLength);
        // split drops trailing empty strings, so "ab\n\n" yields only "ab", while an empty line in
        // the middle survives as an empty string.
        final String[] textLines = effectiveText.split("\n");
        List<String> outText = new ArrayList<String>();

        // Vertical text puts each grapheme cluster on its own line, at most maxLength of them,
        // ignoring the layer's width; a newline character becomes a line of its own.
        if (sticker.textDirection.isVertical()) {
            BreakIterator iterator = BreakIterator.getCharacterInstance();
            iterator.setText(effectiveText);
            int count = 0;
            int start = 0;
            while (count < sticker.maxLength && (iterator.next() != BreakIterator.DONE)) {
                int end = iterator.current();
                String line = effectiveText.substring(start, iterator.current());
                outText.add(line);
                count++;
                start = end;
            }
        } else {
            List<TextLine> lines = wrapLines(sticker, layer, textLines);
            int i = 0;
            // Horizontal text is wrapped and then cut to at most sticker.maxLine lines, counting
            // both wrapped pieces and explicit lines.
            int len = Math.min(sticker.maxLine, lines.size());
            for (i = 0; i < len; i++) {
                outText.add(lines.get(i).text);
            }
        }
        return outText.toArray(new String[outText.size()]);
    }

    private List<TextLine> wrapLines(TextSticker sticker, TextLayer layer, String[] lines) {
        // Wrapping is measured against the layer's text rectangle width in pixels with the layer's
        // paint style.
        float rectWidth = DisplayUtils.dpToPixelsFloat(sticker.width) * layer.textRectScale.x;
        float textMinScaleForNewLine = sticker.textMinScaleForNewLine;
        List<TextLine> result = new ArrayList<TextLine>();
        applyLayerStyle (textPaint, layer);

        for(int idx = 0; idx < lines.length; idx++) {
            applyLayerStyle (textPaint, layer);
            String line = lines[idx];
            int start = 0;
            BreakIterator iterator = BreakIterator.getCharacterInstance();
            // An empty source line is kept as an empty, unwrapped line so blank lines still take
            // up vertical space.
            if (line.length() == 0) {
                result.add(new TextLine(line, false));
            }
            while (line.length() > 0) {
                iterator.setText(line);
                int prev = 0;
                // Walks grapheme-cluster boundaries, measuring each growing prefix of the
                // remaining text; prev holds the last boundary whose prefix still fit.
                while (iterator.next() != BreakIterator.DONE) {
                    int end = iterator.current();

                    final float measureW = textPaint.measureText(line, 0, end);

                    // A prefix breaks the line once rectWidth divided by its width drops below
                    // textMinScaleForNewLine, i.e. once it is wider than rectWidth / minScale;
                    // with rectWidth 300 and minScale 0.5, a prefix over 600 px forces a break
                    // before its last cluster.
                    if ((rectWidth/ measureW) < textMinScaleForNewLine) {
                        result.add(new TextLine(line.substring(start, prev), true));
                        // The text after the break becomes the new line, and the outer loop
                        // measures it again from its first cluster.
                        line = line.substring(prev, line.length());
                        start = 0;
                        break;
                    }
                    prev = end;
                }
                // If the boundary walk is finished, the rest of the text fits and is added as the
                // final, unwrapped piece of this source line.
                if (iterator.next() == BreakIterator.DONE) {
                    result.add(new TextLine(line, false));
                    break;
                }
            }
        }
        return result;
    }

    private void drawTextLine(Canvas canvas, String line, float ox, float oy, Paint paint, float scale, boolean canDraw, TextLayer layer) {

        // The layer's text rectangle is centred in the sticker area and then moved by the layer
        // translation, giving rectBoxX and rectBoxY as its top-left corner.
        float rectWidth = DisplayUtils.dpToPixelsFloat(sticker.width) * layer.textRectScale.x;
        float rectHeight = DisplayUtils.dpToPixelsFloat(sticker.height) * layer.textRectScale.y;

        float canvasRectX = (DisplayUtils.dpToPixelsFloat(sticker.width) - rectWidth) / 2f;
        float canvasRectY = (DisplayUtils.dpToPixelsFloat(sticker.height) - rectHeight) / 2f;
        float rectBoxX = canvasRectX + DisplayUtils.dpToPixelsFloat(layer.translation.x);
        float rectBoxY = canvasRectY + DisplayUtils.dpToPixelsFloat(layer.translation.y);

        // Text too large for its rectangle is drawn at full size into a bitmap scale times the
        // rectangle, then shrunk back onto the rectangle; for rectWidth 200 and scale 2 the bitmap
        // is 400 px wide and drawn at half size.
        if (scale > 1.0f) {
            float scaledWidth = rectWidth * scale;
            float scaledHeight = rectHeight * scale;

            Bitmap tempBitmap = Bitmap.createBitmap((int)scaledWidth, (int)scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);

            float tempCanvasX = (DisplayUtils.dpToPixelsFloat(sticker.width) - scaledWidth) / 2f;
            float tempCanvasY = (DisplayUtils.dpToPixelsFloat(sticker.height) - scaledHeight) / 2f;
            float tempRectX = tempCanvasX + DisplayUtils.dpToPixelsFloat(layer.translation.x);
            float tempRectY = tempCanvasY + DisplayUtils.dpToPixelsFloat(layer.translation.y);
            // Converts the line origin from canvas coordinates into the temporary bitmap's
            // coordinates through the layer's text alignment, using the offset from the enlarged
            // rectangle's corner and half the extra width and height.
            PointF origin = layer.getTextAlign().getOriPoint(ox - tempRectX, (scaledWidth - rectWidth) / 2f, oy - tempRectY, (scaledHeight - rectHeight) / 2f);

            drawGlyphs(tempCanvas, line, origin.x, origin.y, paint, layer);

            transformMatrix.reset();
            transformMatrix.postScale(rectWidth / scaledWidth, rectHeight / scaledHeight);
            transformMatrix.postTranslate(rectBoxX, rectBoxY);
            // Rotation is applied last, about the centre of the on-screen rectangle, so the shrunk
            // text turns in place.
            transformMatrix.postRotate(layer.rotation, rectBoxX + rectWidth/2, rectBoxY + rectHeight/2);
            canvas.drawBitmap(tempBitmap, transformMatrix, bitmapPaint);
            // The temporary bitmap is released right after compositing, since one is allocated per
            // line and per pass.
            tempBitmap.recycle();
        } else {
            // effect (blur, embossing 등) 이 적용되어야 하는 text 라면 offscreen 에 그린 후 이를 mask 로하여 draw 한다.
            if (inEffectPass && canDraw) {
                // start effect pass
                Bitmap tempBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                // Effect pass: glyphs are drawn, rotated, into a full-size offscreen bitmap, which
                // is then copied onto the target canvas pixel for pixel.
                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.save();
                tempCanvas.rotate(layer.rotation, rectBoxX + rectWidth/2, rectBoxY + rectHeight/2);
                drawGlyphs(tempCanvas, line, ox, oy, paint, layer);
                tempCanvas.restore();

                Rect off = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(tempBitmap, off, off, bitmapPaint);
                tempBitmap.recycle();
            } else {
                // no need to use offscreen buffer
                canvas.save();
                // Rotation about the text rectangle's centre is applied only for this draw and
                // undone by restore, so later draws are not rotated.
                canvas.rotate(layer.rotation, rectBoxX + rectWidth/2, rectBoxY + rectHeight/2);
                drawGlyphs(canvas, line, ox, oy, paint, layer);
                canvas.restore();

                // The first effect draw goes straight to the canvas; setting the flag sends later
                // effect draws through the offscreen path above.
                if (canDraw) {
                    // The offscreen buffer has been used to apply the effect.
                    // next effect can share this.
                    inEffectPass = true;
                }
            }
        }
    }

    private static void drawGlyphs(Canvas canvas, String line, float ox, float oy, Paint paint, TextLayer layer) {
        // Text size is set from the layer's font size in pixels before every cluster, so each
        // cluster is measured and drawn at that size.
        float size = DisplayUtils.dpToPixelsFloat(layer.fontSize);
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(line);

        float xx = ox;
        int start = 0;
        // Draws one grapheme cluster at a time, moving x right by that cluster's own measured
        // width; oy is the baseline.
        while (iterator.next() != BreakIterator.DONE) {
            int end = iterator.current();
            String glyph = line.substring(start, end);
            paint.setTextSize(size);
            float width = paint.measureText(glyph, 0, glyph.length());
            canvas.drawText(glyph, xx, oy, paint);
            xx += width;
            start = end;
        }
    }

    /**
     * Returns how much the layer's lines must shrink to fit its rectangle: the larger of the width
     * and height overflow ratios, at least 1 from the width start value and capped at 1 /
     * textMinScaleForNewLine.
     */
    private float computeFitScale(TextSticker sticker, TextLayer layer, String[] lines, Paint paint) {
        float rectWidth = DisplayUtils.dpToPixelsFloat(sticker.width) * layer.textRectScale.x;
        float rectHeight = DisplayUtils.dpToPixelsFloat(sticker.height) * layer.textRectScale.y;

        float wx = 1.0f;
        for (int idx = 0; idx < lines.length; idx++) {
            // Width ratio of the widest line including stroke padding; for rectWidth 200 and a 380
            // px line with 20 px padding the ratio is 2.
            float x = paint.measureText(lines[idx]) + strokePadding;
            wx = Math.max(wx, x / rectWidth);
        }
        // Block height is line height times (lineSpacing + 1) times the line count, minus one
        // spacing gap after the last line, plus stroke padding, over the rectangle height; with
        // line height 40, spacing 0.5, three lines and no padding it is 40 * 1.5 * 3 - 20 = 160
        // px.
        float wy = ((Math.abs(paint.ascent()) + paint.descent()) * (sticker.lineSpacing + 1.f) * lines.length - (Math.abs(paint.ascent()) + paint.descent()) * sticker.lineSpacing + strokePadding) / rectHeight;
        // With the ratios 2 and 0.8 and a minimum scale of 0.4 the cap is 2.5, so the result is 2
        // and the line is drawn at half size.
        return Math.min(Math.max(wx, wy), (float) 1.f / sticker.textMinScaleForNewLine);
    }

    private PointF computeTextPosition(int lineCount, int lineIndex, Paint paint, String line, TextLayer layer) {
        float rectWidth = DisplayUtils.dpToPixelsFloat(sticker.width) * layer.textRectScale.x;
        float rectHeight = DisplayUtils.dpToPixelsFloat(sticker.height) * layer.textRectScale.y;

        // The text rectangle is centred in the sticker area; start and end are its edges in pixels
        // before translation.
        float textStartX = (DisplayUtils.dpToPixelsFloat(sticker.width) - rectWidth) / 2f;
        float textStartY = (DisplayUtils.dpToPixelsFloat(sticker.height) - rectHeight) / 2f;
        float textEndX = rectWidth + textStartX;
        float textEndY = rectHeight + textStartY;

        float textWidth = paint.measureText(line);
        float lineHeight = (Math.abs(paint.ascent()) + Math.abs(paint.descent())) * (sticker.lineSpacing + 1);
        // Spacing gap of one line, subtracted so the block height does not count spacing after the
        // last line.
        float offsetY = (Math.abs(paint.ascent()) + Math.abs(paint.descent())) * sticker.lineSpacing;

        // The alignment gets the rectangle's start and the furthest position at which the line
        // width and block height still fit as its bounds.
        PointF origin = layer.getTextAlign().getPoint(textStartX, textEndX - textWidth, textStartY, textEndY - (lineHeight * lineCount - offsetY));
        // Text 위치 offset 맞추기
        origin.x += DisplayUtils.dpToPixelsFloat(layer.translation.x);
        origin.y = origin.y - paint.ascent() + (lineHeight * lineIndex) + DisplayUtils.dpToPixelsFloat(layer.translation.y);
        return origin;
    }

    /**
     * 텍스트 레이어 스타일을 {@link Paint}에 적용합니다.
     *
     * @param paint 페인트 객체
     * @param layer 텍스트 레이어
     */
    private Paint applyLayerStyle(Paint paint, TextLayer layer) {
        // reset clears everything, including shaders and mask filters set by earlier lines, so
        // every call starts from the same base style.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.dpToPixelsFloat(layer.getFontSize()));
        paint.setColor(ColorParser.parseColorSafely(layer.fontColor));
        // FILL_AND_STROKE is kept for both the fill paint and borderPaint; borderPaint then gets
        // its own stroke width and colour.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setUnderlineText(layer.underline);

        Typeface baseTypeface = null;
        if (!StringUtils.isEmpty(layer.getFontName())) {
            if (typefaceCache.get(layer.getFontName()) == null) {
                try {
                    // Font files are resolved relative to the sticker's directory; an exception is
                    // printed and the default typeface is used instead.
                    Typeface customTypeFace = Typeface.createFromFile(sticker.getStickerPath() + "/" + layer.getFontName());
                    typefaceCache.put(layer.getFontName(), customTypeFace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            baseTypeface = typefaceCache.get(layer.getFontName());
        }
        // Falls back to the default typeface when no font name is given or loading failed.
        baseTypeface = baseTypeface != null ? baseTypeface : Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // Bold and italic are applied by deriving a styled variant of the base typeface, not by
        // paint flags.
        if (layer.italic && layer.bold) {
            paint.setTypeface(Typeface.create(baseTypeface, Typeface.BOLD_ITALIC));
        } else if (layer.italic) {
            paint.setTypeface(Typeface.create(baseTypeface, Typeface.ITALIC));
        } else if (layer.bold) {
            paint.setTypeface(Typeface.create(baseTypeface, Typeface.BOLD));
        } else {
            paint.setTypeface(baseTypeface);
        }
        return paint;
    }

    private Bitmap loadBitmap(String image) {
        // A cached null counts as not cached, so an image that failed to decode is tried again on
        // each call.
        if (bitmapCache.get(image) != null) {
            return bitmapCache.get(image);
        }
        String path = sticker.getStickerPath() + "/" + image;
        Bitmap result = null;
        File file = new File(path);
        // A missing file returns null without caching, and callers skip drawing in that case.
        if (file.exists()) {
            try {
                result = BitmapFactory.decodeFile(path);
                bitmapCache.put(image, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * One line of wrapped text; wrapped is true when the line ended because it was too wide, false
     * when it ended at a newline or the end of the text.
     */
    final class TextLine {
        public String text;
        public boolean wrapped;

        public TextLine(String text, boolean wrapped) {
            this.text = text;
            this.wrapped = wrapped;
        }
    }
}
