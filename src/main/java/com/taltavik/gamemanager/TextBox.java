/*
 * Lays out and draws text inside a box in two separate ways. The five-argument constructor
 * localizes the text and calls wrapText, which greedily fills `lines` up to the box width and
 * counts how many fit the height. draw then places each visible line using the hAlign and vAlign
 * codes. The seven- and nine-argument constructors instead call TextLine.layout, which builds
 * `textLines` with offsets measured from a center point. They then derive the height from the line
 * count, and drawWithColor adds those offsets to the given point. setScale rebuilds `textLines` at
 * a new scale relative to the scale passed to the constructor.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;

import com.taltavik.debug.Debug;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Draws one or more lines of text within a given boundary with optional alignment
 */
public class TextBox {
    //The text and font that should be drawn.
    public String text;
    public GameFont font;
    //The lines of text after text wrapping.
    public ArrayList<String> lines;
    //Scale variables for drawing the text.
    public float glyphScale;
    public float textScale;
    //Dimensions of the text box.
    public int width;
    public int height;
    //Amount of visible lines. After text wrapping the text might have more lines than this.
    public int visibleLineCount;
    //Alignment modes for the text.
    public int hAlign;
    public int vAlign;
    //Position of the text box.
    public Point position;
    /**
     * Scale used by the TextLine path; setScale recomputes it as a multiple of baseScale.
     */
    public float scaleFactor;
    /**
     * Scale captured at construction so repeated setScale calls do not compound.
     */
    public float baseScale;
    /**
     * Built only by the TextLine-based constructors and setScale; the five-argument constructor
     * leaves it null.
     */
    public TextLine[] textLines; // Lines in the textbox
    public final int hAlignMode;
    public final int vAlignMode;
    public final int lineSpacing;

    public String[] highlightWords;
    public Color[] highlightColors;



    public TextBox(){
    	hAlignMode = 0;
    	vAlignMode = 0;
    	lineSpacing = 0;
    }

    public void setHAlign (int alignment) {
        hAlign = alignment;
    }

    public void setVAlign (int alignment) {
        vAlign = alignment;
    }

    public void draw (PolygonSpriteBatch g, float x, float y) {
        float textBoxHeight;
        float textX = 0;
        float textY = 0;
        // Local step between lines that shadows the field; it adds 3 units to the font line height
        // before scaling. Only the top, vertical-center and bottom cases use it.
        float lineSpacing = (font.lineHeight + 3) * textScale; // 3 is for lineSpacing

        // Only the CENTER_CENTER case uses this estimate, to lift the block by half its height.
        // Example: with 2 lines, getLineHeight() 20 and both scales 1, it is 2*20*1.5 = 60, so y
        // moves up by 30.
        textBoxHeight = lines.size() * font.getLineHeight() * 1.5f * textScale * glyphScale; //1.5 is for lineSpacing
        if (vAlign == CENTER_CENTER) {
            y = y - textBoxHeight / 2;
        }
        // Iterates visibleLineCount rather than lines.size(), so wrapText must have run; its clamp
        // keeps the index within `lines`.
        for (int i = 0; i < visibleLineCount; i++) {
            String text = lines.get(i);

            switch (hAlign) {
                case ALIGN_LEFT:
                    textX = x;
                    break;
                case HORIZONTAL_CENTER:
                    // Worked example: width 200, a line measuring 80 and scales of 1 give x + 100
                    // - 40 = x + 60. width / 2 is integer division.
                    textX = x + width / 2 - font.measureWidth(text) * glyphScale * textScale * 0.5f;
                    break;
                case ALIGN_RIGHT:
                    textX = x + width - font.measureWidth(text) * glyphScale * textScale;
                    break;
                case CENTER_CENTER:
                    // CENTER_CENTER treats x as the line's midpoint and ignores the box width.
                    textX = x - font.measureWidth(text) * glyphScale * textScale * 0.5f;
                    break;
                default:
                    textX = x;
                    break;
            }
            switch (vAlign) {
                case ALIGN_TOP:
                    textY = y + lineSpacing * i;
                    break;
                case VERTICAL_CENTER:
                    // Centers the visible block on the box's middle row: the offset for line i is
                    // spacing*i, minus half the total block, plus height / 2.
                    textY = (y + lineSpacing * i) - (visibleLineCount * lineSpacing) * 0.5f + height / 2;
                    break;
                case ALIGN_BOTTOM:
                    textY = y + lineSpacing * i + height - font.getLineHeight() * glyphScale * textScale;
                    break;
                case CENTER_CENTER:
                    textY = y + font.getLineHeight() * i * 1 * textScale * glyphScale;
                    break;
                default:
                    textY = y;
                    break;
            }
            // Always draws in opaque white; colour choice exists only in drawWithColor.
            font.drawTextScaled(text, g, textX, textY, 255, 255, 255, 255, glyphScale * textScale);
        }
    }

