/*
 * Edits one ColorItem's colour on a single MIDP form holding red, green, blue and alpha gauges, a
 * preview swatch and a translucency checkbox, all kept in static fields. init must run before
 * show, because it builds the gauges and preview and wires both the form and the preset list to
 * the one listener instance. show loads the item's colour into the gauges and displays the form,
 * and updatePreview turns gauge positions back into channel values and redraws the swatch.
 * commandAction either writes the result into the item on OK or switches between the form, the
 * preset list and the caller's screen. Every channel is quantised to multiples of scale.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public final class ColorPicker implements CommandListener {
    private static Graphics previewGraphics;
    private static Image previewImage;
    private static ImageItem previewItem;
    public static Form form;
    private static Gauge redGauge;
    private static Gauge greenGauge;
    private static Gauge blueGauge;
    private static Gauge alphaGauge;
    private static Display display;
    private static Displayable returnScreen;
    public static ColorItem currentItem;
    private static int redValue;
    private static int greenValue;
    private static int blueValue;
    private static int alphaValue;
    /**
     * Divisor between channel values and gauge positions: the default 17 gives gauges running
     * 0..15, and each step is worth 17, so 15 steps reach 255.
     */
    private static int scale = 17;
    /**
     * Clipboard shared by the copy and paste commands; it holds red, green and blue only, with no
     * alpha byte.
     */
    private static int savedColor;

    private static Command copyCommand = new Command("Копировать", Command.SCREEN, 1);

    private static Command pasteCommand = new Command("Вставить", Command.SCREEN, 2);

    private static Command defaultsCommand = new Command("Стандартные", Command.SCREEN, 3);
    private static final String[] colorNames = {"Чёрный", "Тёмно-красный", "Тёмно-зелёный", "Оливковый", "Тёмно-синий", "Фиолетовый", "Морской волны", "Тёмно-серый", "Светло-серый", "Красный", "Зелёный", "Жёлтый", "Синий", "Розовый", "Бирюзовый", "Белый"};
    private static final int[] colorValues = {0x000000, 0x800000, 0x008000, 0x808000, 0x000080, 0x800080, 0x008080, 0x808080, 0xC0C0C0, 0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF, 0xFFFFFF};
    private static final String[] alphaLabel = {"Полупрозрачность"};
    private static final List presetList = new List("Стандартные", List.IMPLICIT, colorNames, null);
    private static final ChoiceGroup alphaChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, alphaLabel, null);
    /**
     * The single listener registered on both the form and presetList; commandAction tells them
     * apart by the Displayable it receives.
     */
    private static final ColorPicker instance = new ColorPicker();

    public static void init(Display newDisplay, int newScale) {
        display = newDisplay;
        scale = newScale;
        previewImage = Image.createImage(64, 24);
        previewGraphics = previewImage.getGraphics();
        previewItem = new ImageItem("Превью", null, Item.LAYOUT_DEFAULT, "", Item.PLAIN);
        // A gauge's maximum is 255/scale, which is 15 with scale 17; show and the preset and paste
        // commands place a gauge by dividing a channel by scale.
        redGauge = new Gauge("Red", true, 255 / scale, 0);
        greenGauge = new Gauge("Green:", true, 255 / scale, 0);
        blueGauge = new Gauge("Blue:", true, 255 / scale, 0);
        alphaGauge = new Gauge("Alpha:", true, 255 / scale, 0);
        // The form is kept across init calls, so deleteAll drops the old items before the appends
        // below; adding a command that a screen already has does nothing in MIDP.
        if (form == null) {
            form = new Form(null);
        } else {
            form.deleteAll();
        }
        form.addCommand(ThemeEditor.backCommand);
        form.addCommand(ThemeEditor.okCommand);
        form.addCommand(copyCommand);
        form.addCommand(pasteCommand);
        form.addCommand(defaultsCommand);
        form.setCommandListener(instance);
        // Append order is the on-screen order: the three colour gauges, the preview, the checkbox
        // and then the alpha gauge.
        form.append(redGauge);
        form.append(greenGauge);
        form.append(blueGauge);
        previewItem.setImage(previewImage);
        form.append(previewItem);
        form.append(alphaChoice);
        form.append(alphaGauge);
        presetList.setCommandListener(instance);
        presetList.addCommand(ThemeEditor.backCommand);
    }

    /**
     * Pads the hex digits with leading zeros to 6 characters, or to 8 when withAlpha is set; for
     * example 0xFF becomes "0000FF".
     */
    public static String toHex(int value, boolean withAlpha) {
        StringBuffer str = new StringBuffer(Integer.toHexString(value).toUpperCase());
        if (str.length() == (withAlpha ? 8 : 6)) {
            return str.toString();
        }
        do {
            str.insert(0, "0");
        } while (str.length() < (withAlpha ? 8 : 6));
        return str.toString();
    }

    public static void show(ColorItem colorItem, Displayable returnTo) {
        returnScreen = returnTo;
        currentItem = colorItem;
        int color = currentItem.color;
        // An item with no colour set opens as black.
        if (!currentItem.isSet()) {
            color = 0;
        }
        // Integer division rounds down: channel 0x80 (128) / 17 puts the gauge at 7, which reads
        // back as 7 * 17 = 119 (0x77).
        redGauge.setValue(((color >> 16) & 255) / scale);
        greenGauge.setValue(((color >> 8) & 255) / scale);
        blueGauge.setValue((color & 255) / scale);
        // The unsigned shift keeps alpha in 0..255 even when the top bit makes color negative;
        // without alpha the gauge starts full, at 255/scale.
        alphaGauge.setValue((currentItem.hasAlpha ? color >>> 24 : 255) / scale);
        alphaChoice.setSelectedIndex(0, currentItem.hasAlpha);
        updatePreview();
        display.setCurrent(form);
    }

    /**
     * This is the only place redValue through alphaValue are recomputed from the gauges, and OK
     * and Copy use those stored values, so a gauge change counts only once this has run through
     * show or refresh.
     */
    private static void updatePreview() {
        if (currentItem == null) {
            return;
        }
        redValue = redGauge.getValue() * scale;
        redGauge.setLabel("Red" + formatColor(redValue));
        greenValue = greenGauge.getValue() * scale;
        greenGauge.setLabel("Green" + formatColor(greenValue));
        blueValue = blueGauge.getValue() * scale;
        blueGauge.setLabel("Blue" + formatColor(blueValue));
        alphaValue = alphaGauge.getValue() * scale;
        alphaGauge.setLabel("Alpha" + formatColor(alphaValue));
        int color = (redValue << 16) | (greenValue << 8) | blueValue;
        // The swatch follows the item's current hasAlpha flag, not the checkbox, which is read
        // only when OK is pressed.
        if (currentItem.hasAlpha) {
            color |= alphaValue << 24;
        }
        previewGraphics.setColor(color);
        // fillRect with width 63 and height 23 leaves the last column and row unfilled, and
        // drawRect with the same numbers outlines pixels 0..63 by 0..23, so the white border
        // covers exactly the edge of the 64x24 image.
        previewGraphics.fillRect(0, 0, 63, 23);
        previewGraphics.setColor(0xFFFFFF);
        previewGraphics.drawRect(0, 0, 63, 23);
        previewItem.setLabel("Превью (0x" + toHex(color, currentItem.hasAlpha) + ")");
        previewItem.setImage(previewImage);
    }

    public static void refresh() {
        if (currentItem == null) {
            return;
        }
        if (redGauge.getValue() == redValue / scale && greenGauge.getValue() == greenValue / scale && blueGauge.getValue() == blueValue / scale) {
            alphaGauge.getValue();
        }
        updatePreview();
    }

    /**
     * Formats one channel as two hex digits plus its decimal value: 119 gives " 0x77 / 119" and 0
     * gives " 0x00 / 0".
     */
    private static String formatColor(int value) {
        StringBuffer s = new StringBuffer(" 0x");
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        s.append(hex);
        s.append(" / ");
        s.append(Integer.toString(value));
        return s.toString();
    }

    public final void commandAction(Command c, Displayable d) {
        // The preset list is IMPLICIT, so any command other than Back is the selection itself; a
        // preset moves only the three colour gauges and leaves alpha as it was.
        if (d == presetList) {
            if (c != ThemeEditor.backCommand) {
                int color = colorValues[presetList.getSelectedIndex()];
                redGauge.setValue(((color >> 16) & 255) / scale);
                greenGauge.setValue(((color >> 8) & 255) / scale);
                blueGauge.setValue((color & 255) / scale);
            }
            display.setCurrent(form);
        } else if (c == ThemeEditor.okCommand) {
            // getSelectedFlags fills an array at least as long as the group, and the group has one
            // element.
            boolean[] selected = new boolean[1];
            alphaChoice.getSelectedFlags(selected);
            currentItem.hasAlpha = selected[0];
            // With alpha, the alpha value fills the top byte: alpha 255 with red 255 gives
            // 0xFFFF0000, which is a negative int.
            currentItem.color = currentItem.hasAlpha ? (alphaValue << 24) | (redValue << 16) | (greenValue << 8) | blueValue : (redValue << 16) | (greenValue << 8) | blueValue;
            currentItem.updateView();
            currentItem.saveColor();
            System.gc();
            display.setCurrent(returnScreen);
        } else if (c == ThemeEditor.backCommand) {
            display.setCurrent(returnScreen);
        } else if (c == copyCommand) {
            savedColor = (redValue << 16) | (greenValue << 8) | blueValue;
        } else if (c == pasteCommand) {
            // Paste moves only the gauges; the stored values and the swatch change on the next
            // updatePreview.
            redGauge.setValue(((savedColor >> 16) & 255) / scale);
            greenGauge.setValue(((savedColor >> 8) & 255) / scale);
            blueGauge.setValue((savedColor & 255) / scale);
        } else if (c == defaultsCommand) {
            display.setCurrent(presetList);
        }
    }
}
