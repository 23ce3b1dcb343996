/*
 * Loads a bitmap font from a ".sprites" text description and a ".png" atlas, cuts each glyph out
 * as its own bitmap keyed by its one-character name, and then measures, wraps and draws strings
 * with those glyphs. The constructor needs a glyph named "B" for line height and baseline, and "1"
 * or "B" for the width of characters that have no glyph. Measuring and drawing share one rule: a
 * character with no glyph advances by spaceWidth and a glyph advances by its xAdvance, while only
 * drawing treats tabs specially. Most drawing overloads end in drawTextScaledXY, and
 * drawTextRotated and drawTextCenteredRotated end in drawTextRotatedPivot. After dispose, sprites
 * is null and a second dispose does nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont
{
    /**
     * Not read by wrapText, whose own char parameter of the same name hides this field inside that
     * method.
     */
    public static String separator = "|";
    public Bitmap texture;
    public int spaceWidth;
    public int lineHeight;
    /**
     * Holds the yOffset of the "B" glyph, which every draw method subtracts from each glyph's
     * yOffset: with yOffset 5 and baseline 3 at scale 2, a glyph sits 4 pixels below yPos.
     */
    public float baseline;
    /**
     * Spacing of tab stops in the draw methods; measureWidth instead counts a tab as spaceWidth,
     * since the constructor skips whitespace-only glyph names.
     */
    public final int tabWidth = 50;
    /**
     * Keys are one-character strings looked up with String.valueOf(char); a lookup that finds
     * nothing is treated as a space.
     */
    public DictionaryKeyValue<String, FontSprite> sprites = new DictionaryKeyValue<String, FontSprite>();

    /**
     * Creates a font and stores all the glyphs in a dictionary
     */
    public GameFont(String fileName) throws IOException
    {
        String data = LoadResources.loadText(fileName + ".sprites");
        int start = 0;
        int spriteCount = 0;

        //We search the string for the word "<spr" and increment the count when its found
        for (int i = 0; ; i++)
        {
            // Each search starts one past the previous match, so the loop counts the "<spr"
            // records; spriteCount later bounds the parsing loop, which runs once per record
            // whether or not that record yields a glyph.
            start = data.indexOf("<spr", start + 1);
            if (start == -1)
            {
                break;
            }
            spriteCount++;
        }

        //create the bitmap with the font png
        texture = new Bitmap(fileName + ".png");

        // end marks where parsing of the previous record stopped, and each record search begins
        // there.
        start = 0;

        int end = 0;

        for (int i = 0; i < spriteCount; i++)
        {
            //find the beginning of the sprite
            start = data.indexOf("<spr name=\"", end) + 11;

            //find the name of the sprite
            end = data.lastIndexOf('"', data.indexOf("x=", start));
            // The name runs from just after name=" up to the last quote before the next x=, so
            // <spr name="A" x="0" ... gives A.
            String name = data.substring(start, end);

            // A skipped record leaves end at its name's closing quote, so the next search still
            // reaches the following record.
            if (name.equals(""))
            {
                name = "\"";//an empty name stands for the quote character
            }
            else if (name.trim().equals(""))
            {
                //whitespace-only names are skipped
                continue;
            }

            //extracting the parameters by finding the internal using x=, y=, etc
            //then removing the back part by ending the substring on the first quote.

            //find x
            start = data.indexOf("x=\"", start) + 3;
            // Each attribute is searched from the previous one's position, so a record must list
            // x, y, w, h, fx and fy in that order; searching x=" right after the name keeps it
            // from matching the later fx=". A non-numeric value makes Integer.parseInt throw and
            // aborts construction.
            int x = (Integer.parseInt(data.substring(start, data.indexOf("\"", start))));

            //find y
            start = data.indexOf("y=\"", start) + 3;
            int y = (Integer.parseInt(data.substring(start, data.indexOf("\"", start))));

            //find w
            start = data.indexOf("w=\"", start) + 3;
            int w = (Integer.parseInt(data.substring(start, data.indexOf("\"", start))));

            //find h
            start = data.indexOf("h=\"", start) + 3;
            int h = (Integer.parseInt(data.substring(start, data.indexOf("\"", start))));

            //find fx
            start = data.indexOf("fx=\"", start) + 4;
            int fx = (Integer.parseInt(data.substring(start, data.indexOf("\"", start))));

            //find fy
            start = data.indexOf("fy=\"", start) + 4;
            // end moves past fy here, so the next record search starts after this one, even when
            // the size check below skips it.
            end = data.indexOf("\"", start);
            int fy = (Integer.parseInt(data.substring(start, end)));

            // A zero-width or zero-height region has no pixels to cut, so no glyph is stored under
            // that name.
            if (w == 0 || h == 0)
            {
                continue;
            }

            FontSprite sprite = new FontSprite();
            // Each glyph gets its own bitmap, copied from the atlas region at x, y with size w by
            // h.
            sprite.bitmap = Bitmap.copyRegion(texture, x, y, w, h);

            Entity.drawStatic(sprite.bitmap);
            // Marks each glyph bitmap's path with its character after " > ".
            sprite.bitmap.path += " > " + name;

            // When the bitmap reports initialized, advance and offset are scaled to two thirds: fx
            // 30 gives xAdvance 20.0 and fy 9 gives yOffset 6.0. Otherwise the file values are
            // used as they are.
            if (sprite.bitmap.initialized)
            {
                sprite.xAdvance = fx * 2 / 3.0f;
                sprite.yOffset = fy * 2 / 3.0f;
            }
            else
            {
                sprite.xAdvance = fx;
                sprite.yOffset = fy;
            }
            sprites.put(name, sprite);
        }

        try
        {
            // The width of the "1" glyph sets the advance for characters with no glyph; if reading
            // it throws, the width of "B" is used instead.
            spaceWidth = sprites.get("1").bitmap.getWidth();
        }
        catch (Exception e)
        {
            spaceWidth = sprites.get("B").bitmap.getWidth();
        }

        // Both lineHeight and baseline come from "B", so a font without a "B" glyph cannot be
        // constructed.
        lineHeight = sprites.get("B").bitmap.getHeight();

        baseline = sprites.get("B").yOffset;
    }

    /**
     * Splits the text into lines no wider than targetWidth, breaking only at the separator character.
     * The measured width of a line is multiplied by widthMultiplier before it is compared.
     */
    public static String[] wrapText(String text, int targetWidth, GameFont font, char separator, float widthMultiplier)
    {
        // Null input gives null, not an empty array.
        if (text == null)
        {
            return null;
        }

        ArrayList<String> result = new ArrayList();

        // Each newline-separated paragraph is wrapped on its own, so a newline always starts a new
        // line, and an empty paragraph yields one empty line.
        String[] paragraphs = Utility.splitByRegex(text, "\n");

        for (String s : paragraphs)
        {
            // lineStart is the first index of the line being built. lastSpace is the separator, or
            // the string end, after the last accepted word, and is -1 before any word is accepted.
            int lineStart = 0;
            int lastSpace = -1;
            boolean measuringWidth = true;

            while (measuringWidth)
            {
                int currentSpace;

                // Check if the width of the current line fits in the target width
                while (true)
                {
                    // lastSpace equal to the length means the final word was accepted, so the
                    // remaining text becomes the last line.
                    if (lastSpace == s.length())
                    {
                        // Reached the end of the string, exit the outer loop
                        currentSpace = lastSpace;
                        measuringWidth = false;
                        break;
                    }

                    // The next candidate break is the next separator after lastSpace, or the end
                    // of the string when none is left.
                    currentSpace = s.indexOf(separator, lastSpace + 1);
                    if (currentSpace == -1)
                    {
                        currentSpace = s.length();
                    }

                    // Calculate the width of the current line
                    int lineWidth = (int) (font.measureWidth(s.substring(lineStart, currentSpace)) * widthMultiplier);

                    // A candidate is accepted when the line fits, or when lastSpace < lineStart,
                    // meaning the line holds no word yet; this way a single word wider than
                    // targetWidth gets a line of its own and the loop still moves on. Take
                    // 10-pixel glyphs, multiplier 1, target 25 and the text "aa|bb", with '|' also
                    // 10 pixels: "aa" measures 20 and is accepted, "aa|bb" measures 50 and is
                    // rejected, and the lines are "aa" and "bb".
                    if (lineWidth <= targetWidth || lastSpace < lineStart)
                    {
                        // Continue adding words to the current line
                        lastSpace = currentSpace;
                    }
                    else
                    {
                        // Start a new line at the word that exceeded the target width
                        break;
                    }
                }

                // Add the current line to the result list
                result.add(s.substring(lineStart, lastSpace));
                // The next line starts after the separator, and lastSpace takes the rejected
                // break, so the word that did not fit already counts toward the new line.
                lineStart = lastSpace + 1;
                lastSpace = currentSpace;
            }
        }


        return (String[]) result.toArray();
    }

    /**
     * Returns the width in pixels of the given string when drawn with this font
     */
    public int measureWidth(String text)
    {
        // Width is measured on the localized text, the same string drawTextScaledXY draws.
        text = LocalizationManager.localize(text);
        int offset = 0;

        for (int i = 0; i < text.length(); i++)
        {
            FontSprite sprite = sprites.get(String.valueOf(text.charAt(i)));

            // A character with no glyph, including a tab, adds spaceWidth.
            if (sprite == null)
            {
                offset += spaceWidth;
            }
            else
            {
                // Adding a float xAdvance to the int offset truncates after every character: three
                // advances of 20.67 give 20, then 40, then 60, not 62.
                offset += sprite.xAdvance;
            }
        }

        return offset;
    }

    public void dispose()
    {
        // sprites is set to null at the end, so a second call does nothing.
        if (sprites != null)
        {
            Iterator iter = sprites.keys();
            while (iter.hasNext())
            {
                FontSprite sprite = sprites.get(iter.key());
                // Glyph bitmaps are separate bitmaps made by copyRegion, so each one is disposed
                // before the atlas itself.
                sprite.bitmap.dispose();
                sprite.bitmap = null;
            }
            texture.dispose();
            sprites.clear();
            sprites = null;
        }
    }


    //draw text at the absolute position x,y
    public void drawTextAt(PolygonSpriteBatch pGraphics, String pString, float x, float y, float scaleX, float scaleY)
    {
        drawTextScaledXY(pString, pGraphics, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawTextCentered(PolygonSpriteBatch pGraphics, String pString, float x, float y, float scale)
    {
        // Shifts the start left by half the scaled width and up by half the scaled line height:
        // width 100 at scale 2 with x 300 starts at 200.
        drawStringScaled(pGraphics, pString, x - (measureWidth(pString) * scale) / 2, y - (getLineHeight() * scale) / 2, scale);
    }

    public FontSprite[] getSprites(String text)
    {
        // The result is parallel to text, and a null entry marks a character with no glyph, which
        // the draw loops treat as a space.
        FontSprite[] charIndices = new FontSprite[text.length()];

        for (int i = 0; i < text.length(); i++)
        {
            charIndices[i] = sprites.get(String.valueOf(text.charAt(i)));
            // A tab is replaced by the FontSprite.TAB marker, which the draw loops recognize by
            // reference.
            if (text.charAt(i) == '\t')
            {
                charIndices[i] = FontSprite.TAB;
            }
        }
        return charIndices;
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public void drawText(String text, PolygonSpriteBatch graphics, float xPos, float yPos)
    {
        // The int casts drop fractions, so an xPos of 10.7 draws at 10.
        drawTextColor(text, graphics, (int) xPos, (int) yPos, 255, 255, 255, 255);
    }

    /**
     * Draws a text string with the given color
     */
    public void drawTextColor(String text, PolygonSpriteBatch graphics, int xPos, int yPos, int red, int green, int blue, int alpha)
    {
        drawTextScaledXY(text, graphics, xPos, yPos, red, green, blue, alpha, 1, 1);
    }

    public void drawTextScaled(String text, PolygonSpriteBatch graphics, float xPos, float yPos, int red, int green, int blue, int alpha, float scale)
    {
        drawTextScaledXY(text, graphics, xPos, yPos, red, green, blue, alpha, scale, scale);
    }

    public void drawStringScaled(PolygonSpriteBatch graphics, String text, float xPos, float yPos, float scaleXY)
    {
        drawTextScaled(text, graphics, xPos, yPos, 255, 255, 255, 255, scaleXY);
    }

    /**
     * Draws a text string with the given color and scale
     */
    public void drawTextScaledXY(String pString, PolygonSpriteBatch pGraphics, float xPos, float yPos, int red, int green, int blue, int alpha, float scaleX, float scaleY)
    {
        float offsetX = 0;
        int tabNum = 0;
        // Localization happens before glyph lookup, so the translated string is what gets drawn.
        pString = LocalizationManager.localize(pString);
        FontSprite[] indices = getSprites(pString);
        for (int j = 0; j < indices.length; j++)
        {
            if (indices[j] == null)
            {
                // A character with no glyph draws nothing and advances by spaceWidth times scaleX.
                offsetX += spaceWidth * scaleX;
            }
            else
            {
                if (indices[j] == FontSprite.TAB)
                {
                    tabNum++;
                    // After a tab, the offset becomes 50 per tab so far, measured from xPos when
                    // drawing. The tab position is not scaled.
                    offsetX = tabNum * tabWidth;
                }
                else
                {
                    // The vertical position is yPos plus (yOffset - baseline) times scaleY; the
                    // horizontal offset already includes scaling, because every advance was
                    // multiplied by scaleX when it was added.
                    Bitmap.drawBitmap(pGraphics, indices[j].bitmap, xPos + offsetX, yPos + indices[j].yOffset * scaleY - baseline * scaleY,
                            -1, -1, -1, -1,
                            red, green, blue, alpha, 0, 0, 0, scaleX, scaleY);
                    offsetX += indices[j].xAdvance * scaleX;
                }
            }

        }
    }

    /**
     * Draws a text string, coloring the characters by the ranges in colorRanges
     * (groups of start, end, red, green, blue, alpha)
     */
    public void drawTextRanges(String text, PolygonSpriteBatch graphics, float xPos, float yPos, int[] colorRanges, float scaleX, float scaleY)
    {
        float offsetX = 0;
        FontSprite[] indices = getSprites(text);
        int i = 0;
        int tabNum = 0;
        for (int j = 0; j < indices.length; j++)
        {
            if (indices[j] == null)
            {
                offsetX += spaceWidth * scaleX;
            }
            else
            {
                int r, g, b, a;
                // colorRanges is read in groups of six: a start index and an end index (both
                // inclusive), then r, g, b and a. i is the start of the current group, and
                // characters outside it are drawn white. Groups must be in ascending order because
                // i only moves forward.
                if (j >= colorRanges[i] && j <= colorRanges[i + 1])
                {
                    r = colorRanges[i + 2];
                    g = colorRanges[i + 3];
                    b = colorRanges[i + 4];
                    a = colorRanges[i + 5];
                    // The move to the next group happens only when the end index itself reaches
                    // this check, and characters with no glyph never reach it. Example: for
                    // "abcdef" with {0,2,255,0,0,255, 4,5,0,255,0,255}, a to c are red, d is
                    // white, and e and f are green.
                    if (j == colorRanges[i + 1] && colorRanges.length > i + 6)
                    {
                        i += 6;
                    }
                }
                else
                {
                    r = 255;
                    g = 255;
                    b = 255;
                    a = 255;
                }

                if (indices[j] == FontSprite.TAB)
                {
                    tabNum++;
                    offsetX = tabNum * tabWidth;
                }
                else
                {
                    Bitmap.drawBitmap(graphics, indices[j].bitmap, xPos + offsetX, yPos + indices[j].yOffset * scaleY - baseline * scaleY,
                            -1, -1, -1, -1,
                            r, g, b, a, 0, 0, 0, scaleX, scaleY);
                    offsetX += indices[j].xAdvance * scaleX;
                }
            }
        }
    }


    public void drawTextRotated(String pString, PolygonSpriteBatch pGraphics, float xPos, float yPos, float scale, float pivotX, float pivotY, float rotation)
    {
        drawTextRotatedPivot(pString, pGraphics, xPos, yPos, 255, 255, 255, 255, scale, scale, pivotX, pivotY, rotation);
    }

    public void drawTextRotatedColored(String pString, PolygonSpriteBatch pGraphics, float xPos, float yPos,
                                       int red, int green, int blue, int alpha, float scale, float pivotX, float pivotY, float rotation)
    {
        FontSprite[] indices = getSprites(pString);
        int tabNum = 0;

        float offsetX = 0;
        // rotation is negated for the position math below and negated back when passed to
        // drawBitmap, so each glyph turns by the caller's rotation.
        rotation = -rotation;
        // pivotX and pivotY are relative to xPos and yPos, while centerX and centerY hold the
        // absolute pivot.
        float centerX = pivotX + xPos;
        float centerY = pivotY + yPos;

        for (int j = 0; j < indices.length; j++)
        {
            if (indices[j] == null)
            {
                offsetX += spaceWidth * scale;
            }
            else
            {
                if (indices[j] == FontSprite.TAB)
                {
                    tabNum++;
                    offsetX = tabNum * tabWidth;
                }
                else
                {
                    float ix = xPos + offsetX - centerX;
                    float iy = yPos + indices[j].yOffset * scale - baseline * scale - centerY;

                    // Standard 2D rotation of the glyph's offset from the pivot: rotation 90,
                    // negated to -90, gives cos 0 and sin -1, so an offset of (10, 0) becomes (0,
                    // -10).
                    float rx = Utility.cosDegrees(rotation) * ix - Utility.sinDegrees(rotation) * iy;
                    float ry = ix * Utility.sinDegrees(rotation) + iy * Utility.cosDegrees(rotation);

                    // Positions are truncated to int here, unlike drawTextRotatedPivot, which
                    // passes floats.
                    Bitmap.drawBitmap(pGraphics, indices[j].bitmap, (int) (rx + centerX), (int) (ry + centerY), -1, -1, -1, -1,
                            red, green, blue, alpha, pivotX, pivotY, -rotation, scale, scale);

                    offsetX += indices[j].xAdvance * scale;
                }
            }

        }
    }

    public void drawTextCenteredRotated(PolygonSpriteBatch pGraphics, String text, float xPos, float yPos, float scale, float rotation)
    {
        // Halves are taken in int arithmetic before scaling, so a width of 101 gives 50.
        int widthText = measureWidth(text) / 2;
        int heightText = getLineHeight() / 2;
        float width = widthText * scale;
        float height = heightText * scale;
        // The pivot is given relative to the shifted start, and drawTextRotatedPivot adds the
        // start back, so the text turns about (xPos, yPos), up to the truncation above.
        drawTextRotated(text, pGraphics, xPos - width, yPos - height, scale, width, height, rotation);
    }


    /**
     * Draws a rotated text string
     */
    public void drawTextRotatedPivot(String text, PolygonSpriteBatch graphics, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY, float pivotX, float pivotY, float rotation)
    {
        text = LocalizationManager.localize(text);
        rotation = -rotation;
        // From here on, pivotX and pivotY hold the absolute pivot.
        pivotX += x;
        pivotY += y;

        FontSprite[] indices = getSprites(text);

        float offsetX = 0;
        int tabNum = 0;
        for (int j = 0; j < indices.length; j++)
        {
            if (indices[j] == null)
            {
                offsetX += spaceWidth * scaleX;
            }
            else
            {
                if (indices[j] == FontSprite.TAB)
                {
                    tabNum++;
                    offsetX = tabNum * tabWidth;
                }
                else
                {
                    float ix = x + offsetX - pivotX;
                    float iy = y + indices[j].yOffset * scaleY - baseline * scaleY - pivotY;

                    float rx = Utility.cosDegrees(rotation) * ix - Utility.sinDegrees(rotation) * iy;
                    float ry = ix * Utility.sinDegrees(rotation) + iy * Utility.cosDegrees(rotation);

                    Bitmap.drawBitmap(graphics, indices[j].bitmap, rx + pivotX, ry + pivotY,
                            -1, -1, -1, -1,
                            red, green, blue, alpha, 0, 0, -rotation, scaleX, scaleY);

                    offsetX += indices[j].xAdvance * scaleX;
                }
            }
        }
    }

    /**
     * drawCenteredString and drawStringCentered both pass their arguments unchanged to
     * drawTextCentered.
     */
    public void drawCenteredString(PolygonSpriteBatch pGraphics, String pString, float x, float y, float scale)
    {
        drawTextCentered(pGraphics, pString, x, y, scale);
    }

    public void drawStringCentered(PolygonSpriteBatch pGraphics, String pString, float x, float y, float scale)
    {
        drawTextCentered(pGraphics, pString, x, y, scale);
    }

    public void drawString(String text, PolygonSpriteBatch graphics, float xPos, float yPos, int red, int green, int blue, int alpha, float scale)
    {
        drawTextScaled(text, graphics, xPos, yPos, red, green, blue, alpha, scale);
    }

    public void drawString(PolygonSpriteBatch graphics, String text, float xPos, float yPos, float scaleXY)
    {
        drawStringScaled(graphics, text, xPos, yPos, scaleXY);
    }

    /**
     * getHeight, getStringWidth and getTextWidth are alternative names for getLineHeight and
     * measureWidth.
     */
    public int getHeight()
    {
        return getLineHeight();
    }

    public int getStringWidth(String text)
    {
        return measureWidth(text);
    }

    public int getTextWidth(String text)
    {
        return measureWidth(text);
    }
}