    /**
     * The two axes reuse numbers: 0 is left and top, 1 is horizontal and vertical center, 2 is
     * right and bottom, and 3 is CENTER_CENTER on both. TextLine.layout uses its own codes, where
     * 0 is right and 2 is left.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int VERTICAL_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int HORIZONTAL_CENTER = 1;
    private static final int CENTER_CENTER = 3;
    private static final int ALIGN_TOP = 0;
    private static final int ALIGN_BOTTOM = 2;

    public void wrapText () {
        // Only spaces separate words; newlines stay inside words until a line is flushed.
        String[] words = text.split(" ");
        lines = new ArrayList<>();;
        String lineText = "";
        for (String word : words) {
            //Measure words.
            float width = font.measureWidth(lineText + " " + word) * textScale;
            if (width <= this.width) {
                lineText += " " + word;
            } else {
                // Flushing splits the gathered text on "\n", so an embedded newline becomes its
                // own line. A word wider than the box still starts a line of its own.
                String[] texts = lineText.split("\n");
                for (String s : texts) {
                    lines.add(s.trim());
                }
                lineText = word;
            }
        }
        // Flushes the last partial line. The split always yields at least one element, even for
        // "", so lines.get(0) below has an element.
        String[] texts = lineText.split("\n");
        for (String s : texts) {
            lines.add(s.trim());
        }
        // A first word too wide for the box flushes an empty line first; that empty line is
        // dropped unless the text really starts with a newline. This can leave `lines` empty.
        if(lines.get(0).equals("") && !text.startsWith("\n"))
            lines.removeAt(0);

        // Uses glyphScale, not textScale. Example: height 100, lineHeight 22 and glyphScale 1 give
        // 100 / 25 = 4.
        visibleLineCount = (int)(height /  ((font.lineHeight + 3) * glyphScale));
        // Clamps to the real line count so draw never reads past the end of `lines`.
        visibleLineCount = visibleLineCount > lines.size()? lines.size() : visibleLineCount;
    }

    @Override
    public TextBox clone() {
        // Shallow copy: lines, position and textLines are shared with the original, and the base
        // scale and highlight fields are not copied.
        TextBox clonedText = new TextBox();
        clonedText.text = this.text;
        clonedText.font = this.font;
        clonedText.lines = this.lines;
        clonedText.glyphScale = this.glyphScale;
        clonedText.textScale = this.textScale;
        clonedText.width = this.width;
        clonedText.height = this.height;
        clonedText.visibleLineCount = this.visibleLineCount;
        clonedText.hAlign = this.hAlign;
        clonedText.vAlign = this.vAlign;
        clonedText.position = this.position;
        clonedText.scaleFactor = this.scaleFactor;
        clonedText.textLines = this.textLines;

        return clonedText;
    }

    public TextBox(GameFont font, int width, String text, int hAlignMode, int vAlignMode, float scaleFactor, int lineSpacing){
        // Localization happens before anything is stored, so text, layout and height all use the
        // translated string.
        text = LocalizationManager.localize(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.scaleFactor = scaleFactor;
        baseScale=scaleFactor;
        // height is still its default 0 here, so top- and bottom-aligned offsets are measured from
        // the center.
        textLines = TextLine.layout(text, font, width, height, hAlignMode, vAlignMode, lineSpacing, scaleFactor, highlightWords, highlightColors);
        // Example: 3 lines, getLineHeight() 20, lineSpacing 4 and scaleFactor 0.8 give
        // (int)(3*24*0.8) = 57.
        this.height = (int)(textLines.length * (font.getLineHeight() + lineSpacing) * scaleFactor);

        this.hAlignMode = hAlignMode;
        this.vAlignMode = vAlignMode;
        this.lineSpacing = lineSpacing;
    }
    /**
     * Same as the constructor above, but also stores the highlight words and colours.
     */
    public TextBox(GameFont font, int width, String text, int hAlignMode, int vAlignMode, float scaleFactor, int lineSpacing,String[] highlightWords, Color[] highlightColors){
        text = LocalizationManager.localize(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.scaleFactor = scaleFactor;
        baseScale=scaleFactor;
        // The highlight arrays are stored before layout because TextLine.layout reads them to
        // attach each line's highlightRange.
        this.highlightWords=highlightWords;
        this.highlightColors=highlightColors;
        textLines = TextLine.layout(text, font, width, height, hAlignMode, vAlignMode, lineSpacing, scaleFactor, highlightWords, highlightColors);
        this.height = (int)(textLines.length * (font.getLineHeight() + lineSpacing) * scaleFactor);

        this.hAlignMode = hAlignMode;
        this.vAlignMode = vAlignMode;
        this.lineSpacing = lineSpacing;
    }
    public void drawWithColor(PolygonSpriteBatch g, float x, float y, float scaleFactor, int r, int g2, int b, int alpha) {
        // Each line is drawn at the point plus its center-relative offset. The scale is the
        // argument times the stored scaleFactor. Lines with a highlightRange use drawTextRanges,
        // which does not receive r, g2, b or alpha.
        for (int i = 0, n = textLines.length; i < n; i++)
            if(textLines[i].highlightRange==null)
                this.font.drawTextScaled(textLines[i].text, g, x + textLines[i].offsetX, y + textLines[i].offsetY,
                        r, g2, b, alpha, scaleFactor * this.scaleFactor);
            else
                this.font.drawTextRanges(textLines[i].text, g, x + textLines[i].offsetX, y + textLines[i].offsetY,
                        textLines[i].highlightRange, scaleFactor * this.scaleFactor, scaleFactor * this.scaleFactor);
        if (Debug.debugDraw) {
            // The debug rectangle is centered on (x, y), matching the center-based offsets from
            // TextLine.layout.
            Bitmap.drawRegion(g, x - this.width * this.scaleFactor / 2,
                    y - this.height * this.scaleFactor / 2, this.width * this.scaleFactor, this.height * this.scaleFactor,
                    195, 195, 195, 150);
            Bitmap.drawDot(g, x, y);
        }
    }

    /**
     * Fields are set before wrapText because it reads text, font, width, height and textScale.
     * This path leaves textLines null, so the box is drawn with draw.
     */
    public TextBox (GameFont font, int width, int height, String text, float textScale) {
        text = LocalizationManager.localize(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.height = height;
        this.textScale = textScale;
        glyphScale = 1;
        position = new Point();
        setHAlign(ALIGN_LEFT);
        setVAlign(ALIGN_TOP);
        wrapText();
        hAlignMode = 0;
    	vAlignMode = 0;
    	lineSpacing = 0;
    }

    public void setScale(float scale){
        // Example: baseScale 0.8 and scale 1.5 give scaleFactor 1.2.
        this.scaleFactor = scale * baseScale;
        int currentWidth = this.width;
        int  currentHeight = this.height;
        // Re-lays out with the saved height and the new scaleFactor.
        textLines = TextLine.layout(text, font, width, currentHeight, hAlignMode, vAlignMode, lineSpacing, scaleFactor, highlightWords, highlightColors);
        this.height = (int)(textLines.length * (font.getLineHeight() + lineSpacing) * scaleFactor);
        this.width = currentWidth;
        // Restores the prior width and height, so the height computed two lines above does not
        // persist.
        this.height = currentHeight;
    }

    public void setText(String text){
        // Stores the string only; `lines` and textLines keep their earlier layout until wrapText,
        // setScale or a constructor rebuilds them.
        this.text = text;
    }

    public void release () {
    }
}
