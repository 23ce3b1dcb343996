/*
 * Turns a string into positioned lines for TextBox. GameFont.wrapText breaks the text at spaces
 * for the given width and scale. Each resulting line gets an x and y offset from the box center,
 * chosen by the alignment codes, plus an optional highlight range for one matching highlight word.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine {
     public String text;
     public int offsetX;
     public int offsetY;
     /**
      * Six ints: start index, end index (exclusive), then red, green, blue and alpha scaled to
      * 0-255.
      */
     public int[] highlightRange;

    public static TextLine[] layout(String text, GameFont font, int width, int height, int hAlignMode, int vAlignMode, int lineSpacing, float scaleFactor, String[] highlightWords, Color[] highlightColors) {
        String[] wrapText = GameFont.wrapText(text, width, font, ' ', scaleFactor);
        TextLine[] lines = new TextLine[wrapText.length];

        for (int lineIndex = 0; lineIndex < wrapText.length; lineIndex++) {
            lines[lineIndex] = new TextLine();
            lines[lineIndex].text = wrapText[lineIndex];
            int sUptoLength;
            if (highlightWords != null) {
                // Each matching word replaces the array, so only the last match in highlightWords
                // order survives on a line. Only its first occurrence is marked, and
                // highlightColors is read at the same index.
                for (int wordIndex = 0; wordIndex < highlightWords.length; wordIndex++) {
                    if (lines[lineIndex].text.contains(highlightWords[wordIndex])) {
                        lines[lineIndex].highlightRange = new int[6];
                        sUptoLength = 0;
                        // Example: line "KILL 30 FOES", word "30", colour (1, 0.5, 0, 1) gives [5,
                        // 7, 255, 127, 0, 255].
                        lines[lineIndex].highlightRange[sUptoLength++] = lines[lineIndex].text.indexOf(highlightWords[wordIndex]);
                        lines[lineIndex].highlightRange[sUptoLength++] = (lines[lineIndex].text.indexOf(highlightWords[wordIndex]) + highlightWords[wordIndex].length());
                        lines[lineIndex].highlightRange[sUptoLength++] = (int) (highlightColors[wordIndex].r * 255);
                        lines[lineIndex].highlightRange[sUptoLength++] = (int) (highlightColors[wordIndex].g * 255);
                        lines[lineIndex].highlightRange[sUptoLength++] = (int) (highlightColors[wordIndex].b * 255);
                        lines[lineIndex].highlightRange[sUptoLength] = (int) (highlightColors[wordIndex].a * 255);
                    }
                }
            }
            // Here 0 is right, 1 is center and 2 is left. Any other code leaves offsetX at 0, so
            // the line starts at the center.
            switch (hAlignMode) {
                case ALIGN_RIGHT:
                    //offset from the center so that the line ends at the right edge.
                    lines[lineIndex].offsetX = width / 2 - (int) (font.measureWidth(lines[lineIndex].text) * scaleFactor);
                    break;
                case HORIZONTAL_CENTER:
                    lines[lineIndex].offsetX = (int) (-font.measureWidth(lines[lineIndex].text) * scaleFactor / 2);
                    break;
                case ALIGN_LEFT:
                    lines[lineIndex].offsetX = -width / 2;
                    break;
                default:
                    break;
            }

            switch (vAlignMode) {
                case ALIGN_TOP:
                    lines[lineIndex].offsetY = -height / 2 + (lineSpacing + (int) (font.getLineHeight() * scaleFactor)) * lineIndex;
                    break;
                case VERTICAL_CENTER:
                    // Example: 3 lines with a step of 20 give -30, -10 and 10, centering the
                    // 60-unit block.
                    lines[lineIndex].offsetY = -(wrapText.length * (lineSpacing + (int) (font.getLineHeight() * scaleFactor))) / 2 + (lineIndex * (lineSpacing + (int) (font.getLineHeight() * scaleFactor)));
                    break;
                case ALIGN_BOTTOM:
                    // The last line starts one step above the bottom edge. Example: height 60, 3
                    // lines and step 20 give -30, -10 and 10.
                    lines[lineIndex].offsetY = height / 2 - (lines.length - lineIndex) * (lineSpacing + (int) (font.getLineHeight() * scaleFactor));
                    break;
                default:
                    break;
            }
        }
        return lines;
    }

    private static final int ALIGN_RIGHT = 0;
    private static final int HORIZONTAL_CENTER = 1;
    private static final int ALIGN_LEFT = 2;
    private static final int ALIGN_TOP = 0;
    private static final int VERTICAL_CENTER = 1;
    private static final int ALIGN_BOTTOM = 2;
}
