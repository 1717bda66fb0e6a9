/*
 * Draws text from one font sheet image. For each glyph, the Graphics clip is set to a cell at the
 * pen position and the whole sheet is drawn shifted so that glyph's cell lands inside it.
 * Characters are turned into glyph indices (toGlyphIndex for printable ASCII, mapByteIndex for
 * signed bytes and high chars), and per-index lookups give each glyph's width, sheet position,
 * kerning, height and vertical shift. layoutText walks a String and either draws it (drawText) or
 * only advances the pen (measureText); drawUtf8 walks a byte array; drawGlyphs draws an already
 * prepared index array. Some indices draw over the previous glyph without moving the pen, and an
 * accent flag carried from one glyph to the next raises a following glyph further.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {


    private int cursorX = 0;
    private int cursorY = 0;
    private int cursorOffset = 0;


    /**
     * Read only by drawUtf8, where false stops the drawing while the pen still advances and the
     * return value is unchanged; layoutText and drawGlyphs do not look at it.
     */
    private boolean enabled = true;
    /**
     * The sheet that holds every glyph: rows start at the Y values given by charOffsetY, and each
     * glyph's left edge within its row is given by charOffsetX.
     */
    private Image fontImage = null;

    /**
     * Loads the sheet from the resource path. A failure is printed rather than thrown, so the
     * object is still built, with fontImage left null.
     */
    public BitmapFont(String fontImgFile, int linePadding, int cps) {
        try {
            fontImage = Image.createImage(fontImgFile);
            if (fontImage == null) {
                System.out.println("font image is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width in pixels of a glyph index, not of a character code. The listed indices get 1 to 10,
     * and any other index, including unknown or negative ones, gets 6. The width sets both the
     * clip of the drawn cell and the pen advance, so a wrong value either cuts the glyph or shifts
     * the rest of the line.
     */
    public int charWidth(int c) {
        // glyph index -> glyph width in the font image
        switch (c) {
            case 8:
            case 31:
            case 35:
            case 43:
            case 45:
            case 53:
            case 61:
            case 64:
            case 68:
            case 143:
            case 146:
            case 157:
            case 158:
            case 159:
                return 3;
            case 34:
            case 52:
            case 58:
            case 65:
            case 77:
            case 154:
                return 1;
            case 36:
            case 41:
            case 66:
            case 79:
            case 81:
            case 85:
            case 135:
            case 136:
            case 149:
            case 152:
            case 153:
            case 161:
                return 4;
            case 37:
            case 59:
            case 60:
            case 63:
            case 78:
            case 84:
            case 86:
            case 89:
            case 142:
            case 144:
                return 2;
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 54:
            case 88:
            case 90:
            case 91:
            case 97:
            case 105:
            case 111:
            case 113:
            case 117:
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
            case 132:
            case 133:
            case 140:
            case 147:
            case 164:
            case 165:
            case 171:
            case 172:
                return 6;
            case 56:
            case 92:
            case 93:
            case 94:
            case 99:
            case 100:
            case 103:
            case 104:
            case 109:
            case 110:
            case 112:
            case 115:
            case 116:
            case 121:
            case 122:
            case 127:
            case 130:
            case 166:
            case 167:
            case 169:
            case 170:
                return 7;
            case 83:
                return 10;

                // Width 8
            case 95:
            case 98:
            case 114:
            case 119:
            case 120:
            case 128:
                return 8;

            case 101:
            case 102:
            case 106:
            case 107:
            case 108:
            case 131:
            case 137:
                return 9;

            case 134:
            case 148:
            case 155:
            case 156:
                return 5;
        }
        return 6;
    }

    public void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

    /**
     * Left edge of a glyph inside its sheet row, in pixels. Indices 0..25 and 26..51 are computed
     * from a 6-pixel pitch with corrections, 52..172 come from the table below, and any other
     * index gives -1. Example: index 10 is past 9, so it becomes 2 and gives 48 + 4 + 1 * 6 = 58.
     */
    public int charOffsetX(int g) {
        if (g >= 0 && g <= 25) {
            if (g < 8) {
                return g * 6;
            } else if (g == 8) {
                return 48;
            } else if (g == 8 + 1) {
                return 53;
            } else {
                g -= 8;
                return 48 + 4 + (g - 1) * 6;
            }
        } else if (g <= 25 + 26) {

            // Second row: 26 is subtracted first, so index 30 becomes 4 and, being under 5, gives
            // 24, while index 32 becomes 6 and gives 6 * 6 - 2 = 34.
            g -= 25 + 1;
            if (g < 5) {
                return g * 6;
            } else if (g == 5) {
                return 30;
            } else if (g < 8) {
                return g * 6 - 2;
            } else if (g == 8) {
                return 46;
            } else if (g == 8 + 1) {
                return 48;
            } else if (g == 8 + 2) {
                return 53;
            } else if (g == 8 + 3) {
                return 58;
            } else if (g < 8 + 7) {
                return g * 6 - 11;
            } else if (g == 8 + 7) {
                return 79;
            } else if (g == 8 + 7 + 1) {
                return 84;
            } else if (g == 8 + 7 + 2) {
                return 90;
            } else if (g == 8 + 7 + 3) {
                return 94;
            } else if (g == 8 + 7 + 4) {
                return 99;
            } else {
                return g * 6 - 18;
            }
        } else if (g >= 25 + 26 + 1 && g <= 172) {
            // From index 52 the offset is looked up after subtracting 52. It drops back to 0 at
            // table entries 32, 38, 58, 78, 82 and 102, which are indices 84, 90, 110, 130, 134
            // and 154, exactly where charOffsetY moves to a new row, so adding a glyph means
            // keeping both lookups in step.
            g = g - 52;
            switch (g) {
                case 0:
                    return 0;
                case 1:
                    return 2;
                case 2:
                    return 6;
                case 3:
                    return 13;
                case 4:
                    return 19;
                case 5:
                    return 27;
                case 6:
                    return 33;
                case 7:
                    return 35;
                case 8:
                    return 38;
                case 9:
                    return 41;
                case 10:
                    return 45;
                case 11:
                    return 51;
                case 12:
                    return 54;
                case 13:
                    return 58;
                case 14:
                    return 60;
                case 15:
                    return 65;
                case 16:
                    return 71;
                case 17:
                    return 75;
                case 18:
                    return 81;
                case 19:
                    return 87;
                case 20:
                    return 93;
                case 21:
                    return 99;
                case 22:
                    return 105;
                case 23:
                    return 111;
                case 24:
                    return 117;
                case 25:
                    return 123;
                case 26:
                    return 125;
                case 27:
                    return 128;
                case 28:
                    return 133;
                case 29:
                    return 139;
                case 30:
                    return 144;
                case 31:
                    return 150;
                case 32:
                    return 0;
                case 33:
                    return 4;
                case 34:
                    return 10;
                case 35:
                    return 14;
                case 36:
                    return 20;
                case 37:
                    return 27;
                case 38:
                    return 0;
                case 39:
                    return 7;
                case 40:
                    return 14;
                case 41:
                    return 22;
                case 42:
                    return 30;
                case 43:
                    return 38;
                case 44:
                    return 47;
                case 45:
                    return 53;
                case 46:
                    return 60;
                case 47:
                    return 69;
                case 48:
                    return 77;
                case 49:
                    return 85;
                case 50:
                    return 95;
                case 51:
                    return 105;
                case 52:
                    return 113;
                case 53:
                    return 121;
                case 54:
                    return 128;
                case 55:
                    return 138;
                case 56:
                    return 148;
                case 57:
                    return 158;
                case 58:
                    return 0;
                case 59:
                    return 8;
                case 60:
                    return 15;
                case 61:
                    return 23;
                case 62:
                    return 30;
                case 63:
                    return 39;
                case 64:
                    return 47;
                case 65:
                    return 55;
                case 66:
                    return 62;
                case 67:
                    return 69;
                case 68:
                    return 78;
                case 69:
                    return 87;
                case 70:
                    return 95;
                case 71:
                    return 103;
                case 72:
                    return 110;
                case 73:
                    return 117;
                case 74:
                    return 124;
                case 75:
                    return 131;
                case 76:
                    return 139;
                case 77:
                    return 148;
                case 78:
                    return 0;
                case 79:
                    return 8;
                case 80:
                    return 18;
                case 81:
                    return 25;
                case 82:
                    return 0;
                case 83:
                    return 5;
                case 84:
                    return 11;
                case 85:
                    return 16;
                case 86:
                    return 26;
                case 87:
                    return 32;
                case 88:
                    return 38;
                case 89:
                    return 45;
                case 90:
                    return 51;
                case 91:
                    return 54;
                case 92:
                    return 58;
                case 93:
                    return 61;
                case 94:
                    return 67;
                case 95:
                    return 71;
                case 96:
                    return 77;
                case 97:
                    return 82;
                case 98:
                    return 87;
                case 99:
                    return 93;
                case 100:
                    return 98;
                case 101:
                    return 103;
                case 102:
                    return 0;
                case 103:
                    return 2;
                case 104:
                    return 7;
                case 105:
                    return 13;
                case 106:
                    return 17;
                case 107:
                    return 21;
                case 108:
                    return 25;
                case 109:
                    return 30;
                case 110:
                    return 36;
                case 111:
                    return 42;
                case 112:
                    return 48;
                case 113:
                    return 55;
                case 114:
                    return 62;
                case 115:
                    return 70;
                case 116:
                    return 78;
                case 117:
                    return 84;
                case 118:
                    return 92;
                case 119:
                    return 100;
                case 120:
                    return 107;


                default:
                    return -1;


            }
        } else {
            return -1;
        }
    }


    /**
     * Top of the sheet row that holds a glyph index, chosen by range: 0..25 at 0, 26..51 at 14,
     * 52..83 at 26, and so on down to 154..172 at 104; indices above 172 give -1. A negative index
     * fails the first test and lands in the second range.
     */
    public int charOffsetY(int g) {
        if (g >= 0 && g <= 25)
            return 0;
        else if (g <= 51)
            return 14;
        else if (g <= 83)
            return 26;
        else if (g <= 89)
            return 38;

        else if (g <= 109)
            return 53;
        else if (g <= 129)
            return 66;
        else if (g <= 133)
            return 79;
        else if (g <= 153)
            return 90;
        else if (g <= 172)
            return 104;
        else {
            return -1;
        }
    }

    /**
     * Horizontal pull on a glyph, in pixels: 137 gives -5, 136 gives -1, 153..160 give -3,
     * 138..141 give -6, 142..143 give -5, 135 gives -5, and everything else 0. Callers add this to
     * the drawing X, and layoutText also adds it to the pen advance.
     */
    public int kerning(int g) {
        if (g == 42 + 95)
            return -5;
        else if (g == 41 + 95)
            return -1;
        else if (g >= 57 + 96 && g <= 56 + 104)
            return -3;
        else if (g >= 43 + 95 && g <= 46 + 95)
            return -6;
        else if (g >= 46 + 96 && g <= 46 + 97)
            return -5;
        else if (g == 40 + 95)
            return -5;
        else
            return 0;
    }

    /**
     * Shift added to the glyph's Y. Indices 26..51 (the lower-case letters after toGlyphIndex)
     * move down 1, several high indices move up 1 or 2, and 153..160 move up 3, or 5 when accent
     * is set.
     */
    public int verticalAdjust(int g, boolean accent) {

        if (g + 71 >= 97 && g + 71 <= 122) {
            return 1;
        } else if (g == 134)
            return -1;
        else if (g >= 136 && g <= 137)
            return -2;
        else if (g >= 146 && g <= 152)
            return -2;
        else if (g >= 138 && g <= 141)
            return -1;
        else if (g == 135)
            return -1;
        else if (g >= 153 && g <= 160) {
            // accent comes from the previous glyph (135 or 138..141), so a glyph in this range
            // that follows one of those is raised 2 pixels more.
            if (!accent)
                return -3;
            else
                return -3 - 2;
        } else
            return 0;
    }

    /**
     * Height of the clip cell: 130..135 get 11, 142..143 get 15, and all others 13. The cell
     * starts at the adjusted Y, so this bounds how much of the sheet below the glyph can show.
     */
    public int charHeight(int g) {
        if (g >= 128 + 2 && g <= 128 + 7)
            return 11;
        else if (g >= 128 + 14 && g <= 128 + 15)
            return 15;
        else
            return 13;
    }

    /**
     * Draws glyph indices on one line from (x, y) with a 1-pixel gap. It uses a fixed 13-pixel
     * cell and applies no kerning, vertical shift, wrapping or overlay handling, so the array must
     * already hold glyph indices, not characters.
     */
    public void drawGlyphs(Graphics g, int[] glyphs, int x, int y) {
        int gly_char_spacing = 1;
        int curX = x;
        int clipX = 0;
        int clipY = y;
        for (int i = 0; i < glyphs.length; i++) {
            clipX = curX;


            // The clip limits drawing to this glyph's cell; without it the whole sheet would
            // appear.
            g.setClip(clipX, clipY, charWidth(glyphs[i]), 13);
            // Shifting the sheet back by the glyph's sheet position puts that glyph at (clipX,
            // clipY). Example: index 27 has X 6 and Y 14, so the sheet is drawn 6 pixels left and
            // 14 pixels up from the pen.
            g.drawImage(fontImage, clipX - charOffsetX(glyphs[i]), clipY - charOffsetY(glyphs[i]), Graphics.LEFT | Graphics.TOP);
            curX += charWidth(glyphs[i]) + gly_char_spacing;
        }
    }


    /**
     * Maps a printable ASCII code to its glyph index: A..Z to 0..25, a..z to 26..51, '!'..'@' to
     * 52..83 and '['..'`' to 84..89; any other value comes back unchanged. Example: 'a' (97) gives
     * 97 - 97 + 26 = 26.
     */
    private int toGlyphIndex(int b) {
        if (b >= 65 && b <= 90) {   // ASCII A..Z

            b = b - 65;
        } else if (b >= 97 && b <= 122) // ASCII a..z
        {
            b = b - 97 + 26;
        } else if (b >= 33 && b <= 64) // ASCII !-@
        {
            b = b - 33 + 52;
        } else if (b >= 91 && b <= 96) // ASCII [-`
        {
            b = b - 91 + 84;
        }
        return b;
    }

    /**
     * Turns a signed byte, or a char shifted into byte range by layoutText, into a glyph index
     * above the ASCII ones. When wide is false, 64 is added first; a few ranges are then closed up
     * by 1 to 7, and 217 is added at the end. Example: wide byte -88 is in -89..-82, becomes -90,
     * then 127; non-wide byte -128 becomes -64, then -71, then 146.
     */
    public int mapByteIndex(int b, boolean wide) {
        if (!wide) // after the lead byte 0xB9 the byte stands for U+0E40 and up
            b += 64;

        if (b == -91)
            b = -92;
        else if (b >= -89 && b <= -82)
            b = b - 2;
        else if (b > -82 && b < -65)
            b = b - 3;
        else if (b >= -65)
            b = b - 7;

        b += (57 + 160);
        return b;
    }


    /**
     * Walks a String char by char, moving a pen that starts at scrollOffset, and returns the pen
     * position after the last char. start.x is where wrapped lines begin, end.x is the right edge
     * that triggers a wrap, and end.y and clip_top bound which lines are drawn. g is only touched
     * when draw_text is true.
     */
    public Point layoutText(Graphics g, String s, Point start, Point end, Point scrollOffset, int clip_top, boolean wrap, boolean underline, boolean select, boolean draw_text) {
        boolean accent = false;

        int gly_line_spacing = 17;
        int gly_char_spacing = 1;
        int curX = scrollOffset.getX();
        int curY = scrollOffset.getY();

        // Each char is kept as its int code so that high values can be compared and shifted below.
        int[] s1 = new int[s.length()];
        for (int i = 0; i < s.length(); i++) {/* UNICODE */
            s1[i] = s.charAt(i);
        }


        for (int i = 0; i < s1.length; i++) {

            int c = s1[i];

            // LF only returns the pen to the left margin, and CR alone moves it down one 17-pixel
            // line, so a line break needs both.
            if (c == 10) { // LF
                if (wrap)
                    curX = start.getX();
                else
                    curX = scrollOffset.getX();
            } else if (c == 13) // CR
            {
                curY += gly_line_spacing;
            } else if (c == 32) // space
            {

                // A space advances 3 pixels even when nothing is drawn. With select it gets a
                // green cell; otherwise, with underline, it gets a blue line at row 12.
                if (draw_text) {
                    if (select) {
                        g.setClip(curX, curY, 3, 13 + 1);
                        g.setColor(0x90ee90);
                        g.fillRect(curX, curY, 3, 13 + 1);
                    } else if (underline) {
                        g.setColor(0x0000ff);
                        g.setClip(curX, curY, 3, 13);
                        g.drawLine(curX, curY + 12, curX + 1 + 3, curY + 12);
                    }


                }
                curX += 3;
            } else {
                int o_y;
                int h;

                // ASCII
                if (c >= 33 && c <= 122) {//include 97->122 (ASCII low case)
                    c = toGlyphIndex(c);
                } else if (c >= 123 && c <= 126) { // the font has no glyph for {|}~
                    // Skipped chars take no width, since continue jumps past the advance.
                    continue;
                } else if (c >= 3585) {
                    // Chars from 3585 up are moved into byte range and mapped as wide bytes; for
                    // example, 3585 becomes -127, matches none of the closing ranges and gives
                    // -127 + 217 = 90. Codes not handled by any branch, such as 0..31 apart from
                    // LF and CR, are used as glyph indices as they are.
                    c = mapByteIndex(c - 3712, true);
                }


                int x;

                // Kerning is left out only when the pen sits at both start.x and the scroll X,
                // which is the start of a line that has not been scrolled sideways.
                if (curX == start.getX() && curX == scrollOffset.getX())
                    x = curX;
                else
                    x = curX + kerning(c);

                // A glyph that would cross end.x moves to the next line before it is drawn;
                // without wrap, the new line starts at the scroll X instead of start.x.
                if (x + charWidth(c) > end.getX()) {
                    curY += gly_line_spacing;
                    if (wrap)
                        curX = start.getX();
                    else
                        curX = scrollOffset.getX();
                    x = curX;
                }

                o_y = curY + verticalAdjust(c, accent);
                h = charHeight(c);


                // A glyph is drawn only when its bottom (adjusted Y plus 17) is above end.y and
                // its top is less than 10 pixels above clip_top. The pen advances either way, so
                // measuring and scrolling give the same layout as drawing.
                if (o_y + gly_line_spacing < end.getY() && o_y > clip_top - 10) {
                    if ((underline || select) && draw_text) {
                        g.setClip(x, curY, charWidth(c) + gly_char_spacing, h + 1);
                        if (underline) {
                            g.setColor(0x0000ff);
                            g.drawLine(x, curY + 12, x + charWidth(c) + gly_char_spacing, curY + 12);
                        }
                        if (select) {
                            g.setColor(0x90ee90);
                            g.fillRect(x, curY, x + charWidth(c) + gly_char_spacing, curY + 12);
                        }
                    }
                    if (draw_text) {
                        g.setClip(x, o_y, charWidth(c), h);
                        g.drawImage(fontImage, x - charOffsetX(c), o_y - charOffsetY(c), Graphics.LEFT | Graphics.TOP);
                    }
                }


                // Read by the next glyph's verticalAdjust call.
                if ((c >= 138 && c <= 141)/* accent */ || c == 135)
                    accent = true;
                else
                    accent = false;

                // Glyphs 135, 138..144 and 153..160 draw over the previous glyph and do not move
                // the pen; all others advance by their width, a 1-pixel gap and their kerning.
                // Example: 'A' (index 0, width 6, kerning 0) moves the pen 7 pixels.
                if (!((c >= 138 && c <= 144) || c == 135 || (c >= 128 + 25 && c <= 128 + 32) || (c >= 128 + 14 && c <= 128 + 16)))
                    curX += charWidth(c) + gly_char_spacing + kerning(c);
            }
        }
        // For measureText this is the only output: the X after the last glyph and the Y of the
        // last line.
        return new Point(curX, curY);
    }


    public Point drawText(Graphics g, String s, Point start, Point end, Point scrollOffset, int clip_top, boolean wrap, boolean underline, boolean select) {
        // Same walk as measureText, with drawing turned on.
        return layoutText(g, s, start, end, scrollOffset, clip_top, wrap, underline, select, true);

    }

    public Point measureText(Graphics g, String s, Point start, Point end, Point scrollOffset, int clip_top, boolean wrap, boolean underline, boolean select) {
        // Same walk with draw_text false, so nothing is drawn and only the final pen position
        // comes back.
        return layoutText(g, s, start, end, scrollOffset, clip_top, wrap, underline, select, false);

    }

    /**
     * Draws a byte array. Bytes 33..122 become ASCII glyphs, the marker bytes listed below are
     * skipped, two lead bytes switch the wide flag, and every other negative byte is mapped using
     * the current flag. Returns the adjusted Y of the last glyph handled, or begin_y minus
     * scrollOffsetY when there was none.
     */
    public int drawUtf8(Graphics g, final byte[] s, int startX, int begin_y, int end_x, int end_y, int scrollOffsetY) {
        boolean accent = false, wide = true;

        int gly_line_spacing = 17;
        int gly_char_spacing = 1;
        int curX = startX;

        int curY = begin_y - scrollOffsetY;

        // clip_top stays at the unscrolled begin_y, so lines scrolled more than 5 pixels above it
        // are hidden.
        int clip_top = begin_y;
        int o_y = curY;

        for (int i = 0; i < s.length; i++) {
            int c = s[i];
            int h;

            if (c == 10) // LF
                curX = startX;
            else if (c == 13) // CR
            {
                curY += gly_line_spacing;
            } else if (c == 32) // space
            {
                curX += 3;
            } else {
                // ASCII
                if (c >= 33 && c <= 122)//include 97->122 (ASCII low case)
                {
                    c = toGlyphIndex(c);
                } else if (c >= 123 && c <= 126) // the font has no glyph for {|}~
                    continue;
                else if (c == -17 || (c == -65 && i > 0 && s[i - 1] == -69) || c == -69 || c == -32) // skip byte order mark bytes (EF BB BF, BF only after BB: the baht sign ends in BF) and 0xE0
                    continue;
                else if (c == -72 && s[i - 1] != -72)
                {
                    // The flag holds for all following bytes until the other lead byte appears. It
                    // starts true, so bytes before any lead byte map as wide. A lead byte that
                    // follows a -72 byte is not a switch and is mapped as a glyph instead.
                    wide = true;
                    continue;
                } else if (c == -71 && s[i - 1] != -72) {
                    wide = false;
                    continue;
                } else if (c < 0) {
                    c = mapByteIndex(c, wide);

                }


                int x;
                // Unlike in layoutText, kerning here moves only the drawing X; the pen advance
                // below ignores it.
                if (curX != startX)
                    x = curX + kerning(c);
                else
                    x = curX;


                if (x + charWidth(c) > end_x)
                {
                    curY += gly_line_spacing;
                    curX = startX;
                    x = curX;
                }

                o_y = curY + verticalAdjust(c, accent);
                h = charHeight(c);

                // The tolerance above clip_top is 5 pixels here, against 10 in layoutText. When
                // enabled is false, the text is hidden but the layout and the return value stay
                // the same.
                if (o_y + gly_line_spacing < end_y && o_y > clip_top - 5 && enabled) {
                    g.setClip(x, o_y, charWidth(c), h);
                    g.drawImage(fontImage, x - charOffsetX(c), o_y - charOffsetY(c), Graphics.LEFT | Graphics.TOP);
                }


                // The same overlay glyphs as in layoutText keep the pen still, and glyph 137
                // advances a fixed 4 + 1 pixels instead of its table width of 9.
                if (!((c >= 138 && c <= 144) || c == 135 || (c >= 128 + 25 && c <= 128 + 32) || (c >= 128 + 14 && c <= 128 + 16)))
                    if (c == 137)
                        curX += 4 + gly_char_spacing;
                    else
                        curX += charWidth(c) + gly_char_spacing;

                if ((c >= 138 && c <= 141)/* accent */ || c == 135)
                    accent = true;
                else
                    accent = false;
            }

        }

        return o_y;
    }

    /**
     * True for an empty string and when no char exceeds 127; it returns false at the first char
     * that does.
     */
    public boolean isAscii(String s) { /* UNICODE */
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);  // ensures that 16-bit chars are not truncated
            if (c > 127)
                return false;
        }
        return true;
    }


}
